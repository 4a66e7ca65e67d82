/*
 * Installs the app's downloaded update when a system download finishes, if its id matches the id
 * stored under "downloadId" in the "firsteye" preferences. It then clears that id and opens the
 * package installer on firsteye.apk in the public Downloads folder.
 */
package com.evterio.neimeng.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ApkInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            SharedPreferences sp = context.getSharedPreferences("firsteye", Context.MODE_PRIVATE);
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            long expectedId = sp.getLong("downloadId", 0L);
            // A stored 0 means no download is awaited, so every completion is ignored; a broadcast
            // without the extra reads as -1 and never matches.
            if (expectedId == 0L || completedId != expectedId) {
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d("ApkInstallReceiver", "" + intent.getData());
            i.setDataAndType(Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory() + "/" +
                            Environment.DIRECTORY_DOWNLOADS, "firsteye.apk")),
                    "application/vnd.android.package-archive");//访问内存卡中的安装包进行安装
            // The id is reset before the installer starts, so a repeated broadcast for the same
            // download finds 0 and does nothing.
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("downloadId", 0L);
            editor.commit();
            context.startActivity(i);
        }
    }
}
