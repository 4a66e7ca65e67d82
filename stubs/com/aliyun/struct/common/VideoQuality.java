// Stand-in for the Aliyun short-video SDK: the output quality named in the video params.
package com.aliyun.struct.common;

public enum VideoQuality {
    SSD
}
