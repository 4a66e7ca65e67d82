package com.evterio.shortvideo.page.recorder.util;

import android.content.Context;

import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.struct.common.AliyunDisplayMode;
import com.aliyun.struct.common.AliyunVideoParam;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;

public class AliyunUtils {
    /**
     * 生成工程文件
     */
    public static String generateProjectJson(final Context context,
                                             final String srcPath,
                                             final long duration,
                                             int frameRate,
                                             int bitrate,
                                             int outputWidth,
                                             int outputHeight) {
        // The frameRate argument is used as the GOP; the output frame rate stays at 30 whatever is
        // passed. Letterbox scaling keeps the source aspect inside outputWidth by outputHeight.
        AliyunVideoParam mVideoParam = new AliyunVideoParam.Builder()
                .gop(frameRate)
                .bitrate(bitrate)
                .frameRate(30)
                .videoQuality(VideoQuality.SSD)
                .scaleMode(ScaleMode.LB)
                .outputWidth(outputWidth)
                .outputHeight(outputHeight)
                .build();
        AliyunIImport mImport = AliyunImportCreator.getImportInstance(context);
        mImport.setVideoParam(mVideoParam);
        mImport.addVideo(srcPath, 0, duration, 0, AliyunDisplayMode.DEFAULT);
        String projectJsonPath = mImport.generateProjectConfigure();
        return projectJsonPath;
    }
}
