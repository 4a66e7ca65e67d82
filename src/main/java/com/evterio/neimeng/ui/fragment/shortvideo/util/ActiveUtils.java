/*
 * Static helpers for comments, likes and view counts. Each helper builds a request from the fixed
 * access token, the app identifiers and the current user's id, then hands it to a new
 * NetworkService together with a listener. The interactive endpoints post a JSON body carrying a
 * millisecond timestamp, and they put the company, product and user id in the URL path. The
 * statistic endpoints send those identifiers as a key-value map through getData instead.
 * addCommentTask is the only helper with its own listener: it turns the reply into toasts and
 * EventBus events. getComments and jsonToString convert a comment-list reply, such as one from
 * queryCommentList, into CommentDetail objects.
 */
package com.evterio.neimeng.ui.fragment.shortvideo.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.event.CommentCommitEvent;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.BeComment;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.CommentDetail;
import com.evterio.neimeng.utls.UtilsTools;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUtils {
    private static String TAG = "ActiveUtils";
    /**
     * Payload carried by both refresh events that addCommentTask posts after the server accepts a
     * comment.
     */
    public static int REFRESHUI = 1002;

    public static void checkUserBanned(final Context context, final HttpListener<String> listener){
    }

    /**
     * Posts one comment. videoType chooses the stype and ptype labels, and state is sent as
     * isCache unless isBanned replaces it with "banned". When beComment is null, the comment is a
     * top-level comment on the item id; otherwise it is a reply to that comment. Nothing is
     * returned, and the outcome shows only as toasts and events.
     */
    public static void addCommentTask(final Context context, final String id, final String videoType, final String state, final BeComment beComment, final String title, String content, final boolean isBanned) {
        String stype = "content";
        // The labels map as follows: "live" becomes "videoLive", "shortVideo" stays "shortVideo",
        // and any other value, null included, becomes "content". Calling equals on the literal
        // keeps a null videoType from throwing.
        if ("live".equals(videoType)) {
            stype = "videoLive";
        } else if ("shortVideo".equals(videoType)) {
            stype = "shortVideo";
        }
        // finalCache holds the same value that is sent as isCache, so the reply handler can tell
        // an immediate publish from a pending one. Only "yes" counts as immediate. For example,
        // isBanned true gives "banned" and lands in the pending branch even when state is "yes".
        String isCache = "no";
        if (isBanned) {
            isCache = "banned";
        } else {
            isCache = state;
        }
        final String finalCache = isCache;
        JSONObject map = new JSONObject();
        try {
            map.put("accessToken", Consts.ASSTOKEN);
            map.put("timeStamp", System.currentTimeMillis());
            map.put("userType", "fans");
            map.put("sid", id);
            map.put("stype", stype);

            if (isBanned) {
                map.put("isCache", "banned");
            } else {
                map.put("isCache", state);
            }

            String ptype = "content";
            // A top-level comment uses the subject id both as parent and as target, names the
            // target with the item title, and gets its ptype from the same mapping as stype. A
            // reply takes its parent and target from beComment and always has ptype "comment".
            if (beComment == null) {
                map.put("pid", id);
                map.put("beCommentedId", id);
                map.put("beCommentedName", title);
                if ("live".equals(videoType)) {
                    ptype = "videoLive";
                } else if ("shortVideo".equals(videoType)) {
                    ptype = "shortVideo";
                }
            } else {
                map.put("pid", beComment.getPid());
                map.put("beCommentedId", beComment.getBeCommentedId());
                map.put("beCommentedName", beComment.getBeCommentedName());
                ptype = "comment";
            }
            map.put("ptype", ptype);
            map.put("content", content);
            map.put("doCommentId", UtilsTools.getUserId(context));
            map.put("doCommentName", UtilsTools.getNickName(context));
            map.put("doCommentPortrait", UtilsTools.getUserHeadUrl(context));

            JSONObject others = new JSONObject();
            others.put("title", title);
            others.put("commentLink", "https://www.baidu.com/");
            map.put("others", others);

            // The user id appears both in this path and as doCommentId in the body.
            String URL = Consts.ACTIVEAPIURL + Consts.COMPANYID + "/" + Consts.PRODUCTID + "/" + UtilsTools.getUserId(context) + "/interactive/v3/comment/createCommentEfficient";
            NetworkService service = new NetworkService();
            service.setRequestBodyForJson(0, map.toString(), URL, CacheMode.ONLY_REQUEST_NETWORK, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        // A reply that lacks a code or a message throws JSONException, which is
                        // caught below with only a stack trace, so the user sees no toast at all.
                        JSONObject jb = new JSONObject(response.get().toString());
                        String code = jb.getString("code");
                        String errorMsg = jb.getString("message");
                        // Code "0" means the server accepted the comment. Any other code shows the
                        // server's own message as the toast.
                        if (code.equals("0")) {
                            Log.e(TAG, "isCache" + finalCache);
                            if (finalCache.equals("yes")) {
                                Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                                // The refresh event is posted before addOneCommentCount, which
                                // receives the same item, reply target and title that the comment
                                // was made with.
                                EventBus.getDefault().post(new TabSelectedEvent(REFRESHUI));
                                addOneCommentCount(context, beComment, videoType, title, id);
                            } else {
                                // comment is pending review
                                Toast.makeText(context, "评论成功,正在审核中...", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new CommentCommitEvent(REFRESHUI));
                            }

                        } else {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    // This runs on a transport-level failure and shows the same generic failure
                    // toast whatever the responseCode is.
                    Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // A failure while building the body ends here, before any request is sent and without
            // any toast.
            e.printStackTrace();
        }
    }

    private static void addOneCommentCount(Context context, BeComment beComment, String videoType, String title, String id) {
    }

    /**
     * Fetches one page of comments under pid. pageNum is always 10, while currentPage comes from
     * the caller. The raw reply goes to the listener unparsed, and getComments can turn it into
     * CommentDetail objects.
     */
    public static void queryCommentList(final Context context, int currentPage, String pid, final HttpListener<String> listener) {
        String url = Consts.ACTIVEAPIURL + Consts.COMPANYID + "/" + Consts.PRODUCTID + "/" + UtilsTools.getUserId(context) + "/interactive/v1/comment/queryCommentByJsonEfficient";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", Consts.ASSTOKEN);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            jsonObject.put("pageNum", 10);
            jsonObject.put("currentPage", currentPage);
            jsonObject.put("pid", pid);
        } catch (JSONException e) {
            // If a put fails, the request is still sent with whatever fields were added before the
            // failure; addLike, checkLike and cancelLike behave the same way.
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        Log.e("queryCommentList", "地址" + url);
        NetworkService service = new NetworkService();
        service.setRequestBodyForJson(0, param, url, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Records a like on beLikeId, sending its name and type with it, and leaves interpreting the
     * reply to the listener.
     */
    public static void addLike(final Context context, String beLikeId, String beLikeName, String beLikeType, final HttpListener<String> listener) {

        String url = Consts.ACTIVEAPIURL + Consts.COMPANYID + "/" + Consts.PRODUCTID + "/" + UtilsTools.getUserId(context) + "/interactive/v2/pushUp/createPushUp";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", Consts.ASSTOKEN);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            jsonObject.put("beLikeId", beLikeId);
            jsonObject.put("beLikeName", beLikeName);
            jsonObject.put("beLikeType", beLikeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        Log.e("addLike", "地址" + url);
        NetworkService service = new NetworkService();
        // A network failure reaches the listener as an error, never as an earlier stored reply.
        service.setRequestBodyForJson(0, param, url, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * This is the only request here made with REQUEST_NETWORK_FAILED_READ_CACHE, which asks nohttp
     * to fall back to its cache when the network request fails.
     */
    public static void checkLike(final Context context, String beLikeId, final HttpListener<String> listener) {

        String url = Consts.ACTIVEAPIURL + Consts.COMPANYID + "/" + Consts.PRODUCTID + "/" + UtilsTools.getUserId(context) + "/interactive/v2/pushUp/checkPushUp";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", Consts.ASSTOKEN);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            jsonObject.put("beLikeId", beLikeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        Log.e("checkLike", "地址" + url);
        NetworkService service = new NetworkService();
        service.setRequestBodyForJson(0, param, url, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, listener);
    }

    /**
     * Removes the like on beLikeId through the delete endpoint; it always goes to the network.
     */
    public static void cancelLike(final Context context, String beLikeId, final HttpListener<String> listener) {

        String url = Consts.ACTIVEAPIURL + Consts.COMPANYID + "/" + Consts.PRODUCTID + "/" + UtilsTools.getUserId(context) + "/interactive/v2/pushUp/deletePushUp";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", Consts.ASSTOKEN);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            jsonObject.put("beLikeId", beLikeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        Log.e("cancelLike", "地址" + url);
        NetworkService service = new NetworkService();
        service.setRequestBodyForJson(0, param, url, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Asks for like counts of several items in one call, with all ids sent as one string under
     * "beCountIds". The statistic endpoints authenticate with "token" instead of accessToken, send
     * no timestamp and carry no identifiers in the URL path.
     */
    public static void querySupportNums(final Context context, String ids, final HttpListener<String> listener) {
        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("companyId",Consts.COMPANYID);
        map.put("appCode",Consts.PRODUCTID);
        map.put("userId",UtilsTools.getUserId(context));
        map.put("beCountIds",ids);
        map.put("token",Consts.ASSTOKEN);
        String URL = Consts.ACTIVEAPIURL + "api/statistic/v1/querySupportNumBatch";
        NetworkService service = new NetworkService();
        service.getData(0, map, URL, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Single-item version of querySupportNums: it differs only in the "beCountId" key and the
     * endpoint name.
     */
    public static void querySupportNum(final Context context, String ids, final HttpListener<String> listener) {
        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("companyId",Consts.COMPANYID);
        map.put("appCode",Consts.PRODUCTID);
        map.put("userId",UtilsTools.getUserId(context));
        map.put("beCountId",ids);
        map.put("token",Consts.ASSTOKEN);
        String URL = Consts.ACTIVEAPIURL + "api/statistic/v1/querySupportNum";
        NetworkService service = new NetworkService();
        service.getData(0, map, URL, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Batch query for page-view and unique-visitor counts, sending the ids under "beCountIds" like
     * querySupportNums.
     */
    public static void queryPvUvNums(final Context context, String ids, final HttpListener<String> listener) {

        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("companyId",Consts.COMPANYID);
        map.put("appCode",Consts.PRODUCTID);
        map.put("userId",UtilsTools.getUserId(context));
        map.put("beCountIds",ids);
        map.put("token",Consts.ASSTOKEN);

        String URL = Consts.ACTIVEAPIURL + "api/statistic/v1/queryPvUvNumBatch";
        NetworkService service = new NetworkService();
        service.getData(0, map, URL, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Reports one view of item id, using the user's nickname as userName. The type is always
     * "shortVideo" and the fingerprint is always "effective".
     */
    public static void addPvUvNum(final Context context, String id, String name, final HttpListener<String> listener) {

        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("companyId",Consts.COMPANYID);
        map.put("appCode",Consts.PRODUCTID);
        map.put("userId",UtilsTools.getUserId(context));
        map.put("userName",UtilsTools.getNickName(context));
        map.put("beCountId",id);
        map.put("beCountName",name);
        map.put("fingerprint","effective");
        map.put("type","shortVideo");
        map.put("token",Consts.ASSTOKEN);
        String URL = Consts.ACTIVEAPIURL + "api/statistic/v1/addPv";
        NetworkService service = new NetworkService();
        service.getData(0, map, URL, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Adds one like to the statistic counter for item id. It has the same shape as addPvUvNum
     * minus the fingerprint and goes to addSupport; it is separate from addLike's interactive
     * record.
     */
    public static void addLikeNum(final Context context, String id, String name, final HttpListener<String> listener) {

        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("companyId",Consts.COMPANYID);
        map.put("appCode",Consts.PRODUCTID);
        map.put("userId",UtilsTools.getUserId(context));
        map.put("userName",UtilsTools.getNickName(context));
        map.put("beCountId",id);
        map.put("beCountName",name);
        map.put("type","shortVideo");
        map.put("token",Consts.ASSTOKEN);
        String URL = Consts.ACTIVEAPIURL + "api/statistic/v1/addSupport";
        NetworkService service = new NetworkService();
        service.getData(0, map, URL, CacheMode.ONLY_REQUEST_NETWORK, listener);
    }

    /**
     * Returns an empty list when the code is not "0" or the text is not JSON. The catch covers any
     * Exception, so an error part way through the loop returns the items parsed so far. For
     * example, a non-object element at index 2 yields items 0 and 1.
     */
    public static ArrayList<CommentDetail> getComments(String result) {
        ArrayList<CommentDetail> mArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("0")) {
                // data is read as text with getString and then parsed again as an array.
                JSONArray jc = new JSONArray(jsonObject.getString("data"));
                for (int i = 0; i < jc.length(); i++) {
                    JSONObject j = jc.optJSONObject(i);
                    CommentDetail info = new CommentDetail();
                    info.setDoCommentHead(jsonToString(j, "doCommentPortrait"));
                    info.setDoCommentId(jsonToString(j, "doCommentId"));
                    info.setDoCommentName(jsonToString(j, "doCommentName"));
                    info.setCommentTime(jsonToString(j, "ctime"));
                    info.setComment(jsonToString(j, "content"));
                    info.setCommentId(jsonToString(j, "commentId"));
                    info.setBeCommentId(jsonToString(j, "beCommentedId"));
                    info.setBeCommentName(jsonToString(j, "beCommentedName"));
                    info.setPid(jsonToString(j, "pid"));
                    info.setSid(jsonToString(j, "sid"));
                    // likeNum defaults to "0" when absent, while every other field defaults to
                    // empty text through jsonToString.
                    if (j.has("likeNum")) {
                        info.setLikeNum(j.getString("likeNum"));
                    } else {
                        info.setLikeNum("0");
                    }

                    // images holds a JSON array written as text. When it is missing or empty, the
                    // item gets an empty list, so mPiclist is set on every returned item.
                    String temp = jsonToString(j, "images");
                    if (TextUtils.isEmpty(temp)) {
                        ArrayList<String> piclist = new ArrayList<>();
                        info.setmPiclist(piclist);
                    } else {
                        ArrayList<String> piclist = new ArrayList<>();
                        JSONArray jp = new JSONArray(temp);
                        for (int a = 0; a < jp.length(); a++) {
                            piclist.add(jp.optString(a));
                        }
                        info.setmPiclist(piclist);
                    }
                    // Every parsed item is tagged "COMMENT".
                    info.setType("COMMENT");
                    mArrayList.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mArrayList;
    }

    /**
     * Returns the value under key as text, or "" when the key is absent or getString throws; the
     * exception is only printed.
     */
    public static String jsonToString(JSONObject j, String key) {
        String s;
        try {
            s = "";
            if (j.has(key)) {
                s = j.getString(key);
            }

        } catch (JSONException e) {
            s = "";
            e.printStackTrace();
        }
        return s;
    }
}
