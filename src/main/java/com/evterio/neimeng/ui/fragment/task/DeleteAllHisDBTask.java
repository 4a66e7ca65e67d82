/*
 * Deletes every history record in the database. end then clears the HisFragment's allList,
 * notifies its adapter and makes datalin visible.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.ui.fragment.fourth.HisFragment;

public class DeleteAllHisDBTask extends DBTask {
	private HisFragment mFragment;
	
	public DeleteAllHisDBTask(HisFragment fragment) {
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
		DBHelper.deleteHisTask(db);
	}

	@Override
	public void end() {
		// The list is cleared only after the delete in run, so the screen shows what the table now
		// holds.
		mFragment.allList.clear();
		mFragment.mAdapter.notifyDataSetChanged();
		mFragment.datalin.setVisibility(View.VISIBLE);
	}

}
