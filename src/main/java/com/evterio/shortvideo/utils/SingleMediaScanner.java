/*
 * Asks the system media scanner to index one file. The constructor connects,
 * onMediaScannerConnected scans the file as video/mp4, and onScanCompleted notifies the optional
 * listener and then disconnects.
 */
package com.evterio.shortvideo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

 
    private ScannerCompleteListener listener;
    /**
     * Must be set before the scan completes, or the result is not reported to anyone.
     */
    public void setListener(ScannerCompleteListener listener) {
        this.listener = listener;
    }
    private MediaScannerConnection mMs;
    private File mFile;

    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        // Connecting is asynchronous, and the scan starts only when onMediaScannerConnected is
        // called back.
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {

        // The MIME type is always video/mp4, whatever the file actually holds.
        mMs.scanFile(mFile.getAbsolutePath(), "video/mp4");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        if(listener!=null){
            listener.onComplete(path,uri);
        }
        // Disconnects after the listener returns, so each instance scans its file once.
        mMs.disconnect();
        Log.i("TAG", "Finished scanning " + path);
    }


    /**
     * Lets the caller disconnect before onScanCompleted has done so.
     */
    public void disConnect(){
        mMs.disconnect();
    }

    public interface ScannerCompleteListener {
        void onComplete(String path, Uri uri);
    }
}
