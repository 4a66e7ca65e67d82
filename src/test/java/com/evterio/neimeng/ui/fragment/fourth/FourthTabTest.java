/*
 * Exercises the me tab inside MainActivity: login and the profile it stores in the "firsteye"
 * preferences, SMS-code registration and password reset, and the collection and history lists kept
 * by DBHelper. setUp launches the activity, switches to the bar's FIFTH child, finds
 * FourthTabFragment inside MainFragment, and registers the test on the default EventBus. From then
 * on, every TabSelectedEvent and ReceiverTaskInfoEvent is appended to events in arrival order, and
 * tests compare that order exactly. The BackendServer from TestServer.get reports the SMS code it
 * issued for a phone number, which the registration and reset tests type back in.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.MainActivity;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.entity.History;
import com.evterio.neimeng.event.ReceiverTaskInfoEvent;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;
import com.evterio.neimeng.ui.view.BottomBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import me.yokeyword.fragmentation.SupportFragment;

/** The me tab through MainActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FourthTabTest {
    private BackendServer server;
    private MainActivity a;
    private FourthTabFragment tab;
    private SharedPreferencesHelper user;
    /**
     * Holds "tab N" for tab selections and the event type for task info, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        a = TestServer.launch();
        ((BottomBar) a.findViewById(R.id.bottomBar)).getChildAt(MainFragment.FIFTH).performClick();
        // Commits the tab switch, so the me tab's view exists before it is searched.
        ShadowLooper.idleMainLooper();
        tab = (FourthTabFragment) a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(FourthTabFragment.class.getName());
        user = SharedPreferencesHelper.getInstance(a, "firsteye");
        // Registered after the launch, so only events caused by the test are recorded.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onTab(TabSelectedEvent event) {
        events.add("tab " + event.position);
    }

    @Subscribe
    public void onTaskInfo(ReceiverTaskInfoEvent event) {
        events.add(event.type);
    }

    private Fragment top() {
        ShadowLooper.idleMainLooper();
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        // The loop has no lower bound: it relies on a visible SupportFragment being present, and
        // when none is, list.get throws instead of the method returning null.
        for (int i = list.size() - 1; ; i--) {
            if (list.get(i) instanceof SupportFragment && !list.get(i).isHidden()) {
                return list.get(i);
            }
        }
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private String name() {
        return ((TextView) tab.getView().findViewById(R.id.fourth_name)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition until it holds.
        TestServer.waitFor(condition);
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginFragment login(String account, String password) {
        // The user row opens LoginFragment; the page is returned so callers can check its dialog
        // and position.
        click(tab, R.id.fourth_user);
        LoginFragment login = (LoginFragment) top();
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        click(login, R.id.login_submit);
        return login;
    }

    @Test
    public void loginStoresTheProfileAndTheMeTabShowsIt() throws Exception {
        assertEquals("点击登录", name());
        // An empty password is refused on the page itself with this toast, and no dialog is ever
        // created.
        LoginFragment login = login("test", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(login.dialog);

        type(login, R.id.login_password, "123456");
        click(login, R.id.login_submit);
        // The login page has closed once MainFragment, the tab's parent, is back on top.
        waitFor(() -> top() == tab.getParentFragment());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The user info task event arrives first, then the selection of tab 3.
        assertEquals("[getUserInfo, tab 3]", events.toString());
        assertFalse(login.dialog.isShowing());
        assertEquals("u1", user.getString(Consts.USERID));
        assertEquals("测试用户", user.getString(Consts.NICKNAME));
        assertEquals("男", user.getString(Consts.SEX));
        assertEquals("test@example.com", user.getString(Consts.EMAIL));
        assertEquals(Consts.SERVER + "files/head.png", user.getString(Consts.HEADIMG));
        assertEquals("测试用户", name());
    }

    @Test
    public void wrongPasswordShowsTheMessage() throws Exception {
        LoginFragment login = login("test", "000000");
        waitForToast("账号或密码错误");
        assertFalse(login.dialog.isShowing());
        assertSame(login, top());
        assertEquals("", user.getString(Consts.USERID));
    }

    @Test
    public void profileFieldsAbsentFromTheReplyKeepTheStoredOnes() throws Exception {
        // Pre-stored values that the demo account's reply leaves out; the fields it does send,
        // such as sex and phone, overwrite the store.
        user.putString(Consts.EMAIL, "old@example.com");
        user.putString(Consts.BIRTHDAY, "2000-02-02");
        login("demo", "654321");
        waitFor(() -> top() == tab.getParentFragment());
        assertEquals("小草", name());
        assertEquals("女", user.getString(Consts.SEX));
        assertEquals("13800000002", user.getString(Consts.PHONE));
        assertEquals("old@example.com", user.getString(Consts.EMAIL));
        assertEquals("2000-02-02", user.getString(Consts.BIRTHDAY));
    }

    /** Opens the page from the login page, asks for a code for phone and returns the page. */
    private RegistFragment askCode(int entry, final String phone) throws Exception {
        click(tab, R.id.fourth_user);
        click(top(), entry);
        RegistFragment page = (RegistFragment) top();
        type(page, R.id.regist_phone, phone);
        click(page, R.id.regist_getcode);
        // Waits until the server has issued a code for this phone, so it can be read back.
        waitFor(() -> server.smsCode(phone) != null);
        return page;
    }

    @Test
    public void registerChecksTheSmsCode() throws Exception {
        // Typing back the issued code leads to a "regist" task event and a success toast.
        RegistFragment page = askCode(R.id.login_regist, "13900000001");
        type(page, R.id.regist_code, server.smsCode("13900000001"));
        click(page, R.id.regist_submit);
        waitFor(() -> events.contains("regist"));
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordRefusesAWrongSmsCode() throws Exception {
        RegistFragment page = askCode(R.id.login_forget, "13900000002");
        assertTrue(page instanceof UpdatePasswordFragment);
        // A wrong code gives a "yzmerror" event and its toast before the correct code gives
        // "update".
        type(page, R.id.regist_code, "x");
        click(page, R.id.regist_submit);
        waitForToast("验证码错误或已过期");
        type(page, R.id.regist_code, server.smsCode("13900000002"));
        click(page, R.id.regist_submit);
        waitFor(() -> events.contains("update"));
        assertEquals("[yzmerror, update]", events.toString());
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the list of the entry (two rows stored), deletes the newer row, opens the other, then deletes all. */
    private void listJob(int entry, final Callable<Integer> rowsInDb) throws Exception {
        click(tab, entry);
        final DBListFragment<?> page = (DBListFragment<?>) top();
        // Both stored rows load asynchronously before the list is checked.
        waitFor(() -> page.allList.size() == 2);
        // datalin is GONE while the list has rows.
        assertEquals(View.GONE, page.datalin.getVisibility());
        ListView list = (ListView) page.getView().findViewById(R.id.fourth_list);
        View row = page.mAdapter.getView(0, null, list);
        // Row 0 shows 乙, the row inserted second, so the list shows the newer row first.
        assertEquals("乙", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.item_delete).performClick();
        // Deleting waits for both the in-memory list and the database to drop to one row.
        waitFor(() -> page.allList.size() == 1 && rowsInDb.call() == 1);

        // Clicking the remaining row opens its article, and back returns to the same list page.
        list.performItemClick(null, 0, 0);
        assertTrue(top() instanceof NewsDetailTabFragment);
        a.onBackPressed();
        assertSame(page, top());

        // The right-hand button deletes every row, after which datalin becomes visible and both
        // the list and the table are empty.
        click(page, R.id.fourth_right);
        waitFor(() -> page.datalin.getVisibility() == View.VISIBLE);
        assertTrue(page.allList.isEmpty());
        assertEquals(0, (int) rowsInDb.call());
    }

    private SQLiteDatabase db() {
        // A new helper and handle on each call; the row counters call this each time they are
        // polled.
        return new DBHelper(a).getWritableDatabase();
    }

    @Test
    public void collections() throws Exception {
        // Two collections: a1 titled 甲, then a2 titled 乙.
        DBHelper.insertColl(db(), new Collection(Consts.SERVER + "h5/text_detail.html?id=a1", "甲", ""));
        DBHelper.insertColl(db(), new Collection(Consts.SERVER + "h5/text_detail.html?id=a2", "乙", ""));
        listJob(R.id.fourth_coll, () -> DBHelper.getCollList(db()).size());
    }

    @Test
    public void history() throws Exception {
        // Two history rows, inserted in the same order as the collections.
        DBHelper.insertHis(db(), new History(Consts.SERVER + "h5/text_detail.html?id=a1", "甲", ""));
        DBHelper.insertHis(db(), new History(Consts.SERVER + "h5/text_detail.html?id=a2", "乙", ""));
        listJob(R.id.fourth_his, () -> DBHelper.getHisList(db()).size());
    }

    @Test
    public void deleteAllOnEmptyLists() throws Exception {
        for (int entry : new int[]{R.id.fourth_coll, R.id.fourth_his}) {
            click(tab, entry);
            final DBListFragment<?> page = (DBListFragment<?>) top();
            waitFor(() -> page.datalin.getVisibility() == View.VISIBLE);
            // Hiding the placeholder by hand means the wait below only passes once delete-all on
            // an empty list shows it again.
            page.datalin.setVisibility(View.GONE);
            click(page, R.id.fourth_right);
            waitFor(() -> page.datalin.getVisibility() == View.VISIBLE);
            assertTrue(page.allList.isEmpty());
            // Back leaves the list so the next entry can be opened from the tab.
            a.onBackPressed();
        }
    }
}
