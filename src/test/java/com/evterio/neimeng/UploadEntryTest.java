/*
 * Drives MainActivity past its splash onto a bottom-bar tab, then checks that the tips upload view
 * and the shoot button lead to login without a user ID and onward with one. The import case adds
 * two videos through TestMedia, follows the shoot popup into ImportActivity, and uses a Progress
 * listener whose startPublish resumes MainActivity and may press cancel. Results are read from the
 * short-video tab's views and from the entries the backend server has stored.
 */
package com.evterio.neimeng;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeFragment;
import com.evterio.neimeng.ui.fragment.shortvideo.ShortVideoFragment;
import com.evterio.neimeng.ui.fragment.ugcUpload.UgcUploadActivity;
import com.evterio.neimeng.ui.view.BottomBar;
import com.evterio.neimeng_base.service.IService;
import com.evterio.neimeng_base.service.publish.IPublish;
import com.evterio.shortvideo.page.importer.ImportActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Through MainActivity: the entries that need a user (the tips upload view, the shoot button), and
 * an imported video's upload shown, or cancelled, on the short-video tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadEntryTest {
    /** MainActivity past its splash, on the tab. */
    private static ActivityController<MainActivity> start(int tab) throws Exception {
        ActivityController<MainActivity> main = TestServer.start();
        // Waits for the channels and runs the five-second splash before the tab is tapped.
        TestServer.launch(main);
        ((BottomBar) main.get().findViewById(R.id.bottomBar)).getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static boolean loginShown(MainActivity a) {
        // Runs pending fragment work first so a login just requested is already added.
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) != null;
    }

    /** The short-video tab's view. */
    private static View shortVideoTab(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(ShortVideoFragment.class.getName()).getView();
    }

    /** MainFragment's own search view (the home tab has one of that id too). */
    private static View upload(MainActivity a) {
        ViewGroup root = (ViewGroup) a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName()).getView();
        // Only direct children are checked, in order, so a same-id view deeper in the tree is
        // never returned.
        for (int i = 0; ; i++) {
            if (root.getChildAt(i).getId() == R.id.search) {
                return root.getChildAt(i);
            }
        }
    }

    @Test
    public void tipsUploadNeedsAUser() throws Exception {
        MainActivity a = start(MainFragment.THIRD).get();
        // Drops activities started during startup so the checks below see only what the taps
        // start.
        shadowOf(a).clearNextStartedActivities();
        upload(a).performClick();
        assertTrue(loginShown(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Storing a user ID is all it takes for the second tap to go past login.
        SharedPreferencesHelper.getInstance(a, "firsteye").putString(Consts.USERID, "u1");
        upload(a).performClick();
        assertEquals(UgcUploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shootNeedsAUser() throws Exception {
        MainActivity a = start(MainFragment.FOURTH).get();
        shortVideoTab(a).findViewById(R.id.shootVideo).performClick();
        assertTrue(loginShown(a));

        // with a user, the camera opens only when every permission asked for was granted
        SharedPreferencesHelper.getInstance(a, "firsteye").putString(Consts.USERID, "u1");
        // Grant results 0 and -1 mean CAMERA granted and RECORD_AUDIO denied, under request code
        // 1001.
        a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName()).getChildFragmentManager()
                .findFragmentByTag(ShortVideoFragment.class.getName()).onRequestPermissionsResult(1001,
                new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new int[]{0, -1});
        // Drains every queued started activity so the null check below sees only what the shoot
        // tap starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the tab's own permission request
        }
        shortVideoTab(a).findViewById(R.id.shootVideo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.toShoot).performClick();
        // With one permission denied, choosing to shoot starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void importedVideoUploadShowsProgressTo100ThenHides() throws Exception {
        // Counts stored entries first so the new one is read at index before.
        int before = TestServer.get().ugc().size();
        MainActivity a = importFromShortVideoTab(false);
        View layout = shortVideoTab(a).findViewById(R.id.progress_layout);
        // Waits until the progress layout hides; by then the bar must read 100.
        TestServer.waitFor(() -> layout.getVisibility() == View.GONE);
        assertEquals(100, ((ProgressBar) shortVideoTab(a).findViewById(R.id.progress)).getProgress());
        List<JSONObject> ugc = TestServer.get().ugc();
        assertEquals(before + 1, ugc.size());
        JSONObject entry = ugc.get(before);
        assertTrue(entry.getString("title").startsWith("用户短视频_"));
        assertTrue(entry.getJSONArray("images").getJSONObject(0).getString("src").endsWith(".jpg"));
        // Downloading the stored video shows the uploaded bytes are the ones addVideo wrote for
        // f.mp4.
        try (InputStream in = new URL(entry.getJSONArray("videos").getJSONObject(0).getString("src")).openStream()) {
            assertEquals("video DCIM/Camera/f.mp4", new Scanner(in, "UTF-8").nextLine());
        }
    }

    @Test
    public void cancelDuringUploadLeavesNoEntry() throws Exception {
        int before = TestServer.get().ugc().size();
        MainActivity a = importFromShortVideoTab(true);
        assertEquals(View.GONE, shortVideoTab(a).findViewById(R.id.progress_layout).getVisibility());
        // Gives any request already sent a second to reach the server before the count is
        // compared.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(before, TestServer.get().ugc().size());
        // Cancel must also leave the publish service idle.
        assertFalse(IService.getService(IPublish.class).isPublishing());
    }

    /** 本地 in the shoot popup, then a video picked in the import list (by folder); MainActivity comes back as the upload starts. */
    private MainActivity importFromShortVideoTab(final boolean cancel) throws Exception {
        TestMedia.install();
        TestMedia.addVideo("Movies/e.mp4");
        // Two videos in two folders give the import list its two groups.
        TestMedia.addVideo("DCIM/Camera/f.mp4");
        // Granting these up front means no permission prompt interrupts the shoot popup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // A stored user ID keeps the shoot button from opening login.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication(), "firsteye").putString(Consts.USERID, "u1");
        final ActivityController<MainActivity> main = start(MainFragment.FOURTH);
        final MainActivity a = main.get();
        shortVideoTab(a).findViewById(R.id.shootVideo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.toLocal).performClick();
        // The intent the local choice started is replayed below to build ImportActivity.
        Intent local = shadowOf(a).getNextStartedActivity();
        // Pausing and stopping MainActivity mirrors it going into the background while the import
        // list is open.
        main.pause().stop();
        // With cancel set, the tab's cancel is pressed inside startPublish itself, right after
        // MainActivity resumes, so it lands while the upload runs.
        final TestMedia.Progress started = new TestMedia.Progress() {
            @Override
            public void startPublish(String img) {
                super.startPublish(img);
                main.restart().resume();
                if (cancel) {
                    shortVideoTab(a).findViewById(R.id.cancel).performClick();
                }
            }
        };
        // Set before ImportActivity starts so the listener sees the publish the click below
        // begins.
        IService.getService(IPublish.class).setProgressListener(started);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, local).setup().get();
        ExpandableListView list = importer.findViewById(R.id.media_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // flat positions: Movies, e.mp4, Camera, f.mp4
        list.performItemClick(null, 3, 0);
        // The cover path arrives with startPublish; the import screen must be finishing by then.
        TestServer.waitFor(() -> started.cover != null);
        assertTrue(started.cover.endsWith(".jpg") && importer.isFinishing());
        return a;
    }
}
