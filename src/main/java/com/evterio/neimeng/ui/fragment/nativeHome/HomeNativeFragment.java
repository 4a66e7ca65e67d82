/*
 * Shows a splash screen for about five seconds before handing over to the main tabs. On creation
 * it asks the server for a welcome image and link. It shows that image from a local file if an
 * earlier launch saved it; otherwise it shows a built-in frame and downloads the image for next
 * time. A Handler counts down once per second, and reaching zero, tapping skip or tapping the
 * image once a link is set all end in loadMainActivity, which pops the fragment, sets the static
 * guideFinish flag, checks for updates and posts a login log on a new thread.
 */
package com.evterio.neimeng.ui.fragment.nativeHome;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseLazyMainFragment;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.evterio.neimeng.network.SSLContextUtil;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.task.SaveLogTask;
import com.evterio.neimeng.utls.UtilsTools;
import com.evterio.neimeng.utls.onAirUpdateVersion;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.io.FileOutputStream;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 原生首页，先显示启动页，再加载首页标签页
 */
public class HomeNativeFragment extends BaseLazyMainFragment implements View.OnClickListener{
    private RelativeLayout mWelcomeLayout;
    private TextView mSkip;
    /**
     * Seconds left on the splash; the Handler takes one off per tick and ends the splash when it
     * reaches 0.
     */
    private int second = 5;
    private final int LOADMAINACTIVITY = 0;
    private final int SKIPTIME= 1;
    /**
     * Static, so it outlives fragment instances for the life of the process; once true, initView
     * skips the splash and calls loadMainActivity at once.
     */
    public static boolean guideFinish = false ;// 引导图是否跳过
    /**
     * Set by loading() from the server's linkUrl; tapping the image does nothing while it is
     * empty.
     */
    private String linkurl; // 链接地址
    public  GifImageView gifImage; // 动态图片
    private String detailUrl; // 详情内容
    private String detailTitle; // 标题
    /**
     * Static copy of the last image URL passed to loading(); WriteStringToFile derives the saved
     * file's name from it, so both methods reach the same file name.
     */
    private static String url;


    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADMAINACTIVITY:
                    loadMainActivity(false);
                    break;
                // Countdown trace: the first tick comes one second after initView and takes second
                // from 5 to 4, which also shows the skip label. Ticks at 2, 3 and 4 seconds take
                // it to 3, 2 and 1, and the tick at 5 seconds reaches 0 and queues
                // LOADMAINACTIVITY instead of another tick. The label text is fixed and does not
                // show the seconds left.
                case SKIPTIME:
                    second--;
                    mSkip.setText(  "跳过");
                    if (second == 0) {
                        mHandler.sendEmptyMessage(LOADMAINACTIVITY);
                    } else {
                        if (second == 4) {
                            mSkip.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(SKIPTIME, 1000);
                        } else {
                            mHandler.sendEmptyMessageDelayed(SKIPTIME, 1000);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The arguments are an empty Bundle, and nothing in this class reads them.
     */
    public static HomeNativeFragment newInstance() {
        Bundle args = new Bundle();
        HomeNativeFragment fragment = new HomeNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_home_native,container,false);
        initView(view);
        return view ;

    }
    private void  initView(View view) {
        // A tab page is attached beneath the splash layout as its backdrop. It goes away with the
        // splash on pop(); the home tab shown afterwards is MainFragment's own.
        loadRootFragment(R.id.main_layout,HomeNativeTabFragment.newInstance());
        gifImage =(GifImageView) view.findViewById(R.id.gif_bg);
        mSkip = (TextView)view.findViewById(R.id.skip);
        mWelcomeLayout = (RelativeLayout) view.findViewById(R.id.welcome_layout);
        mSkip.setOnClickListener(this);
        gifImage.setOnClickListener(this);
        // The countdown starts whether or not the welcome request succeeds, so a slow or failed
        // request still leaves the splash after about five seconds.
        if (!guideFinish ) {

            getWelcomeADFromTask(); // 启动页面动态效果

            mHandler.sendEmptyMessageDelayed(SKIPTIME, 1000);

        } else {
            loadMainActivity(false);
        }

    }
    @Override
    protected void initLazyView( @Nullable Bundle savedInstanceState) {

    }
    private void getWelcomeADFromTask() {
        String url = Consts.GETWELCOME;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId",Consts.COMPANYID);
            jsonObject.put("productId",Consts.PRODUCTID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        NetworkService service = new NetworkService();
        // The body is the JSON with companyId and productId; with this cache mode a network
        // failure falls back to a cached response, so an offline launch can still get the last
        // welcome data.
        service.setRequestBodyForJson(0, param, url, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.e("欢迎页","----------"+response.get().toString());
                try {
                    JSONObject jb = new JSONObject(response.get().toString());
                    if (jb.has("data")){
                        String data = jb.getString("data");
                        // The check against the text "null" covers a JSON null data value, which
                        // getString returns as that text. A missing imgUrl or linkUrl throws
                        // JSONException, which is caught below, and the default image stays.
                        if (data!=null && !data.equals("null")){
                            JSONObject jsonObject = new JSONObject(jb.getString("data"));
                            String url = jsonObject.getString("imgUrl");
                            String linkurl =  jsonObject.getString("linkUrl");
                            loading(url,linkurl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            }
        });
    }
    @Override
    public void onDestroyView() {
        // Pending messages are dropped so the Handler does not call loadMainActivity after the
        // view is gone.
        mHandler.removeMessages(SKIPTIME);
        mHandler.removeMessages(LOADMAINACTIVITY);
        super.onDestroyView();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gif_bg:
                // Tapping the image only acts once the server's link is known; it then cancels the
                // countdown so the splash is not popped twice, and opens the link.
                if (!TextUtils.isEmpty(linkurl)) {
                    mHandler.removeMessages(LOADMAINACTIVITY);
                    mHandler.removeMessages(SKIPTIME);
                    loadMainActivity(true);
                }

                break;
            case R.id.skip:
                // Cancelling both messages first keeps a queued tick from calling loadMainActivity
                // a second time.
                mHandler.removeMessages(LOADMAINACTIVITY);
                mHandler.removeMessages(SKIPTIME);
                loadMainActivity(false);
                break;
        }
    }
    private void loading(String url,String linkurl) {
        this.linkurl = linkurl;
        this.url = url;
        try {
            // An empty image URL means no welcome image, so the built-in frame is shown.
            if (TextUtils.isEmpty(url)) {
                gifImage.setBackgroundResource(R.drawable.openframe);
            } else {


                String name = "welcome.gif";
                try {
                    // The file name is the URL's last path segment, e.g. a URL ending in
                    // /img/ad.png gives ad.png under Consts.ROOT_DIR; if parsing throws,
                    // welcome.gif is kept.
                    name = Uri.parse(url).getLastPathSegment();
                } catch (Exception e) {
                }
                name = toLocalFileName(name);
                File file = new File(Consts.ROOT_DIR + name);
                if (file.exists()) {
                    Log.e("欢迎页","下载图后缀"+name.toLowerCase());
                    // The extension picks how the file is shown: gif goes through GifDrawable so
                    // it animates, jpg or png is shown by URI, and any other type falls back to
                    // the frame.
                    if (name.toLowerCase().endsWith("gif")) {
                        GifDrawable gifFromPath = new GifDrawable(Consts.ROOT_DIR + name);
                        gifImage.setImageDrawable(gifFromPath);
                    } else if (name.toLowerCase().endsWith("jpg") || name.toLowerCase().endsWith("png")) {
                        Uri uri = Uri.fromFile(file);
                        gifImage.setImageURI(uri);
                    } else {
                        gifImage.setBackgroundResource(R.drawable.openframe);
                    }

                    Log.e("欢迎页", "---------------------------");
                    Log.e("欢迎页", "---------------------------");
                    Log.e("欢迎页", "---------------------------");
                } else {
                    // Not on disk yet: this launch shows the frame while the image downloads and
                    // is written to disk, so the image appears only on a later launch, once the
                    // file exists.
                    gifImage.setBackgroundResource(R.drawable.openframe);
                    RequestQueue requestQueue = NoHttp.newRequestQueue();
                    Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
                    request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                    //打开Https链接
                    SSLContext sslContext = SSLContextUtil.getDefaultSLLContext();
                    // With no SSL context the request keeps the library's default socket factory.
                    if (sslContext != null) {
                        request.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    request.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
                    requestQueue.add(0, request, new OnResponseListener<String>() {
                        @Override
                        public void onStart(int what) {

                        }

                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            // The raw response bytes are written as they are, so the image data is
                            // stored unchanged even though this is a string request.
                            byte[] media = response.getByteArray();
                            WriteStringToFile(media);
                        }

                        @Override
                        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                            gifImage.setBackgroundResource(R.drawable.openframe);
                        }

                        @Override
                        public void onFinish(int what) {
                            // A new queue is made for each download, so it is stopped once the
                            // request finishes, whether it succeeded or failed.
                            requestQueue.stop();
                        }
                    });
                }
            }
        } catch (Exception e) {
            gifImage.setBackgroundResource(R.drawable.openframe);
            e.printStackTrace();
        }
    }
    /**
     * Writes to the same path that loading() checks, since both derive the name from url through
     * toLocalFileName; any error here is only printed.
     */
    private void WriteStringToFile(byte[] result) {
        try {
            String name = "welcome.gif";
            try {
                name = Uri.parse(url).getLastPathSegment();
            } catch (Exception e) {
            }
            name = toLocalFileName(name);
            String filePath = Consts.ROOT_DIR + name;
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                fos.write(result);
            } finally {
                // close runs in finally so the stream is released even if write throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reduces a name to its last path component so the file lands directly in Consts.ROOT_DIR:
     * a\b/ad.gif becomes ad.gif once backslashes are turned into slashes. An empty name, . or ..
     * becomes welcome.gif, and null is returned unchanged.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = new File(name.replace('\\', '/')).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            return "welcome.gif";
        }
        return fileName;
    }
    private void loadMainActivity(boolean isAd) {
        // Removes this splash fragment, and with it the tab page loaded in initView. guideFinish is
        // set afterwards, so a recreated fragment will not show the splash again.
        pop();
        System.gc();
        guideFinish = true;
        // Every way out of the splash (countdown, skip or image tap) runs this update check and
        // the login log below.
        new onAirUpdateVersion(getActivity()).CheckUpdateVersion("NM_FIRSTEYE", "YOUR_UPDATE_APP_KEY", false);
        // Only the image tap passes true, so only it opens linkurl in the detail page.
        if (isAd) {
            MainFragment.jumpToDetailFragment(linkurl, detailTitle);
        }
        setDataToServer("loginLog", "");
    }
    public void setDataToServer(String type, String overaddress) {
        String userid = UtilsTools.getUserId(getContext());
        // The URL path is LOGURL, then the company id twice, then the user id, then the saveLog
        // service path.
        final String URL = Consts.LOGURL + Consts.COMPANYID + "/" + Consts.COMPANYID + "/" + userid + "/LogService/v1/userLog/saveLog/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", "123456");
            jsonObject.put("timeStamp", System.currentTimeMillis());
            jsonObject.put("type", type);
            // repeatDest is added only for repeatLog entries; loadMainActivity sends loginLog, so
            // overaddress is not used on that path.
            if (type.equals("repeatLog")) {
                jsonObject.put("repeatDest", overaddress);
            }
            jsonObject.put("productId", Consts.PRODUCTID);
            final JSONObject j = new JSONObject();
            j.put("loginTime", UtilsTools.getStringDate());
            j.put("loginName", UtilsTools.getNickName(getContext()));
            j.put("userName", UtilsTools.getNickName(getContext()));
            j.put("userId", userid);
            j.put("terminalType", "android");
            jsonObject.put("logInfo", j);
            jsonObject.put("createTime", UtilsTools.getStringDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("logserver", "url " + URL + "\n" + " param " + jsonObject.toString());
        SaveLogTask topTask = new SaveLogTask(getContext(), Consts.POST, URL, jsonObject);
        // SaveLogTask runs on a new thread rather than on the caller's thread.
        Thread t = new Thread(topTask);
        t.start();

    }

}
