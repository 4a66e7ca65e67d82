/*
 * Sets up process-wide services before any activity starts: RippleApi, the service registry,
 * NoHttp and Umeng analytics, with Umeng's automatic activity timing turned off.
 */
package com.evterio.neimeng;

import android.app.Application;

import com.evterio.neimeng.core.ServiceImp;
import com.evterio.neimeng_base.RippleApi;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.NoHttp;

public class NeimengApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RippleApi.getInstance().init(this);
        // Registers the service implementations behind IService.getService.
        ServiceImp.getInstance();
        // NoHttp has to be initialized before CallServer builds its request queue or
        // NetworkService creates a request.
        NoHttp.initialize(this);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", "default"));
        // The pages are fragments that report themselves (UMengMobclickAgent.onPageStart/onPageEnd).
        MobclickAgent.openActivityDurationTrack(false);
    }
}
