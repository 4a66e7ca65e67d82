/*
 * Runs one publish: startPublish resets the state and starts two uploads through
 * ApiUtils.uploadFile, an image and a video, which share httpListener and the CANCEL_SIGN tag.
 * Each successful upload stores its returned URL in currentPublishInfo and sets one completion
 * flag. publishUGC sends the post through ApiUtils.uploadUGC only after both flags are set.
 * Progress goes to a weakly held ProgressListener. Every failure, and a finished post, ends in
 * cancelPublish, which cancels tagged requests, drops the listener and resets all publish state.
 */
package com.evterio.neimeng.core.publish;

import android.util.Log;

import com.evterio.neimeng.network.CallServer;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.utls.ToastUtils;
import com.evterio.neimeng_base.RippleApi;
import com.evterio.neimeng_base.model.PublishInfo;
import com.evterio.neimeng_base.service.publish.IPublish;
import com.evterio.neimeng_base.service.publish.ProgressListener;
import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.rest.Response;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PublishImpl implements IPublish {
    public static final String CANCEL_SIGN = "publish_sign";
    /**
     * Held weakly, so the shared publisher does not keep the listener reachable; once it is
     * collected, updates are skipped.
     */
    private WeakReference<ProgressListener> listener;
    private PublishInfo currentPublishInfo;
    private boolean imgUploadComplete = false;
    private boolean videoUploadComplete = false;
    private boolean isPublishing = false;

    private static PublishImpl publish;

    /**
     * The holder class is initialized, and INSTANCE created, on the first getInstance call.
     */
    private static class PublishImplHolder {
        public static final PublishImpl INSTANCE = new PublishImpl();
    }

    public static PublishImpl getInstance() {
        return PublishImplHolder.INSTANCE;
    }

    @Override
    public void startPublish(PublishInfo publishInfo) {
        currentPublishInfo = publishInfo;
        // The flags are reset before the uploads start, so completion flags left from an earlier
        // publish cannot trigger publishUGC.
        imgUploadComplete = false;
        videoUploadComplete = false;
        isPublishing = true;
        // If a file is missing, httpListener.onFailed runs right here and cancelPublish clears the
        // state before the next line.
        uploadImage(publishInfo.getImgPath());
        uploadVideo(publishInfo.getVideoLocalPath());
        // The video upload's onStart also calls startProgress, so the listener may get 0 and
        // startPublish more than once.
        startProgress();
    }

    private boolean isListenerNotNull(WeakReference<ProgressListener> listener) {
        // Checks both the reference, which cancelPublish sets to null, and its referent, which can
        // be collected.
        return listener != null && listener.get() != null;
    }

    private void uploadVideo(String videoLocalPath) {
        ApiUtils.uploadFile(videoLocalPath, httpListener, true, CANCEL_SIGN, new
                OnUploadListener() {
                    @Override
                    public void onStart(int what) {
                        startProgress();
                    }

                    @Override
                    public void onCancel(int what) {
                        cancelPublish();
                    }

                    @Override
                    public void onProgress(int what, int progress) {
                        if (isListenerNotNull(listener)) {
                            // Upload progress is capped at 95; it becomes 97 when the upload
                            // finishes and 100 only after the server accepts the post, so 99 shows
                            // as 95.
                            if (progress >= 95) {
                                progress = 95;
                            }
                            listener.get().updateProgress(progress);
                        }
                    }

                    @Override
                    public void onFinish(int what) {
                        if (isListenerNotNull(listener)) {
                            listener.get().updateProgress(97);
                        }
                    }

                    @Override
                    public void onError(int what, Exception exception) {
                        // A video upload error or cancel ends the whole publish, including the
                        // image upload.
                        cancelPublish();
                    }
                });
    }

    private void startProgress() {
        if (isListenerNotNull(listener)) {
            listener.get().updateProgress(0);
            // Requires currentPublishInfo to be set, because its image path is sent to the
            // listener.
            listener.get().startPublish(currentPublishInfo.getImgPath());
        }
    }


    private void publishUGC() {
        // Called after each upload succeeds; the first call returns without sending, and the
        // second sends the post.
        if (imgUploadComplete && videoUploadComplete) {
            //发布
            ApiUtils.uploadUGC(currentPublishInfo, true, CANCEL_SIGN, new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.get().toString());
                        int status = jsonObject.getInt("status");
                        // Only status 0 counts as accepted; any other status, or an unparsable
                        // body, takes the failure path.
                        if (status == 0) {
                            ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "文章稍后可见");
                            if (isListenerNotNull(listener)) {
                                listener.get().updateProgress(100);
                                listener.get().complete();
                            }
                            // cancelPublish calls complete() again and then resets all publish
                            // state, with or without a listener.
                            cancelPublish();
                        } else {
                            ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "素材上传失败");
                            cancelPublish();
                        }
                    } catch (Exception e) {
                        ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "素材上传失败");
                        cancelPublish();
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int
                        responseCode, long networkMillis) {
                    ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "素材上传失败");
                    cancelPublish();
                    Log.e(PublishImpl.class.getSimpleName(), "what=" + what + ", url=" + url +
                            ", tag=" + tag + ", exception=" + exception + ", responseCode=" +
                            responseCode + ", networkMillis" + networkMillis);
                    exception.printStackTrace();
                }

            });
        }
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onSucceed(int what, Response response) {
            try {
                JSONObject jsonObject = new JSONObject(response.get().toString());
                // An upload counts only when message is exactly "upload success"; a url ending in
                // "mp4" or "flv" in any case, such as "a.MP4", is stored as the video URL, and any
                // other url as the image URL.
                if (jsonObject.getString("message").equals("upload success")) {
                    String url = jsonObject.getString("url");
                    if (url.toLowerCase().endsWith("mp4") || url.toLowerCase().endsWith("flv")) {
                        currentPublishInfo.setVideoUrl(url);
                        imgUploadComplete = true;
                    } else {
                        currentPublishInfo.setImgUrl(url);
                        videoUploadComplete = true;
                    }
                    publishUGC();
                } else {
                    ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "素材上传失败");
                    cancelPublish();
                }
            } catch (Exception e) {
                ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "素材上传失败");
                cancelPublish();
            }

        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int
                responseCode, long networkMillis) {
            // Also reached synchronously from uploadFile when a file is missing, where the
            // exception is a FileNotFoundException.
            cancelPublish();
            ToastUtils.ShowCenterToast(RippleApi.getInstance().context, "素材上传失败");
            Log.e(PublishImpl.class.getSimpleName(), "what=" + what + ", url=" + url +
                    ", tag=" + tag + ", exception=" + exception + ", responseCode=" +
                    responseCode + ", networkMillis" + networkMillis);
            exception.printStackTrace();
        }
    };


    private void uploadImage(String imgPath) {
        // No upload listener is passed, so the listener's progress comes from the video upload
        // only.
        ApiUtils.uploadFile(imgPath, httpListener, true, CANCEL_SIGN, null);
    }


    @Override
    public boolean isPublishing() {
        return isPublishing;
    }

    @Override
    public void cancelPublish() {
        if (isListenerNotNull(listener)) {
            // complete() is called before the listener is dropped, so the UI learns that the
            // publish ended.
            listener.get().complete();
        }
        // Cancels every request tagged CANCEL_SIGN, which covers both uploads and the post.
        CallServer.getRequestInstance().cancelBySign(CANCEL_SIGN);
        // With the listener cleared, setProgressListener must be called again before the next
        // publish to get updates.
        listener = null;
        currentPublishInfo = null;
        imgUploadComplete = false;
        videoUploadComplete = false;
        isPublishing = false;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        // Each call replaces the previous weak reference.
        this.listener = new WeakReference<>(listener);
    }
}
