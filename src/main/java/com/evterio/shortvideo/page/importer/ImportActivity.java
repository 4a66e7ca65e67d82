/*
 * Lists the device's videos grouped by folder in an expandable list and publishes the one the user
 * taps. Once permissions are granted, loadMedia reads MediaStore into one MediaCache per folder.
 * onPermissionsGranted then turns that into the row maps SimpleExpandableListAdapter expects and
 * expands every group. onChildClick looks the tapped video up in the same mCaches list by group
 * and child position.
 */
package com.evterio.shortvideo.page.importer;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.evterio.neimeng.R;
import com.evterio.shortvideo.page.editor.publish.PublishActivity;
import com.evterio.shortvideo.page.importer.media.MediaCache;
import com.evterio.shortvideo.page.importer.media.MediaDir;
import com.evterio.shortvideo.page.importer.media.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地视频：按文件夹列出设备里的视频，选中一个即发布
 */
public class ImportActivity extends PublishActivity implements ExpandableListView.OnChildClickListener {
    private ExpandableListView mListView;
    /**
     * Starts empty and is replaced in onPermissionsGranted; its order must match the adapter's
     * groups because onChildClick indexes it directly.
     */
    private List<MediaCache> mCaches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        mListView = (ExpandableListView) findViewById(R.id.media_list);
        // The empty view shows while the list has no adapter or no rows, including before
        // permissions are granted.
        mListView.setEmptyView(findViewById(R.id.empty));
        mListView.setOnChildClickListener(this);
        requestPermission(PERMISSIONS);
    }

    @Override
    protected void onPermissionsGranted() {
        mCaches = loadMedia();
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (MediaCache cache : mCaches) {
            // The group label is the folder name with its video count, such as "Camera（3）"; the
            // group row has no second line.
            groups.add(row(cache.dir.dirName + "（" + cache.dir.fileCount + "）", null));
            List<Map<String, String>> items = new ArrayList<>();
            for (MediaInfo info : cache.list) {
                // Duration in ms shown as minutes and zero-padded seconds: 125000 gives "2:05",
                // and 3725000 gives "62:05".
                items.add(row(info.title, String.format("%d:%02d", info.duration / 60000, info.duration / 1000 % 60)));
            }
            children.add(items);
        }
        String[] keys = {"text1", "text2"};
        int[] ids = {android.R.id.text1, android.R.id.text2};
        mListView.setAdapter(new SimpleExpandableListAdapter(this, groups,
                android.R.layout.simple_expandable_list_item_1, keys, ids, children,
                android.R.layout.simple_list_item_2, keys, ids));
        for (int i = 0; i < mCaches.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    private static Map<String, String> row(String text1, String text2) {
        Map<String, String> row = new HashMap<>();
        row.put("text1", text1);
        row.put("text2", text2);
        return row;
    }

    /** 从 MediaStore 读出视频，按所在文件夹分组，新的在前 */
    private List<MediaCache> loadMedia() {
        Map<String, MediaCache> caches = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // Columns are read by index in the projection's order: id, path, title, MIME type,
            // duration, date added.
            while (cursor.moveToNext()) {
                MediaInfo info = new MediaInfo();
                info.id = cursor.getInt(0);
                info.filePath = cursor.getString(1);
                info.title = cursor.getString(2);
                info.mimeType = cursor.getString(3);
                info.duration = cursor.getInt(4);
                info.addTime = cursor.getLong(5);
                File dir = new File(info.filePath).getParentFile();
                // Keyed by full folder path, so two folders with the same name stay apart. The
                // LinkedHashMap keeps first-seen order, which with newest-first rows orders
                // folders by their newest video.
                MediaCache cache = caches.get(dir.getPath());
                if (cache == null) {
                    cache = new MediaCache();
                    cache.dir = new MediaDir();
                    cache.dir.dirName = dir.getName();
                    cache.dir.VideoDirPath = dir.getPath();
                    // The first video seen in a folder is its newest, and its path becomes the
                    // folder's thumbnail.
                    cache.dir.thumbnailUrl = info.filePath;
                    cache.list = new ArrayList<>();
                    caches.put(dir.getPath(), cache);
                }
                cache.list.add(info);
                // Rewritten on each add, so the count equals the list size when the cursor ends.
                cache.dir.fileCount = cache.list.size();
            }
            cursor.close();
        }
        return new ArrayList<>(caches.values());
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Publishes the tapped file with no name, and returning true consumes the click.
        publish(mCaches.get(groupPosition).list.get(childPosition).filePath, null);
        return true;
    }
}
