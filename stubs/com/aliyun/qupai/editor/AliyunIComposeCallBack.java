// Stand-in for the Aliyun short-video SDK: what the compose reports, on its worker thread.
package com.aliyun.qupai.editor;

public interface AliyunIComposeCallBack {
    void onComposeError(int errorCode);

    void onComposeCompleted();
}
