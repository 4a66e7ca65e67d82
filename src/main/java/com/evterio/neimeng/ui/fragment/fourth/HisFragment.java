/*
 * Browsing history list that fills in the DBListFragment hooks for History rows. Rows are read
 * with DBHelper.getHisList, and each row shows its title and URL. Deleting one row or all rows
 * goes through DeleteHisDBTask or DeleteAllHisDBTask, each handed this fragment.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import android.database.sqlite.SQLiteDatabase;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.entity.History;
import com.evterio.neimeng.ui.fragment.task.DeleteAllHisDBTask;
import com.evterio.neimeng.ui.fragment.task.DeleteHisDBTask;

import java.util.ArrayList;

/**
 * 浏览历史
 */
public class HisFragment extends DBListFragment<History> {

    @Override
    protected String title() {
        return "浏览历史";
    }

    @Override
    protected ArrayList<History> query(SQLiteDatabase db) {
        return DBHelper.getHisList(db);
    }

    @Override
    protected String titleOf(History row) {
        return row.title;
    }

    @Override
    protected String urlOf(History row) {
        return row.url;
    }

    @Override
    protected DBTask deleteTask(History row) {
        return new DeleteHisDBTask(this, row);
    }

    @Override
    protected DBTask deleteAllTask() {
        return new DeleteAllHisDBTask(this);
    }
}
