/*
 * Checks whether a collection entry is already stored. run fills itemList from
 * DBHelper.CheckCollTask for mInfo. end posts UpdateFragmentUIEvent("true") if that list is
 * non-empty and "false" otherwise. itemList is the only state the two steps share.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.database.sqlite.SQLiteDatabase;

import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;

import java.util.ArrayList;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import org.greenrobot.eventbus.EventBus;

public class CheckIsExitTask extends DBTask {
    private Collection mInfo;
    private SwipeBackFragment mFragment;
    private boolean flag;
    /**
     * Starts empty, so if run never replaces it, end reports "false".
     */
    ArrayList<Collection> itemList = new ArrayList<Collection>();
    public CheckIsExitTask(SwipeBackFragment fragment, Collection mInfo) {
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
        itemList = DBHelper.CheckCollTask(db, mInfo);
    }

    @Override
    public void end() {
        if(itemList.size()>0){
            //已经收藏
            EventBus.getDefault().post(new UpdateFragmentUIEvent("true"));
        }else{
            //未收藏
            EventBus.getDefault().post(new UpdateFragmentUIEvent("false"));
        }
    }
}
