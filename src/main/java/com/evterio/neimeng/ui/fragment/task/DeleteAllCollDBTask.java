/*
 * Deletes every collection record in the database. end then clears the CollFragment's allList,
 * notifies its adapter and makes datalin visible.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.ui.fragment.fourth.CollFragment;

public class DeleteAllCollDBTask extends DBTask {
	private CollFragment mFragment;
	
	public DeleteAllCollDBTask(CollFragment fragment) {
		super(fragment.getActivity());
		this.mFragment = fragment;
	}
	
	@Override
	public void progressbarShow() {
		super.progressbarShow();
	}

	@Override
	protected void progressEnd() {
		super.progressEnd();
	}
	
	@Override
	public void run(SQLiteDatabase db) {
		super.run(db);
		DBHelper.deleteCollTask(db);
	}

	@Override
	public void end() {
		// Clearing the in-memory list after the delete keeps the displayed list matching the
		// emptied table.
		mFragment.allList.clear();
		mFragment.mAdapter.notifyDataSetChanged();
        mFragment.datalin.setVisibility(View.VISIBLE);
	}

}
