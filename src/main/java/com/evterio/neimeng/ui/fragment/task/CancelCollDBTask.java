/*
 * Deletes one collection entry in the DB task's database. end then shows a toast and posts
 * UpdateFragmentUIEvent("false"), so listeners can show the item as not collected.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.database.sqlite.SQLiteDatabase;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.utls.UtilsTools;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import org.greenrobot.eventbus.EventBus;

public class CancelCollDBTask extends DBTask {
	private SwipeBackFragment mFragment;
	private Collection mInfo;

	public CancelCollDBTask(SwipeBackFragment fragment, Collection mInfo) {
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
		// getActivity() returns null once the fragment is detached, and the toast needs it as its
		// context.
		UtilsTools.showShortToast(mFragment.getActivity(),"取消收藏");
		EventBus.getDefault().post(new UpdateFragmentUIEvent("false"));
	}
}
