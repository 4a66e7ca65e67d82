package com.evterio.neimeng.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.appcompat.R;

import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.ui.fragment.task.CancelCollDBTask;
import com.evterio.neimeng.ui.fragment.task.CheckIsExitTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final List<String> states = new ArrayList<String>();

    @Subscribe
    public void onUpdate(UpdateFragmentUIEvent event) {
        states.add(event.status);
    }

    @Test
    public void checkFindsCollectedRowAndCancelRemovesIt() throws Exception {
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        SupportActivity activity = controller.get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        SwipeBackFragment page = new SwipeBackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        Collection item = new Collection("http://127.0.0.1/news/1.html", "新闻", "");
        DBHelper helper = new DBHelper(activity);
        DBHelper.insertColl(helper.getWritableDatabase(), item);
        helper.close();

        EventBus.getDefault().register(this);
        try {
            execute(new CheckIsExitTask(page, item));
            execute(new CancelCollDBTask(page, item));
            execute(new CheckIsExitTask(page, item));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Arrays.asList("true", "false", "false"), states);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
        assertTrue(DBHelper.getCollList(db).isEmpty());
        db.close();
    }

    /** Runs the task and waits until its end() has posted its event on the main thread. */
    private void execute(DBTask task) throws InterruptedException {
        int before = states.size();
        task.execute();
        long deadline = System.currentTimeMillis() + 5000;
        while (states.size() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
