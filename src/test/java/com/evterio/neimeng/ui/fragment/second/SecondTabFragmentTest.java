/*
 * Launches MainActivity through TestServer, switches the bottom bar to the MainFragment.THIRD tab
 * and checks the SecondTabFragment there: it loads BAOLIAOURL with a JavaScriptObject registered
 * as "objFirsteye", that URL serves an HTML page, and a detail link handed to its web view client
 * opens an ADTabFragment on top of the activity.
 */
package com.evterio.neimeng.ui.fragment.second;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.MainActivity;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.view.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The tips tab through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecondTabFragmentTest {

    @Test
    public void tabLoadsTipsPageWithBridgeAndOpensLinks() throws Exception {
        MainActivity a = TestServer.launch();
        ((BottomBar) a.findViewById(R.id.bottomBar)).getChildAt(MainFragment.THIRD).performClick();
        // Idling runs the tab switch so the fragment lookups below find the tab.
        ShadowLooper.idleMainLooper();
        Fragment main = a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        WebView web = main.getChildFragmentManager().findFragmentByTag(SecondTabFragment.class.getName())
                .getView().findViewById(R.id.main_view);
        assertEquals(Consts.BAOLIAOURL, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("objFirsteye") instanceof JavaScriptObject);
        // The shadow web view fetches nothing, so the page is read directly to check the URL
        // answers with HTML.
        try (InputStream page = new URL(Consts.BAOLIAOURL).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<html>"));
        }
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Consts.SERVER + "h5/text_detail.html?id=a1&title=t"));
        // Idling commits the new page; it is then the last fragment in the activity's manager.
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(pages.size() - 1) instanceof ADTabFragment);
    }
}
