// Stand-in for the Aliyun short-video SDK: the import writes the params and the clips as JSON into
// a project file under the app's files dir.
package com.aliyun.qupai.import_core;

import android.content.Context;

import com.aliyun.struct.common.AliyunDisplayMode;
import com.aliyun.struct.common.AliyunVideoParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AliyunImportCreator {

    public static AliyunIImport getImportInstance(Context context) {
        return new Import(new File(context.getFilesDir(), "aliyun_projects"));
    }

    private static class Import implements AliyunIImport {
        private final File dir;
        private final JSONArray clips = new JSONArray();
        private AliyunVideoParam param;

        Import(File dir) {
            this.dir = dir;
        }

        @Override
        public void setVideoParam(AliyunVideoParam param) {
            this.param = param;
        }

        @Override
        public void addVideo(String path, long startTime, long endTime, long overlapDuration, AliyunDisplayMode mode) {
            try {
                clips.put(new JSONObject().put("path", path).put("startTime", startTime)
                        .put("endTime", endTime).put("overlapDuration", overlapDuration)
                        .put("displayMode", mode.name()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public String generateProjectConfigure() {
            try {
                JSONObject project = new JSONObject().put("clips", clips);
                if (param != null) {
                    project.put("videoParam", new JSONObject().put("gop", param.gop)
                            .put("bitrate", param.bitrate).put("frameRate", param.frameRate)
                            .put("videoQuality", String.valueOf(param.videoQuality))
                            .put("scaleMode", String.valueOf(param.scaleMode))
                            .put("outputWidth", param.outputWidth).put("outputHeight", param.outputHeight));
                }
                dir.mkdirs();
                File file = File.createTempFile("project", ".json", dir);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(project.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                return file.getAbsolutePath();
            } catch (JSONException | IOException e) {
                return null;
            }
        }
    }
}
