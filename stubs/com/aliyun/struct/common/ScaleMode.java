// Stand-in for the Aliyun short-video SDK: how a clip is scaled into the output size (LB: letterbox).
package com.aliyun.struct.common;

public enum ScaleMode {
    LB
}
