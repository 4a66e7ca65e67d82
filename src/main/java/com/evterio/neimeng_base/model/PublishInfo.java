/*
 * A plain data holder passed to IPublish.startPublish. PublishActivity fills only the video name,
 * the local video path and the cover path, and leaves imgUrl and videoUrl null.
 */
package com.evterio.neimeng_base.model;

/**
 * One publish: the local cover image and video, the video's name, and the URLs the uploads got.
 */
public class PublishInfo {
    /**
     * Path of the local cover JPEG, which PublishActivity writes next to the composed video.
     */
    private String imgPath;
    private String videoLocalPath;
    /**
     * May be null, because ImportActivity passes no name.
     */
    private String videoName;
    private String imgUrl;
    private String videoUrl;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
