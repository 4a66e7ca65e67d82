/*
 * Mutable record for a media folder whose equality depends on dirName alone.
 */
package com.evterio.shortvideo.page.importer.media;

public class MediaDir {
    public String dirName;
    public String thumbnailUrl;
    public int id;
    public int fileCount;
    public int type;
    public int resId;
    public String VideoDirPath;

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj instanceof MediaDir) {
            final MediaDir md = (MediaDir) obj;
            // Only names are compared, so two dirs with the same dirName but a different id, type
            // or path count as equal.
            result = dirName.equals(md.dirName);
        }
        return result;
    }
}
