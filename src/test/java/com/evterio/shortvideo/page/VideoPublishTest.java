package com.evterio.shortvideo.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.TestMedia;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng_base.model.PublishInfo;
import com.evterio.neimeng_base.service.IService;
import com.evterio.neimeng_base.service.publish.IPublish;
import com.evterio.shortvideo.page.recorder.CameraActivity;
import com.evterio.shortvideo.utils.PathUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Short-video shoot, and PublishImpl's upload, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishTest {
    private final TestMedia.Progress progress = new TestMedia.Progress();
    /**
     * One IPublish for the whole class; tests swap its progress listener, and setUp puts the
     * shared one back.
     */
    private final IPublish publish = IService.getService(IPublish.class);
    private BackendServer server;
    private int before;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        before = server.ugc().size();
        TestMedia.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SharedPreferencesHelper.getInstance(app, "firsteye").putString(Consts.USERID, "u1");
        publish.setProgressListener(progress);
    }

    /** The activity that answers the action ShortVideoFragment fires, started by it. */
    private static <T extends Activity> T start(String action, Class<T> type) {
        // The action is the package name plus the suffix, e.g. ".camera"; buildActivity starts the
        // given class whatever the intent says, so only this resolve check catches a wrong intent
        // filter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getPackageName() + action);
        assertEquals(type.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the publish to end; checks the UGC entry holds both uploaded files, the video's bytes. */
    private void published(File source) throws Exception {
        TestServer.waitFor(() -> progress.complete);
        List<JSONObject> ugc = server.ugc();
        assertEquals(before + 1, ugc.size());
        JSONObject entry = ugc.get(ugc.size() - 1);
        String video = entry.getJSONArray("videos").getJSONObject(0).getString("src");
        assertTrue(entry.getJSONArray("images").getJSONObject(0).getString("src").endsWith(".jpg"));
        try (InputStream in = new URL(video).openStream()) {
            // The buffer holds the source's length, and one read must fill it; for the 4-byte clip
            // written in cameraClipIsMovedAndPublished that is 4 bytes.
            byte[] sent = new byte[(int) source.length()];
            assertEquals(sent.length, in.read(sent));
            assertArrayEquals(Files.readAllBytes(source.toPath()), sent);
        }
        // The last value reported to the listener must be 100.
        assertEquals(100, (int) progress.values.get(progress.values.size() - 1));
        assertFalse(publish.isPublishing());
    }

    @Test
    public void cameraClipIsMovedAndPublished() throws Exception {
        CameraActivity activity = start(".camera", CameraActivity.class);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // the camera app writes the clip where EXTRA_OUTPUT points: external/FootBall/temp/VID_*.mp4
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        assertEquals(PathUtils.RecordVideoPath, shot.getParent());
        Files.write(shot.toPath(), "shot".getBytes("UTF-8"));
        // The result Intent carries no data, so the activity has to find the clip through the
        // output path it chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        File moved = new File(PathUtils.SystemDCIM, shot.getName());
        assertTrue(moved.exists());
        // Moved, not copied: the temp file must be gone.
        assertFalse(shot.exists());
        published(moved);
    }

    @Test
    public void publishWithoutAProgressListenerEnds() throws Exception {
        // With no listener there is no complete flag to wait on, so the test waits for the new
        // entry instead and then checks that publishing has ended.
        publish.setProgressListener(null);
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.jpg");
        Files.write(cover.toPath(), "jpg".getBytes("UTF-8"));
        TestMedia.addVideo("Movies/g.mp4");
        PublishInfo info = new PublishInfo();
        info.setImgPath(cover.getPath());
        info.setVideoLocalPath(new File(Environment.getExternalStorageDirectory(), "Movies/g.mp4").getPath());
        publish.startPublish(info);
        TestServer.waitFor(() -> server.ugc().size() == before + 1);
        TestServer.settle();
        assertFalse(publish.isPublishing());
    }

    @Test
    public void failedUploadCancelsThePublish() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        TestMedia.addVideo("Movies/d.mp4");
        // the cover "file" is a folder, so its upload fails; or it is missing
        for (String cover : new String[]{cache.getPath(), new File(cache, "none.jpg").getPath()}) {
            // A fresh listener for each round, so each wait sees only that round's completion,
            // which must come on failure too.
            final TestMedia.Progress p = new TestMedia.Progress();
            publish.setProgressListener(p);
            PublishInfo info = new PublishInfo();
            info.setImgPath(cover);
            info.setVideoLocalPath(new File(Environment.getExternalStorageDirectory(), "Movies/d.mp4").getPath());
            publish.startPublish(info);
            TestServer.waitFor(() -> p.complete);
            assertFalse(publish.isPublishing());
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(before, server.ugc().size());
    }
}
