package com.evterio.neimeng.ui.fragment.second;

import android.webkit.WebView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import me.yokeyword.fragmentation.SupportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tips tab (on a SupportActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecondTabFragmentTest {
    private final List<Object> started = new ArrayList<>();

    @Subscribe
    public void onStart(StartBrotherEvent event) {
        started.add(event.targetFragment);
    }

    @Test
    public void tabLoadsTipsPageWithBridgeAndOpensLinks() throws Exception {
        TestServer.get();
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        SupportActivity activity = controller.setup().get();
        SecondTabFragment tab = SecondTabFragment.newInstance();
        activity.loadRootFragment(android.R.id.content, tab);
        ShadowLooper.idleMainLooper();
        WebView web = tab.getView().findViewById(R.id.main_view);
        assertEquals(Consts.BAOLIAOURL, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("objFirsteye") instanceof JavaScriptObject);
        try (InputStream page = new URL(Consts.BAOLIAOURL).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<html>"));
        }
        EventBus.getDefault().register(this);
        try {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Consts.SERVER + "h5/text_detail.html?id=a1&title=t"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(started.get(0) instanceof ADTabFragment);
    }
}
