/*
 * Mutable record describing one media file, such as its path, type, duration and times.
 */
package com.evterio.shortvideo.page.importer.media;

public class MediaInfo {
    public int id;
    public String filePath;
    public String title;
    public int type;
    public String mimeType;
    public int duration;
    public boolean isSquare;
    public long startTime;
    public long addTime;
    public String thumbnailPath;

    public MediaInfo() {

    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj instanceof MediaInfo) {
            final MediaInfo md = (MediaInfo) obj;
            // Only id decides equality, so two items with id 5 are equal even if their filePath or
            // title differ.
            result = id == md.id;
        }
        return result;
    }
}
