/*
 * Base activity for pages that publish a video: subclasses call requestPermission, do their work
 * in onPermissionsGranted, and call publish with a source file. publish builds a project
 * description and composes it into a new MP4 under PathUtils.FinalVideoPath. On success, back on
 * the UI thread, it scans the file, writes a cover JPEG beside it, hands both to the IPublish
 * service and closes the page. A denied permission closes the page with a toast; a compose error
 * only shows a toast and keeps the page open.
 */
package com.evterio.shortvideo.page.editor.publish;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.evterio.neimeng.utls.ToastUtils;
import com.evterio.neimeng_base.model.PublishInfo;
import com.evterio.neimeng_base.service.IService;
import com.evterio.neimeng_base.service.publish.IPublish;
import com.evterio.shortvideo.page.recorder.AliyunUtils;
import com.evterio.shortvideo.utils.PathUtils;
import com.evterio.shortvideo.utils.SingleMediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频发布页基类：申请权限；合成视频、扫描、取封面后交给 IPublish 上传，然后关闭页面
 */
public class PublishActivity extends Activity {
    private static final int PERMISSION_CODES = 1001;
    /** 与短视频页申请的权限相同 */
    protected static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 申请尚未授予的权限，都有了再调 onPermissionsGranted */
    protected void requestPermission(String... permissions) {
        List<String> p = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                p.add(permission);
            }
        }
        // When everything is already granted, onPermissionsGranted runs at once, inside this call.
        if (p.size() > 0) {
            ActivityCompat.requestPermissions(this, p.toArray(new String[p.size()]), PERMISSION_CODES);
        } else {
            onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // One denial among several is enough to close the page; an empty result array skips the
        // loop and counts as granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                ToastUtils.show("请给予相应的权限");
                finish();
                return;
            }
        }
        onPermissionsGranted();
    }

    /**
     * Empty hook for subclasses; ImportActivity loads its list here.
     */
    protected void onPermissionsGranted() {
    }

    /** 把 videoPath 合成到 PathUtils.FinalVideoPath，再发布（name 为空时用默认标题） */
    protected void publish(String videoPath, final String name) {
        PathUtils.checkFiles();
        String project = AliyunUtils.generateProjectJson(this, videoPath, duration(videoPath), 25, 2000, 720, 1280);
        // A millisecond timestamp names the file, so each publish gets a new output such as
        // .../123.mp4.
        final String output = PathUtils.FinalVideoPath + File.separator + System.currentTimeMillis() + ".mp4";
        ComposeFactory.INSTANCE.getInstance().compose(project, output, new AliyunIComposeCallBack() {
            @Override
            public void onComposeError(int errorCode) {
                // Both callbacks post their work with runOnUiThread, so the toasts, the media scan
                // and finish run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("视频合成失败");
                    }
                });
            }

            @Override
            public void onComposeCompleted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SingleMediaScanner(getApplicationContext(), new File(output));
                        PublishInfo info = new PublishInfo();
                        info.setVideoName(name);
                        info.setVideoLocalPath(output);
                        info.setImgPath(cover(output));
                        // finish follows startPublish directly, and the page takes no further part
                        // in the upload.
                        IService.getService(IPublish.class).startPublish(info);
                        finish();
                    }
                });
            }
        });
    }

    /** 视频时长（毫秒），读不出时为 0 */
    private static long duration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A missing duration makes parseLong throw on null, and the catch turns that into 0.
            return Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 取视频一帧存为同名 jpg 作封面；取不到帧时存一张空白图 */
    private static String cover(String videoPath) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception e) {
        }
        // Without a frame, the cover is a new 320×180 RGB_565 bitmap.
        if (frame == null) {
            frame = Bitmap.createBitmap(320, 180, Bitmap.Config.RGB_565);
        }
        // The cover path is the video path with .mp4 replaced by .jpg, so .../123.mp4 gives
        // .../123.jpg; a failed write still returns this path.
        String path = videoPath.replace(".mp4", ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(path);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
        }
        return path;
    }
}
