/*
 * Holds one short video. Its id, title and URL fields are set only by the constructor; only the
 * two counts change afterwards, through setters. Every field is a String, so Java serialization
 * can write the whole object.
 */
package com.evterio.neimeng.ui.fragment.shortvideo.bean;

import java.io.Serializable;

/**
 * One short video of the list: cover, video and publisher's avatar URLs, with its play and like
 * counts as text ("0" until the counts are fetched).
 */
public class ShortVideoInfo implements Serializable {
    private String id;
    private String title;
    private String picUrl;
    private String videoUrl;
    private String publishName;
    private String publishUrl;
    /**
     * Both counts start as "0", so a new item shows zero until setHotNum or setLikeNum replaces
     * it.
     */
    private String hotNum = "0";
    private String likeNum = "0";

    /**
     * The constructor leaves the counts at their "0" defaults.
     */
    public ShortVideoInfo(String id, String title, String picUrl, String videoUrl, String publishName, String publishUrl) {
        this.id = id;
        this.title = title;
        this.picUrl = picUrl;
        this.videoUrl = videoUrl;
        this.publishName = publishName;
        this.publishUrl = publishUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPublishName() {
        return publishName;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public String getHotNum() {
        return hotNum;
    }

    public void setHotNum(String hotNum) {
        this.hotNum = hotNum;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }
}
