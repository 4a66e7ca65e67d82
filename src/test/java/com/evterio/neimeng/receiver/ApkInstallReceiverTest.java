/*
 * Checks that a download-complete broadcast starts the package installer only when its download id
 * equals the "downloadId" stored in the "firsteye" preferences, and that a match resets the stored
 * id to 0. sendComplete broadcasts the event, drains the main looper so the receiver runs, and
 * returns the next activity the application started, or null if none was started.
 */
package com.evterio.neimeng.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallReceiverTest {
    /**
     * The Robolectric application; broadcasts, preferences and started activities all go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent sendComplete(long id) {
        // The id extra is what the receiver compares with the stored "downloadId".
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app.sendBroadcast(done);
        // Broadcast delivery runs on the main looper, so it must be drained before the started
        // activity is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void matchingDownloadStartsInstallerAndClearsId() {
        // Proves a receiver is registered for the action, so a null result in the other test
        // cannot come from a missing registration.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE), 0).size() > 0);
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sp = app.getSharedPreferences("firsteye", 0);
        // commit writes synchronously, so the id is stored before the broadcast is sent.
        sp.edit().putLong("downloadId", 42L).commit();
        Intent started = sendComplete(42L);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The installer is pointed at a file named firsteye.apk.
        assertTrue(started.getData().getPath().endsWith("/firsteye.apk"));
        // The default -1 tells a removed key apart from a stored 0, so this shows the receiver
        // writes 0 rather than removing the key.
        assertEquals(0L, sp.getLong("downloadId", -1L));
    }

    @Test
    public void otherOrMissingIdStartsNothing() {
        // No id is stored at this point, so 42 has nothing to match.
        assertNull(sendComplete(42L));
        app.getSharedPreferences("firsteye", 0).edit().putLong("downloadId", 7L).commit();
        // 42 differs from the stored 7, so again no activity starts.
        assertNull(sendComplete(42L));
        // An unmatched broadcast leaves the stored id untouched.
        assertEquals(7L, app.getSharedPreferences("firsteye", 0).getLong("downloadId", 0L));
    }
}
