// Stand-in for the Aliyun short-video SDK: composes a project file into a video file.
package com.aliyun.qupai.editor;

public interface AliyunICompose {
    /**
     * Composes the project at configPath into outputPath on a worker thread, then reports through
     * callback on that thread.
     */
    void compose(String configPath, String outputPath, AliyunIComposeCallBack callback);
}
