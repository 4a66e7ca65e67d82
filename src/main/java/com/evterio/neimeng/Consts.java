package com.evterio.neimeng;

import android.os.Environment;

/**
 * The app's constants. Every server URL is built on SERVER, which comes from the system property
 * "neimeng.server" (the backend's base URL, ending in "/").
 */
public class Consts {
    public static final String SERVER = System.getProperty("neimeng.server", "http://127.0.0.1:8086/");

    public static final String COMPANYID = "neimeng";
    public static final String PRODUCTID = "news";
    public static final String APPCODE = "neimeng_app";
    public static final String ASSTOKEN = "neimeng_token";
    public static final String POST = "post";

    public static final String ACTIVEAPIURL = SERVER + "active/";
    public static final String COMMENTAPIURL = SERVER + "cms/";
    public static final String BIGDATAAPIURL = SERVER + "bigdata/shortvideo/list";
    public static final String CREATEUGC = SERVER + "ugc/createUGC";
    public static final String DOWNLOADURL = SERVER + "file/upload";
    public static final String GETCONFIG = SERVER + "config/getConfig";
    public static final String GETLANMULIST = SERVER + "lanmu/getLanmuList";
    public static final String SAVELANMULIST = SERVER + "lanmu/saveLanmuList";
    public static final String GETWELCOME = SERVER + "welcome/getWelcome";
    public static final String LOGURL = SERVER + "log/";
    public static final String H5VERSIONURL = SERVER + "h5/version";
    public static final String LIVEURL = SERVER + "h5/live_list.html";
    public static final String TBGZURL = SERVER + "h5/special_list.html";
    /** The tips (报料) list page. */
    public static final String BAOLIAOURL = SERVER + "h5/baoliao_list.html";
    public static final String SEARCHURL = SERVER + "h5/search.html?keyword=";
    public static final String SHAREURL = SERVER + "h5/share.html";
    public static final String EMPTYVIEW = SERVER + "h5/empty.html";
    /** An article's comment page; the article id goes on the end. */
    public static final String COMMENTLISTURL = SERVER + "h5/comment_list.html?id=";
    /** Article comment count. Takes {"url": the article page URL, whose "id" parameter names it}. */
    public static final String COMMENTSIZEURL = COMMENTAPIURL + "comment/getCommentSize";
    /** Login. Takes {"username": user name or mobile phone, "password": ...}. */
    public static final String LOGINURL = SERVER + "user/login";
    /** User profile. Takes {"userId": the id that login answered}. */
    public static final String USERINFOURL = SERVER + "user/getUserInfo";
    /** Sends an SMS code to a phone. Takes {"phone": ...}. */
    public static final String SENDCODEURL = SERVER + "sms/sendCode";
    /** Checks an SMS code. Takes {"phone": ..., "code": ...}. */
    public static final String CHECKCODEURL = SERVER + "sms/checkCode";
    /** Collect (usage record). Takes the JSON object that UtilsTools.collToServer gathers. */
    public static final String COLLECTURL = SERVER + "collect/saveCollect";
    public static final String NONETURL = "file:///android_asset/default.html";
    public static final String IMAGETYPE_SHARE = "x-oss-process=style/share";

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/neimeng/";

    /** Keys of the "firsteye" preferences. */
    public static final String USERID = "userId";
    public static final String USERNAME = "userName";
    public static final String NICKNAME = "nickName";
    public static final String HEADIMG = "headImg";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String SEX = "sex";
    public static final String BIRTHDAY = "birthday";
    public static final String QQINFO = "qqInfo";
    public static final String WECHATINFO = "wechatInfo";
    public static final String WEIBOINFO = "weiboInfo";
    public static final String ISLOADINGNEWDATE = "isLoadingNewDate";
    public static final String TITLEFONTSIZE = "titleFontSize";

    public static final String FONTSMALL = "small";
    public static final String FONTBIG = "big";
    public static final String FONTLARGE = "large";

    public static boolean isLiveShown = false;
    public static boolean isQuxianShown = false;
    public static boolean isShowHotNum = false;
    public static boolean isShowSource = false;
}
