/*
 * Robolectric tests that drive MainActivity against the shared backend server from TestServer,
 * checking the splash countdown and skip, the welcome image and its link, the local H5 bundle
 * stamp, the update dialog and download, and bottom-bar tab switching. Each test starts its own
 * activity, then advances the main looper by whole seconds or polls TestServer for replies from
 * the server's threads. Tests that change the server's answers restore them in a finally block,
 * because the server is started once and kept for every later test.
 */
package com.evterio.neimeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.first.FirstTabFragment;
import com.evterio.neimeng.ui.fragment.fourth.FourthTabFragment;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeTabFragment;
import com.evterio.neimeng.ui.fragment.second.SecondTabFragment;
import com.evterio.neimeng.ui.fragment.shortvideo.ShortVideoFragment;
import com.evterio.neimeng.ui.view.BottomBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Waits until the home channel pagers have adapters, so the splash's timer is what is left to
     * run.
     */
    private static MainActivity start() throws Exception {
        return TestServer.channelsIn(TestServer.start().get());
    }

    private static boolean splashGone(MainActivity a) {
        ShadowLooper.idleMainLooper();
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment main = fm.findFragmentByTag(MainFragment.class.getName());
        // The splash counts as gone only when all three hold: its HomeNativeFragment is removed,
        // MainFragment is not hidden and the bottom bar is on screen.
        return fm.findFragmentByTag(HomeNativeFragment.class.getName()) == null && !main.isHidden()
                && a.findViewById(R.id.bottomBar).isShown();
    }

    /** Lets the clock run second by second, as the splash's countdown posts one tick at a time. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void splashShowsSkipAfterOneSecondThenTabsAfterFive() throws Exception {
        MainActivity a = start();
        View skip = a.findViewById(R.id.skip);
        assertEquals(View.GONE, skip.getVisibility());
        assertFalse(splashGone(a));
        // Timeline: skip is hidden at 0 s, appears after 1 s, and the tabs show only once the
        // fifth second has run (1 + 3 + 1).
        seconds(1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        seconds(3);
        assertFalse(splashGone(a));
        seconds(1);
        assertTrue(splashGone(a));
    }

    @Test
    public void skipShowsTabsAndSendsLoginLog() throws Exception {
        // Counting logs before the start lets the assertion read exactly the entry this start
        // sends, at index before.
        int before = TestServer.get().logs().size();
        MainActivity a = start();
        seconds(1);
        a.findViewById(R.id.skip).performClick();
        assertTrue(splashGone(a));
        // The log request is sent off the main thread, so the test polls until the server has
        // stored it.
        TestServer.waitFor(() -> TestServer.get().logs().size() > before);
        JSONObject log = TestServer.get().logs().get(before);
        assertEquals("loginLog", log.getString("type"));
        assertEquals("android", log.getJSONObject("logInfo").getString("terminalType"));
    }

    @Test
    public void skipBeforeTheChannelsArriveThrowsNothing() throws Exception {
        // Holding the channel list reply for 3 s lets the skip happen while that request is still
        // in flight.
        TestServer.delay("getLanmuList", 3000);
        try {
            MainActivity a = TestServer.start().get();
            seconds(1);
            a.findViewById(R.id.skip).performClick();
            assertTrue(splashGone(a));
            // the tab's channels come in; the popped splash's copy gets its reply too
            TestServer.channelsIn(a);
            TestServer.settle();
            // Five pages in the tab's pager shows the late reply still filled it after the splash
            // was skipped.
            assertEquals(5, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        } finally {
            // Restores normal answers so later tests see no delay.
            TestServer.answer(null, 0, null);
        }
    }

    @Test
    public void welcomeImageTapOpensItsLink() throws Exception {
        MainActivity a = start();
        // the welcome reply, with the seed's link, is in
        TestServer.settle();
        a.findViewById(R.id.gif_bg).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fm = a.getSupportFragmentManager();
        assertNull(fm.findFragmentByTag(HomeNativeFragment.class.getName()));
        // The last fragment added is the one the tap opened.
        Fragment top = fm.getFragments().get(fm.getFragments().size() - 1);
        assertTrue(top instanceof NewsDetailTabFragment);
        // The id a1 comes from the server's seeded welcome reply.
        assertEquals(Consts.SERVER + "h5/text_detail.html?id=a1",
                shadowOf((WebView) top.getView().findViewById(R.id.main_view)).getLastLoadedUrl());
    }

    @Test
    public void welcomeImageIsStoredThenShownOnNextStart() throws Exception {
        final File image = new File(Consts.ROOT_DIR + "welcome.png");
        // Deleting first makes this start the one that downloads the image, so its own splash has
        // none to show yet.
        image.delete();
        MainActivity first = start();
        TestServer.waitFor(() -> image.length() > 0);
        assertNull(((ImageView) first.findViewById(R.id.gif_bg)).getDrawable());

        HomeNativeFragment.guideFinish = false;
        final MainActivity next = start();
        // The second start shows the image the first one stored.
        TestServer.waitFor(() -> ((ImageView) next.findViewById(R.id.gif_bg)).getDrawable() != null);
    }

    @Test
    public void changedH5StampDropsTheLocalBundle() throws Exception {
        File webRoot = new File(Consts.ROOT_DIR + "WebRoot"), zip = new File(Consts.ROOT_DIR + "h5.zip");
        // Both must be newly created: leftovers from another run make this assertion fail instead
        // of testing deletion.
        assertTrue(new File(webRoot, "js").mkdirs() && zip.createNewFile());
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("firsteye", 0);
        // An old stamp differs from the one the server sends, which is what triggers the removal.
        prefs.edit().putString(Consts.ISLOADINGNEWDATE, "20180101").commit();
        start();
        // the seed's stamp
        TestServer.waitFor(() -> "20190601".equals(prefs.getString(Consts.ISLOADINGNEWDATE, "")));
        // Checked only after the new stamp is saved; both the unpacked folder and the zip must be
        // gone.
        assertFalse(webRoot.exists() || zip.exists());
    }

    @Test
    public void newerVersionOpensUpdateDialogWhoseOkEnqueuesDownload() throws Exception {
        MainActivity a = start();
        // Runs the splash's five seconds before waiting for the dialog.
        seconds(5);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the seed's update is not forced: it can be declined
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // the shadow numbers downloads from 0, which the app takes for none; a device's start at 1
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other")));
        // OK enqueues the app's download and saves its id under downloadId, read back below with 0
        // as the default.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        long id = a.getSharedPreferences("firsteye", Context.MODE_PRIVATE).getLong("downloadId", 0);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertNotNull(request);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/files/neimeng.apk"));

        // a finished download is the install receiver's: the status polling stops
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Fifteen one-second ticks leave room for several polling rounds; the loop asserts none of
        // them logged the checked message.
        seconds(15);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onAirUpdateVersion")) {
            assertFalse(item.msg.contains("继续查询"));
        }
    }

    @Test
    public void updateReplyWithoutUsableVersionOrFromAnotherHostOpensNoDialog() throws Exception {
        // Three replies that must all be ignored: no versionNum, a decimal versionNum of 2.1, and
        // version 99 with a download URL on another host.
        String[] data = {"{\"forceUpdate\":\"0\",\"downloadUrl\":\"http://app.vendor.example/files/a.apk\"}",
                "{\"versionNum\":\"2.1\",\"downloadUrl\":\"http://app.vendor.example/files/a.apk\"}",
                "{\"versionNum\":\"99\",\"downloadUrl\":\"http://elsewhere.example/files/a.apk\"}"};
        try {
            for (String d : data) {
                // Matches paths ending in /checkVersion/, so only the version request gets this
                // body.
                TestServer.answer("checkVersion/", 200, "{\"code\":0,\"data\":" + d + "}");
                // Counted before each start so the wait below ends on this start's reply, not an
                // earlier one.
                final int replies = ShadowLog.getLogsForTag("检查更新结果").size();
                start();
                seconds(5);
                TestServer.waitFor(() -> ShadowLog.getLogsForTag("检查更新结果").size() > replies);
                ShadowLooper.idleMainLooper();
                // The reply text is the failure message, naming which case opened a dialog.
                assertNull(d, ShadowDialog.getLatestDialog());
            }
        } finally {
            TestServer.answer(null, 0, null);
        }
    }

    @Test
    public void equalVersionOpensNoDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the server's seed reports version 2
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        start();
        seconds(5);
        // the version check's reply is logged, then handled on the main looper
        TestServer.waitFor(() -> !ShadowLog.getLogsForTag("检查更新结果").isEmpty());
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        MainActivity a = start();
        seconds(5);
        assertTrue(splashGone(a));
        FragmentManager fm = a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager();
        Class<?>[] tabs = {HomeNativeTabFragment.class, FirstTabFragment.class, SecondTabFragment.class,
                ShortVideoFragment.class, FourthTabFragment.class};
        BottomBar bar = (BottomBar) a.findViewById(R.id.bottomBar);
        assertEquals(5, bar.getChildCount());
        // Clicks each other tab in turn and ends on tab 0, so home is also reached from another
        // tab.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            bar.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < tabs.length; j++) {
                // After each click exactly one fragment is shown and one bar item selected, both
                // at the clicked index; the class name labels a failure.
                assertEquals(tabs[j].getSimpleName(), i != j, fm.findFragmentByTag(tabs[j].getName()).isHidden());
                assertEquals(i == j, bar.getChildAt(j).isSelected());
            }
        }
        // a tap on the shown tab keeps it shown and selected
        bar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(fm.findFragmentByTag(tabs[0].getName()).isHidden());
        assertTrue(bar.getChildAt(0).isSelected());
    }
}
