/*
 * Records a clip with the system camera app into a file this class names, then passes the kept
 * clip to the inherited publish. The capture starts only from onPermissionsGranted, and
 * onActivityResult reads the file that step chose, so the two callbacks share mRecordFile.
 */
package com.evterio.shortvideo.page.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.evterio.neimeng.R;
import com.evterio.shortvideo.page.editor.publish.PublishActivity;
import com.evterio.shortvideo.utils.PathUtils;

import java.io.File;

/**
 * 拍摄：用系统相机录到 PathUtils.RecordVideoPath，移到相册目录后发布
 */
public class CameraActivity extends PublishActivity {
    private static final int REQUEST_VIDEO = 1;
    private File mRecordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        requestPermission(PERMISSIONS);
    }

    @Override
    protected void onPermissionsGranted() {
        PathUtils.checkFiles();
        // The millisecond stamp gives each take its own name, e.g. VID_1500000000000.mp4.
        mRecordFile = new File(PathUtils.RecordVideoPath, "VID_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera app gets a FileProvider content uri rather than a file path, and the write
        // grant below lets it fill that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mRecordFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one reporting success without writing the file, closes the
        // screen instead of publishing.
        if (resultCode != RESULT_OK || !mRecordFile.exists()) {
            finish();
            return;
        }
        PathUtils.moveFile(mRecordFile.getPath(), PathUtils.SystemDCIM);
        publish(PathUtils.SystemDCIM + mRecordFile.getName(), null);
    }
}
