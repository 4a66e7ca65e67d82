// Stand-in for the Aliyun short-video SDK: how an imported clip is shown.
package com.aliyun.struct.common;

public enum AliyunDisplayMode {
    DEFAULT
}
