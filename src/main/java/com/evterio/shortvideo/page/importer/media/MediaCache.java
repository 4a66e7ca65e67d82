/*
 * Plain holder pairing a media directory with a list of media items; nothing ties the list to the
 * directory.
 */
package com.evterio.shortvideo.page.importer.media;

import java.util.List;

public class MediaCache {
    public MediaDir dir;
    public List<MediaInfo> list;
}
