/*
 * Bridges a WebView page to native code: each @JavascriptInterface method turns a page call into
 * an EventBus event for native screens, or saves page data in the "cache" preferences under the id
 * given at construction. Events carry the strings exactly as the page sent them, and subscribers
 * such as MainFragment decide what to open. The page calls these methods on a WebView background
 * thread, not the UI thread, so subscribers that touch the UI must switch threads themselves.
 */
package com.evterio.neimeng.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.SpecialH5linkEvent;
import com.evterio.neimeng.event.StartAgainEvent;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.event.StartHomeEvent;
import com.evterio.neimeng.event.StartUploadEvent;
import com.evterio.neimeng.event.UpdateLiveStateEvent;
import com.evterio.neimeng.event.UpdateMediaInfoEvent;
import com.evterio.neimeng.event.UpdateUgcMediaEvent;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.ugcUpload.UgcUploadActivity;

import org.greenrobot.eventbus.EventBus;

public class JavaScriptObject {


    Context mContext;
    /**
     * Key for cached page data; it stays empty when the one-argument constructor is used, and only
     * getVideoPlayPath checks for that.
     */
    String id = "";

    public JavaScriptObject(Context mContext, String id) {
        this.mContext = mContext;
        this.id = id;
    }

    public JavaScriptObject(Context mContext) {
        this.mContext = mContext;
    }

    @JavascriptInterface
    public void getVideoPlayPath(String url) {

        // With an id, the URL is cached under id + "URL", so for id "42" the key is "42URL",
        // separate from the HTML stored under "42".
        if (!TextUtils.isEmpty(id)) {
            SharedPreferencesHelper cacheHelper = SharedPreferencesHelper.getInstance(mContext, "cache");
            cacheHelper.putString(id + "URL", url);
        }

        // The event is posted whether or not the URL was cached.
        EventBus.getDefault().post(new UpdateMediaInfoEvent(url));

    }

    @JavascriptInterface
    public void getUgcVideoPlayPath(String urlString) {

        EventBus.getDefault().post(new UpdateUgcMediaEvent(urlString, "video"));
    }

    @JavascriptInterface
    public void getImagesArray(String urlString) {


        EventBus.getDefault().post(new UpdateUgcMediaEvent(urlString, "image"));

    }

    @JavascriptInterface
    public void setHtmlData(String data) {
        EventBus.getDefault().post(new StartHomeEvent(data));
    }

    @JavascriptInterface
    public void setDetailHtmlData(String data) {
        // The three set*HtmlData methods all write the same key, so for a given id the last call
        // wins.
        SharedPreferencesHelper cacheHelper = SharedPreferencesHelper.getInstance(mContext, "cache");
        cacheHelper.putString(id, data);
    }

    @JavascriptInterface
    public void setBrokeNewsHtmlData(String data) {
        SharedPreferencesHelper cacheHelper = SharedPreferencesHelper.getInstance(mContext, "cache");
        cacheHelper.putString(id, data);
    }

    @JavascriptInterface
    public void setSpecialHomeHtmlData(String data) {
        SharedPreferencesHelper cacheHelper = SharedPreferencesHelper.getInstance(mContext, "cache");
        cacheHelper.putString(id, data);
    }

    @JavascriptInterface
    public void showSaveDialog(String state) {
        // Only "1" and "0" post an event; any other value is ignored, and a null state throws.
        if (state.equals("1")) {
            EventBus.getDefault().post(new SpecialH5linkEvent("save", ""));
        } else if (state.equals("0")) {
            EventBus.getDefault().post(new SpecialH5linkEvent("nosave", ""));
        }
    }

    @JavascriptInterface
    public void sendLoginAction() {

        EventBus.getDefault().post(new StartBrotherEvent(LoginFragment.newInstance()));
    }

    @JavascriptInterface
    public void sendBackAction() {
        EventBus.getDefault().post(new SpecialH5linkEvent("goback", ""));
    }

    @JavascriptInterface
    public void sendShareAction(String param) {
        EventBus.getDefault().post(new SpecialH5linkEvent("share", param));
    }

    @JavascriptInterface
    public void sendSpecialAction(String param) {
    }

    @JavascriptInterface
    public void getLiveInfo(String param) {
        EventBus.getDefault().post(new UpdateLiveStateEvent(param));
    }

    @JavascriptInterface
    public void createUGC() {
        Log.d("JavaScriptObject", "------createUGC------");
        // No FLAG_ACTIVITY_NEW_TASK is set, so mContext must be an Activity for this start to
        // succeed.
        Intent uploadIntent = new Intent(mContext, UgcUploadActivity.class);
        mContext.startActivity(uploadIntent);
    }

    @JavascriptInterface
    public void setAgainReq(String param) {
        EventBus.getDefault().post(new StartAgainEvent(param));
    }

    @JavascriptInterface
    public void uploadStart() {
        EventBus.getDefault().post(new StartUploadEvent(""));
    }
    @JavascriptInterface
    public void getLandVideoPlayPath(String url, int index) {
        // The index travels with the URL; MainFragment passes it to the landscape
        // VideoDetailFragment.
        EventBus.getDefault().post(new UpdateUgcMediaEvent(url, "video_land", index));
    }
}
