/*
 * Serves test videos through a MediaStore content provider: install resets the list, mounts
 * external storage at the parent of PathUtils.ROOT_PATH and registers the provider, addVideo
 * writes a file and adds its row, and query builds rows from that list. The nested Progress keeps
 * what a ProgressListener is told so tests can assert on it.
 */
package com.evterio.neimeng;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evterio.neimeng_base.service.publish.ProgressListener;
import com.evterio.shortvideo.utils.PathUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media for publish tests: a mounted external storage at the root PathUtils took, and
 * a MediaStore provider that lists the videos added here (the media scanner needs one too).
 */
public class TestMedia extends ContentProvider {
    /**
     * Shared by every provider instance and test; row order is the order videos were added, and
     * element 0 is the id.
     */
    private static final List<Object[]> videos = new ArrayList<>();
    /**
     * Gives each column's index in a stored row, so this order must match the array built in
     * addVideo.
     */
    private static final List<String> COLUMNS = Arrays.asList(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED);

    public static void install() {
        // Clears rows left by an earlier test, since the list is static.
        videos.clear();
        ShadowEnvironment.setExternalStorageDirectory(new File(PathUtils.ROOT_PATH).getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
    }

    /** Writes a small file standing for a video under external storage and lists it; returns its uri. */
    public static Uri addVideo(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("video " + path).getBytes("UTF-8"));
        // Ids start at 1: the first video added gets 1, the second 2. Duration is a fixed 15000
        // and the date is in seconds.
        videos.add(new Object[]{videos.size() + 1, file.getPath(), file.getName(), "video/mp4", 15000, file.lastModified() / 1000});
        // Uses the same size as the id just stored, so the uri points at the new row.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the caller's projection, which may name only columns listed in COLUMNS.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] v : videos) {
            // A numeric last segment selects one row by id, e.g. .../media/2 gives the second
            // video added; any other uri lists all videos.
            if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals(String.valueOf(v[0]))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = v[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Records what a publish reports. */
    public static class Progress implements ProgressListener {
        public final List<Integer> values = new ArrayList<>();
        public String cover;
        public boolean complete;

        @Override
        public void startPublish(String img) {
            cover = img;
        }

        @Override
        public void updateProgress(int progress) {
            values.add(progress);
        }

        @Override
        public void complete() {
            complete = true;
        }
    }
}
