/*
 * Fills DBListFragment's list screen with collected articles. The collection table is read newest
 * first, and each row shows its title and opens its url. The delete and clear buttons run
 * collection-table DBTasks.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import android.database.sqlite.SQLiteDatabase;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.ui.fragment.task.DeleteAllCollDBTask;
import com.evterio.neimeng.ui.fragment.task.DeleteCollDBTask;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class CollFragment extends DBListFragment<Collection> {

    @Override
    protected String title() {
        return "我的收藏";
    }

    @Override
    protected ArrayList<Collection> query(SQLiteDatabase db) {
        // This runs on the DBTask thread, not the main thread.
        return DBHelper.getCollList(db);
    }

    @Override
    protected String titleOf(Collection row) {
        return row.title;
    }

    @Override
    protected String urlOf(Collection row) {
        return row.url;
    }

    @Override
    protected DBTask deleteTask(Collection row) {
        return new DeleteCollDBTask(this, row);
    }

    @Override
    protected DBTask deleteAllTask() {
        return new DeleteAllCollDBTask(this);
    }
}
