// Stand-in for the Aliyun short-video SDK: the compose renders nothing; it copies the project's
// first clip to the output path.
package com.aliyun.qupai.editor.impl;

import com.aliyun.qupai.editor.AliyunICompose;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AliyunComposeFactory {
    public static final int ERROR_COMPOSE = -1;

    public static AliyunICompose createAliyunCompose() {
        return new AliyunICompose() {
            @Override
            public void compose(final String configPath, final String outputPath,
                                final AliyunIComposeCallBack callback) {
                new Thread("aliyun-compose") {
                    @Override
                    public void run() {
                        try {
                            copy(source(configPath), new File(outputPath));
                        } catch (Exception e) {
                            callback.onComposeError(ERROR_COMPOSE);
                            return;
                        }
                        callback.onComposeCompleted();
                    }
                }.start();
            }
        };
    }

    private static File source(String configPath) throws Exception {
        byte[] bytes = read(new FileInputStream(configPath));
        JSONObject project = new JSONObject(new String(bytes, "UTF-8"));
        // Only clip 0 is read, and its whole file is copied unchanged: its startTime and endTime,
        // any later clips and the videoParam are all ignored, whereas the SDK encodes the trimmed
        // clips with those params.
        return new File(project.getJSONArray("clips").getJSONObject(0).getString("path"));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(File from, File to) throws Exception {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        copy(new FileInputStream(from), new FileOutputStream(to));
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
