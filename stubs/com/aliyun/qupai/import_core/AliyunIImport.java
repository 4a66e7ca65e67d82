// Stand-in for the Aliyun short-video SDK: collects the video params and the clips of a project.
package com.aliyun.qupai.import_core;

import com.aliyun.struct.common.AliyunDisplayMode;
import com.aliyun.struct.common.AliyunVideoParam;

public interface AliyunIImport {
    void setVideoParam(AliyunVideoParam param);

    /** Adds the part of the clip at path from startTime to endTime (ms). */
    void addVideo(String path, long startTime, long endTime, long overlapDuration, AliyunDisplayMode mode);

    /** Writes the project file and returns its path, or null when it cannot be written. */
    String generateProjectConfigure();
}
