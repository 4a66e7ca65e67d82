package com.evterio.neimeng.ui.fragment.ugcUpload;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestMedia;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng_base.service.IService;
import com.evterio.neimeng_base.service.publish.IPublish;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tip upload, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UgcUploadActivityTest {
    private final TestMedia.Progress progress = new TestMedia.Progress();
    private BackendServer server;
    private int before;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Entry count at the start; the checks compare with it, so entries already on the server
        // do not matter.
        before = server.ugc().size();
        TestMedia.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The stored user id "u1" is expected back in the entry's otherParam.ugc_userId.
        SharedPreferencesHelper.getInstance(app, "firsteye").putString(Consts.USERID, "u1");
        IService.getService(IPublish.class).setProgressListener(progress);
    }

    @Test
    public void uploadSendsTitleAndPickedVideo() throws Exception {
        UgcUploadActivity activity = Robolectric.buildActivity(UgcUploadActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ugc_title)).setText("草原上的那达慕大会开幕了");
        activity.findViewById(R.id.pick_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(TestMedia.addVideo("DCIM/Camera/tip.mp4")));
        activity.findViewById(R.id.upload).performClick();
        TestServer.waitFor(() -> progress.complete);
        List<JSONObject> ugc = server.ugc();
        assertEquals(before + 1, ugc.size());
        JSONObject entry = ugc.get(ugc.size() - 1);
        // The title is cut to the first 10 characters of the 12 typed, while content keeps all 12.
        assertEquals("草原上的那达慕大会开", entry.getString("title"));
        assertEquals("草原上的那达慕大会开幕了", entry.getString("content"));
        assertTrue(entry.getJSONArray("images").getJSONObject(0).getString("src").matches("http.*\\.jpg"));
        assertTrue(entry.getJSONArray("videos").getJSONObject(0).getString("src").matches("http.*\\.mp4"));
        assertEquals("u1", entry.getJSONObject("otherParam").getString("ugc_userId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadWithoutVideoSendsNothing() throws Exception {
        UgcUploadActivity activity = Robolectric.buildActivity(UgcUploadActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ugc_title)).setText("标题");
        activity.findViewById(R.id.upload).performClick();
        // Nothing signals that no upload started, so the test waits 500 ms and drains the main
        // looper before checking.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(IService.getService(IPublish.class).isPublishing());
        assertFalse(activity.isFinishing());
        assertEquals(before, server.ugc().size());
    }
}
