/*
 * Deletes one collection entry in the database, then removes it from the CollFragment's allList
 * and refreshes the adapter.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.database.sqlite.SQLiteDatabase;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.ui.fragment.fourth.CollFragment;

public class DeleteCollDBTask extends DBTask {
	private CollFragment mFragment;
	private Collection mInfo;

	public DeleteCollDBTask(CollFragment fragment, Collection mInfo) {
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
		DBHelper.deleteCollByIdTask(db, mInfo);
	}

	@Override
	public void end() {
		// List.remove(Object) drops the first element equal to mInfo. If none matches, the list is
		// unchanged but the adapter is still notified.
		mFragment.allList.remove(mInfo);
		mFragment.mAdapter.notifyDataSetChanged();
	}

}
