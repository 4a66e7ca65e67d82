package com.evterio.neimeng.ui.fragment.shortvideo.bean;

/**
 * The comment a reply answers: the content it belongs to (pid) and the answered comment's id and
 * author name.
 */
public class BeComment {
    private String pid;
    private String beCommentedId;
    private String beCommentedName;

    public BeComment(String pid, String beCommentedId, String beCommentedName) {
        this.pid = pid;
        this.beCommentedId = beCommentedId;
        this.beCommentedName = beCommentedName;
    }

    public String getPid() {
        return pid;
    }

    public String getBeCommentedId() {
        return beCommentedId;
    }

    public String getBeCommentedName() {
        return beCommentedName;
    }
}
