/*
 * Deletes one history entry in the database, then removes it from the HisFragment's allList and
 * refreshes the adapter.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.database.sqlite.SQLiteDatabase;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.entity.History;
import com.evterio.neimeng.ui.fragment.fourth.HisFragment;

public class DeleteHisDBTask extends DBTask {
	private HisFragment mFragment;
	private History mInfo;

	public DeleteHisDBTask(HisFragment fragment, History mInfo) {
		super(fragment.getActivity());
		this.mFragment = fragment;
		this.mInfo = mInfo;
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
		DBHelper.deleteHisByIdTask(db, mInfo);
	}

	@Override
	public void end() {
		// Only the first element equal to mInfo is removed. If nothing matches, the list stays the
		// same.
		mFragment.allList.remove(mInfo);
		mFragment.mAdapter.notifyDataSetChanged();
	}

}
