/*
 * Holds one comment for display, filled in through setters with no checks or logic. Every field
 * starts null. Getters exist only for the author's avatar and name, the time and the text, so
 * those are the values read back out.
 */
package com.evterio.neimeng.ui.fragment.shortvideo.bean;

import java.util.ArrayList;

/**
 * One comment as the comment list shows it: the author (id, name, avatar), the text and time, what
 * it answers, its like count, images and type.
 */
public class CommentDetail {
    /**
     * The doComment fields describe the comment's author.
     */
    private String doCommentHead;
    private String doCommentId;
    private String doCommentName;
    private String commentTime;
    private String comment;
    private String commentId;
    /**
     * The beComment fields name the comment this one answers, as BeComment does for a reply.
     */
    private String beCommentId;
    private String beCommentName;
    private String pid;
    private String sid;
    /**
     * Like count is kept as text, as in ShortVideoInfo.
     */
    private String likeNum;
    /**
     * The setter stores the given list itself, so later changes to that list show through here.
     */
    private ArrayList<String> mPiclist;
    private String type;

    public String getDoCommentHead() {
        return doCommentHead;
    }

    public void setDoCommentHead(String doCommentHead) {
        this.doCommentHead = doCommentHead;
    }

    public void setDoCommentId(String doCommentId) {
        this.doCommentId = doCommentId;
    }

    public String getDoCommentName() {
        return doCommentName;
    }

    public void setDoCommentName(String doCommentName) {
        this.doCommentName = doCommentName;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setBeCommentId(String beCommentId) {
        this.beCommentId = beCommentId;
    }

    public void setBeCommentName(String beCommentName) {
        this.beCommentName = beCommentName;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public void setmPiclist(ArrayList<String> mPiclist) {
        this.mPiclist = mPiclist;
    }

    public void setType(String type) {
        this.type = type;
    }
}
