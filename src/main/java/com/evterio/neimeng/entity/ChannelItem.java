package com.evterio.neimeng.entity;

/**
 * One channel tab of the home page: its name and id, the H5 list page (url), the source, whether
 * it is a default tab, and the edit mode ("change" or "nochange").
 */
public class ChannelItem {
    private String name;
    private String id;
    private String url;
    private String source;
    private String mode;
    private boolean isDefault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
