/*
 * Enum singleton that creates one AliyunICompose when INSTANCE is initialized, and getInstance
 * returns that same object on every call.
 */
package com.evterio.shortvideo.page.editor.publish;

import com.aliyun.qupai.editor.AliyunICompose;
import com.aliyun.qupai.editor.impl.AliyunComposeFactory;

public enum ComposeFactory {
    INSTANCE;

    private AliyunICompose mInstance;

    ComposeFactory() {
        mInstance = AliyunComposeFactory.createAliyunCompose();
    }

    public AliyunICompose getInstance() {
        return mInstance;
    }
}
