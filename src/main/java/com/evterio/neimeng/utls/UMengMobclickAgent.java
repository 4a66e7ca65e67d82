/*
 * Thin static wrappers over MobclickAgent, plus the page-name constants passed to them.
 * onPageStart and onPageEnd are called in pairs with the same page name, and onProfileSignIn
 * reports the given user id as signed in.
 */
package com.evterio.neimeng.utls;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's page and event names for UMeng analytics.
 */
public class UMengMobclickAgent {
    public static final String COMMENTPAGE = "评论页";
    public static final String LIVELISTPAGE = "直播列表页";
    public static final String SEARCHPAGE = "搜索页";
    public static final String SPECIAL = "专题页";
    public static final String COMMENT = "comment";
    public static final String UGC = "ugc";

    public static void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public static void onDefineEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onProfileSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }
}
