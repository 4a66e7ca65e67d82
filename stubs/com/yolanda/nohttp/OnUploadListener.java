// Stand-in for the NoHttp library: progress of a file upload, called on the main thread.
package com.yolanda.nohttp;

public interface OnUploadListener {

    void onStart(int what);

    void onCancel(int what);

    /** progress: 0 to 100. */
    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
