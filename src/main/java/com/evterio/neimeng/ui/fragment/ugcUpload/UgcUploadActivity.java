/*
 * Upload screen built on PublishActivity: the user enters a title, picks one local video and
 * uploads it through the inherited publish. Storage permissions are requested as the screen is
 * created. The system picker returns a content URI, which is resolved through MediaStore to a file
 * path, stored in videoPath and shown on the pick button. Upload is refused with a toast until a
 * pick has set videoPath.
 */
package com.evterio.neimeng.ui.fragment.ugcUpload;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterio.neimeng.R;
import com.evterio.neimeng.utls.ToastUtils;
import com.evterio.shortvideo.page.editor.publish.PublishActivity;

/**
 * 报料上传：填标题、选一个本地视频，和短视频一样发布
 */
public class UgcUploadActivity extends PublishActivity implements View.OnClickListener {
    /**
     * Request code sent with the pick intent.
     */
    private static final int REQUEST_PICK = 1;
    private EditText mTitle;
    private TextView mVideo;
    /**
     * File path from MediaStore's DATA column; it stays null until a pick succeeds.
     */
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_upload);
        mTitle = (EditText) findViewById(R.id.ugc_title);
        mVideo = (TextView) findViewById(R.id.pick_video);
        mVideo.setOnClickListener(this);
        findViewById(R.id.upload).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The inherited requestPermission asks for read and write storage at creation, before any
        // pick.
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pick_video:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                startActivityForResult(intent, REQUEST_PICK);
                break;
            case R.id.upload:
                if (videoPath == null) {
                    ToastUtils.show("请先选择视频");
                    break;
                }
                // The title is trimmed; an empty title is still passed to publish.
                publish(videoPath, mTitle.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results return early and keep any earlier pick.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Only the DATA column is projected, so column 0 of the cursor is the file path.
        Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            // With no row, videoPath and the label stay unchanged.
            if (cursor.moveToFirst()) {
                videoPath = cursor.getString(0);
                mVideo.setText(videoPath);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }
}
