package com.evterio.neimeng.ui.fragment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.core.publish.ApiUtils;
import com.evterio.neimeng.event.ReceiverTaskInfoEvent;
import com.evterio.neimeng.network.HttpListener;
import com.yolanda.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** base.Task through the first commit's AutoTask against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private ReceiverTaskInfoEvent event;
    private String success;
    private int nulls;
    /**
     * Boxed so that null means progressEnd has not been called yet; it is reset before the second
     * login so the wait there sees only that task's call.
     */
    private Boolean ended;

    @Subscribe
    public void on(ReceiverTaskInfoEvent e) {
        event = e;
    }

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Registering here and unregistering in tearDown keeps events from other tests away from
        // this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only successHC calls through to super, so the task's own success handling still runs; the
     * other two hooks only record what they are given.
     */
    private AutoTask login(String url, String user, String password) throws Exception {
        JSONObject body = new JSONObject().put("username", user).put("password", password);
        AutoTask task = new AutoTask(RuntimeEnvironment.getApplication(), Consts.POST, url, body, "LoginFragment") {
            @Override
            public void successHC(String result, int taskid) {
                success = result;
                super.successHC(result, taskid);
            }

            @Override
            public void nullResultHC(int taskid) {
                nulls++;
            }

            @Override
            public void progressEnd(boolean isSuccess) {
                ended = isSuccess;
            }
        };
        task.run();
        return task;
    }

    @Test
    public void emptyReplyGivesNullResultAndFailureGivesNoCallback() throws Exception {
        File empty = File.createTempFile("empty", ".txt");
        final String[] url = new String[1];
        ApiUtils.uploadFile(empty.getPath(), new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // Takes the "url" value out of the JSON reply and turns any escaped "\/" back into
                // "/".
                url[0] = response.get().replaceAll(".*\"url\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
            }

            @Override
            public void onFailed(int what, String u, Object tag, Exception e, int code, long ms) {
            }
        }, false, "t", null);
        TestServer.waitFor(() -> url[0] != null);

        login(url[0], "test", "123456");
        TestServer.waitFor(() -> nulls == 1);
        assertNull(success);

        ended = null;
        login(Consts.SERVER + "files/missing.txt", "test", "123456");
        TestServer.waitFor(() -> Boolean.FALSE.equals(ended));
        // Runs what is queued on the main looper, so a late callback or event post would show
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(success);
        assertNull(event);
        // Still 1: the 404 did not reach nullResultHC.
        assertEquals(1, nulls);
    }
}
