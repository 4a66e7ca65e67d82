/*
 * The app's single activity. On first creation it loads MainFragment into the container, then
 * starts a background HtmlTask that posts an empty JSON object to the H5 version URL. The
 * preferences helper is exposed as a public field, and Umeng is told when the activity resumes and
 * pauses.
 */
package com.evterio.neimeng;

import android.os.Bundle;

import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.task.HtmlTask;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 启动页：载入 MainFragment（启动画面与五个标签），并检查 H5 包的版本号
 */
public class MainActivity extends SupportActivity {
    public SharedPreferencesHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        helper = SharedPreferencesHelper.getInstance(this, "firsteye");
        // 欢迎图和 H5 包都放在 ROOT_DIR 下
        new File(Consts.ROOT_DIR).mkdirs();
        // A recreated activity gets its fragments back from the saved state, so loading the root
        // again would stack a second MainFragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance(0));
        }
        new Thread(new HtmlTask(this, Consts.POST, Consts.H5VERSIONURL, new JSONObject())).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
