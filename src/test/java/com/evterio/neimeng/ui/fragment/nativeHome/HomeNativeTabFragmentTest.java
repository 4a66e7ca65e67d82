/*
 * Drives MainActivity under Robolectric against TestServer and checks HomeNativeTabFragment:
 * channel tabs built from the server's channel list, the Consts flags set from config, the empty
 * web view's loginUser call, channel editing through ChannelManagerFragment, EventBus selection
 * and data events, search, and the live list. Each test writes a user id into the "firsteye"
 * preferences through start or open, then polls TestServer.waitFor until the pager titles match,
 * because loads finish off the main thread. Helpers read the pager adapter, the topmost visible
 * SupportFragment and the shadow web views' recorded URLs. Consts flags are static and shared
 * between tests, so tests that assert them set them first, and tearDown clears TestServer's forced
 * answers.
 */
package com.evterio.neimeng.ui.fragment.nativeHome;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.MainActivity;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.ChannelDataEvent;
import com.evterio.neimeng.event.StartAgainEvent;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.fragment.home.LiveTabFragment;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;
import com.evterio.neimeng.ui.fragment.home.SearchTabFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import me.yokeyword.fragmentation.SupportFragment;

/** The home tab through MainActivity and the backend stand-in; MainFragment starts the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeNativeTabFragmentTest {
    /**
     * Titles of TestServer's default channel list, in pager order; the selection events below put
     * 直播 at index 2 and 区县 at index 3.
     */
    private static final String[] SEED = {"推荐", "要闻", "直播", "区县", "体育"};

    /**
     * Both fields are set by start and are read by the helpers, so every test must call start or
     * open first.
     */
    private MainActivity a;
    private HomeNativeTabFragment home;

    @After
    public void tearDown() throws Exception {
        // Clearing the forced answer lets the next test get TestServer's normal replies again.
        TestServer.answer(null, 0, null);
    }

    /** The app started for the user, the splash not yet run; home is the tab (not the one under the splash). */
    private ActivityController<MainActivity> start(String userId) throws Exception {
        // The id is written before the activity starts; the empty web view later passes this same
        // id to loginUser.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication(), "firsteye").putString(Consts.USERID, userId);
        ActivityController<MainActivity> c = TestServer.start();
        a = c.get();
        // Idling commits the pending fragment transactions; without it the tag lookups below would
        // find nothing.
        ShadowLooper.idleMainLooper();
        // The home tab sits in MainFragment's child manager, not in the activity's own manager.
        home = (HomeNativeTabFragment) a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(HomeNativeTabFragment.class.getName());
        return c;
    }

    /**
     * Same as start, then TestServer.launch takes the app past the splash.
     */
    private void open(String userId) throws Exception {
        TestServer.launch(start(userId));
    }

    private ViewPager pager() {
        return (ViewPager) home.getView().findViewById(R.id.viewPager);
    }

    /**
     * Builds the titles in List.toString form, for example "[推荐, 要闻]", and gives "[]" while the
     * pager has no adapter, so waitForTitles can compare plain strings.
     */
    private String titles() {
        ViewPager pager = pager();
        List<CharSequence> out = new ArrayList<>();
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            out.add(pager.getAdapter().getPageTitle(i));
        }
        return out.toString();
    }

    private void waitForTitles(final String... names) throws Exception {
        // Arrays.asList gives the same bracketed form as titles(): waitForTitles("推荐") waits for
        // "[推荐]".
        final String want = java.util.Arrays.asList(names).toString();
        TestServer.waitFor(() -> titles().equals(want));
        // One more idle lets the pages the adapter just created finish attaching before a test
        // reads their views.
        ShadowLooper.idleMainLooper();
    }

    private Fragment page(int position) {
        ViewPager pager = pager();
        // Asks the adapter for the page at position the way the pager itself does, giving the
        // fragment for that page.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static WebView web(View view) {
        // Some pages are a WebView themselves; others hold one under main_view.
        return view instanceof WebView ? (WebView) view : (WebView) view.findViewById(R.id.main_view);
    }

    private static String lastUrl(WebView webView) {
        // The URL last passed to loadUrl, including "javascript:" calls the app makes.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The shown page on top (Glide's own fragments left out). */
    private SupportFragment top() {
        ShadowLooper.idleMainLooper();
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        // Walks from the newest fragment down and returns the first one that is a SupportFragment
        // and not hidden; null when there is none.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof SupportFragment && !list.get(i).isHidden()) {
                return (SupportFragment) list.get(i);
            }
        }
        return null;
    }

    /** The new page on top once the web view gives up the link. */
    private SupportFragment opened(WebView view, String url) {
        SupportFragment before = top();
        // True from shouldOverrideUrlLoading means the app took the link itself; the top page must
        // then differ from the one before.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertNotSame(before, top());
        return top();
    }

    private static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(UTF_8));
        }
        // The "\\A" delimiter makes next() return the whole response body as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void channelsConfigBridgeAndCollect() throws Exception {
        // All four flags start false so the assertion after loading proves the config reply turned
        // each of them on.
        Consts.isLiveShown = Consts.isQuxianShown = Consts.isShowHotNum = Consts.isShowSource = false;
        open("u-channels");
        waitForTitles(SEED);
        assertTrue(Consts.isLiveShown && Consts.isQuxianShown && Consts.isShowHotNum && Consts.isShowSource);
        assertEquals(View.GONE, home.getView().findViewById(R.id.nodata_layout).getVisibility());
        assertTrue(page(2) instanceof LiveTabFragment);
        // The 要闻 page loads news_list.html with its channel id "yw" and a fixed set of query
        // flags.
        assertEquals(Consts.SERVER + "h5/news_list.html?id=yw&mainNews=1&lunbo=1&notice=1&behaviorNews=1&special=1",
                lastUrl(web(page(1).getView())));

        pager().setCurrentItem(1);
        // Selecting page 1 records a collect entry with column 要闻 and type 首页浏览; it is polled
        // because the record is sent asynchronously.
        TestServer.waitFor(() -> {
            for (JSONObject c : TestServer.get().collects()) {
                if (c.optString("column").equals("要闻") && c.optString("type").equals("首页浏览")) return true;
            }
            return false;
        });

        WebView empty = (WebView) home.getView().findViewById(R.id.empty_webview);
        assertEquals(Consts.EMPTYVIEW, lastUrl(empty));
        // A finish for any URL other than EMPTYVIEW leaves the empty web view alone.
        shadowOf(empty).getWebViewClient().onPageFinished(empty, "http://elsewhere.example/empty.html");
        assertEquals(Consts.EMPTYVIEW, lastUrl(empty));
        // Finishing EMPTYVIEW makes the view call loginUser with the user id and two empty
        // strings.
        shadowOf(empty).getWebViewClient().onPageFinished(empty, Consts.EMPTYVIEW);
        assertEquals("javascript:loginUser('u-channels', '', '')", lastUrl(empty));
        // After a reload in this test, finishing EMPTYVIEW again does not call loginUser a second
        // time.
        empty.loadUrl(Consts.EMPTYVIEW);
        shadowOf(empty).getWebViewClient().onPageFinished(empty, Consts.EMPTYVIEW);
        assertEquals(Consts.EMPTYVIEW, lastUrl(empty));
    }

    @Test
    public void failedRequestShowsRetryAndOtherConfigCodeStillLoads() throws Exception {
        // Only the channel list request fails, with status 500; start skips the splash.
        TestServer.answer("getLanmuList", 500, "down");
        start("u-fail");
        View noData = home.getView().findViewById(R.id.nodata_layout);
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // the copy under the splash asks for its config too
        TestServer.settle();
        // The config reply below carries code "1", so the flag must stay false after the retry.
        Consts.isShowHotNum = false;
        // This replaces the getLanmuList failure: the retry's channel request succeeds and SEED
        // loads.
        TestServer.answer("getConfig", 200, "{\"code\":\"1\",\"message\":\"no config\"}");
        // Tapping the no-data layout asks for the channels and config again.
        noData.performClick();
        waitForTitles(SEED);
        assertEquals(View.GONE, noData.getVisibility());
        assertFalse(Consts.isShowHotNum);
    }

    @Test
    public void editChannelsSavesAndReloads() throws Exception {
        open("u-edit");
        waitForTitles(SEED);
        home.getView().findViewById(R.id.lanmu_more).performClick();
        SupportFragment manager = top();
        assertTrue(manager instanceof ChannelManagerFragment);
        LinearLayout rows = (LinearLayout) manager.getView().findViewById(R.id.channel_list);
        // Row 1 (要闻) shows no remove control, so that channel cannot be dropped.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.channel_remove).getVisibility());
        // After 区县 is removed, the rows shift and 体育 moves into row 3, which is why the next line
        // uses index 3 again.
        rows.getChildAt(3).findViewById(R.id.channel_remove).performClick(); // 区县
        rows.getChildAt(3).findViewById(R.id.channel_up).performClick(); // 体育 above 直播
        manager.getView().findViewById(R.id.channel_done).performClick();
        ShadowLooper.idleMainLooper();

        // The pager keeps the edited order with 区县 gone.
        waitForTitles("推荐", "要闻", "体育", "直播");
        assertFalse(manager.isAdded());
        assertTrue(Consts.isLiveShown);
        // The flag follows the channel list: no 区县 channel leaves it false.
        assertFalse(Consts.isQuxianShown);
        home.getView().findViewById(R.id.lanmu_more).performClick();
        // Reopening the manager passes the current list as LANMUPARAM JSON; the two moved entries
        // carry mode "change".
        JSONArray param = new JSONArray(top().getArguments().getString(HomeNativeTabFragment.LANMUPARAM));
        assertEquals("nochange nochange change change", param.getJSONObject(0).getString("mode") + " "
                + param.getJSONObject(1).getString("mode") + " " + param.getJSONObject(2).getString("mode") + " "
                + param.getJSONObject(3).getString("mode"));

        // Queries the server directly with the same body the app sends, to see what was saved for
        // this user.
        String body = "{\"openid\":\"u-edit\",\"productId\":\"" + Consts.PRODUCTID + "\"}";
        // Polled because the app saves the edited list asynchronously.
        TestServer.waitFor(() -> post(Consts.GETLANMULIST, body).contains("\"name\":\"体育\""));
        JSONArray saved = new JSONObject(post(Consts.GETLANMULIST, body)).getJSONArray("data");
        assertEquals("体育 直播", saved.getJSONObject(2).getString("name") + " " + saved.getJSONObject(3).getString("name"));
        assertEquals(4, saved.length());

        // UPDATEHOME makes the home tab reload its channels from the server.
        EventBus.getDefault().post(new UpdateFragmentUIEvent("UPDATEHOME"));
        TestServer.waitFor(() -> {
            // Each round opens a fresh manager and reads its LANMUPARAM; once no entry has mode
            // "change", the list came back from the server.
            home.getView().findViewById(R.id.lanmu_more).performClick();
            return top().getArguments().getString(HomeNativeTabFragment.LANMUPARAM).indexOf("\"change\"") < 0;
        });
        assertEquals("[推荐, 要闻, 体育, 直播]", titles());
        // The reload also runs loginUser again with this test's id.
        assertTrue(lastUrl((WebView) home.getView().findViewById(R.id.empty_webview)).startsWith("javascript:loginUser('u-edit', '"));
    }

    @Test
    public void selectEventsAndSavedPositions() throws Exception {
        open("u-select");
        waitForTitles(SEED);
        // SELETEQUXIANITEM selects 区县 at index 3 and SELETELIVEITEM selects 直播 at index 2.
        EventBus.getDefault().post(new UpdateFragmentUIEvent("SELETEQUXIANITEM"));
        assertEquals(3, pager().getCurrentItem());
        EventBus.getDefault().post(new UpdateFragmentUIEvent("SELETELIVEITEM"));
        assertEquals(2, pager().getCurrentItem());
        // Leaving the pager on 4 makes the reset to 0 below visible.
        pager().setCurrentItem(4);

        JSONArray three = new JSONArray();
        for (String name : new String[]{"推荐", "要闻", "区县"}) {
            three.put(new JSONObject().put("name", name).put("id", name).put("source", "cms").put("isDefault", false)
                    .put("mode", "nochange").put("url", "news_list.html"));
        }
        Bundle data = new Bundle();
        data.putString(HomeNativeTabFragment.LANMUPARAM, three.toString());
        // ChannelDataEvent replaces the tabs with the list in LANMUPARAM; with no SELECTPOSITION
        // the pager goes back to page 0.
        EventBus.getDefault().post(new ChannelDataEvent(data));
        assertEquals("[推荐, 要闻, 区县]", titles());
        assertEquals(0, pager().getCurrentItem());
        // The new list has no 直播, so isLiveShown is cleared and SELETELIVEITEM no longer moves the
        // pager.
        assertFalse(Consts.isLiveShown);
        EventBus.getDefault().post(new UpdateFragmentUIEvent("SELETELIVEITEM"));
        assertEquals(0, pager().getCurrentItem());

        // The same list with SELECTPOSITION 2 puts the pager on page 2.
        data.putInt(HomeNativeTabFragment.SELECTPOSITION, 2);
        EventBus.getDefault().post(new ChannelDataEvent(data));
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void channelListWithoutLiveClearsLiveShown() throws Exception {
        // Set true first so the check below proves a one-channel list without 直播 clears it.
        Consts.isLiveShown = true;
        TestServer.answer("getLanmuList", 200, "{\"code\":\"0\",\"data\":[{\"name\":\"推荐\",\"id\":\"tj\",\"url\":\"news_list.html\",\"isDefault\":true}]}");
        open("u-nolive");
        waitForTitles("推荐");
        assertFalse(Consts.isLiveShown);
    }

    @Test
    public void searchLoadsQueryAndOpensResults() throws Exception {
        open("u-search");
        waitForTitles(SEED);
        home.getView().findViewById(R.id.search).performClick();
        SupportFragment search = top();
        assertTrue(search instanceof SearchTabFragment);
        View view = search.getView();
        WebView webView = web(view);
        EditText box = (EditText) view.findViewById(R.id.search_content);

        // An empty box only shows a toast: the background stays and the result view stays hidden.
        view.findViewById(R.id.okbtn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view.findViewById(R.id.search_bg).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        box.setText("那达慕");
        // The keyboard's search action submits like okbtn; the query is URL-encoded and appended
        // to SEARCHURL.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Consts.SEARCHURL + URLEncoder.encode("那达慕", "UTF-8"), lastUrl(webView));
        assertEquals(View.GONE, view.findViewById(R.id.search_bg).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        box.setText("草原");
        view.findViewById(R.id.okbtn).performClick();
        assertEquals(Consts.SEARCHURL + URLEncoder.encode("草原", "UTF-8"), lastUrl(webView));

        // text_detail links open a NewsDetailTabFragment.
        assertTrue(opened(webView, Consts.SERVER + "h5/text_detail.html?id=a1&title=t") instanceof NewsDetailTabFragment);
        // Other results open with the link's title decoded, else the app's name.
        String live = "直播：那达慕大会开幕式";
        SupportFragment page = opened(webView, Consts.SERVER + "h5/live_detail.html?id=l1&title=" + URLEncoder.encode(live, "UTF-8"));
        assertTrue(page instanceof ADTabFragment);
        assertEquals(live, ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
        // Without a title parameter the page's title is "内蒙新闻".
        page = opened(webView, Consts.SERVER + "h5/live_detail.html?id=l1");
        assertEquals("内蒙新闻", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());

        // Back steps back through the results' web history; without it, back closes the search, not the app.
        a.getSupportFragmentManager().popBackStackImmediate(SearchTabFragment.class.getName(), 0);
        // The popBackStackImmediate above pops the result pages so the search page is on top; two
        // history entries give the web view a step back.
        shadowOf(webView).pushEntryToHistory(Consts.SEARCHURL + "1");
        shadowOf(webView).pushEntryToHistory(Consts.SEARCHURL + "2");
        a.onBackPressed();
        assertSame(search, top());
        // The first back press goes back once in web history and leaves the search page on top.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        a.onBackPressed();
        assertTrue(top() instanceof MainFragment);
        assertFalse(a.isFinishing());
    }

    @Test
    public void liveListLoadsOpensDetailAndRefreshes() throws Exception {
        open("u-live");
        waitForTitles(SEED);
        Fragment live = page(2);
        WebView webView = web(live.getView());
        // The live page loads LIVEURL and keeps its top bar (toprel) hidden.
        assertEquals(Consts.LIVEURL, lastUrl(webView));
        assertEquals(View.GONE, live.getView().findViewById(R.id.toprel).getVisibility());

        String page2 = Consts.SERVER + "h5/live_list.html?page=2";
        // Links within the list are not taken over; the web view follows them itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page2));
        // the followed page stays; one that failed to load gives way to the list, once
        webView.loadUrl(page2);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page2);
        assertEquals(page2, lastUrl(webView));
        // An error for page2 followed by its finish makes the view load LIVEURL instead.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", page2);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page2);
        assertEquals(Consts.LIVEURL, lastUrl(webView));
        // None of that opened a page: MainFragment is still on top.
        assertTrue(top() instanceof MainFragment);
        assertTrue(opened(webView, Consts.SERVER + "h5/live_detail.html?id=l1") instanceof NewsDetailTabFragment);

        // A "refresh" StartAgainEvent makes the live web view run refreshNews().
        EventBus.getDefault().post(new StartAgainEvent("refresh"));
        assertEquals("javascript:refreshNews()", lastUrl(webView));

        // The other channels' pages open their links the same way.
        WebView list = web(page(0).getView());
        assertTrue(opened(list, Consts.SERVER + "h5/text_detail.html?id=a1") instanceof NewsDetailTabFragment);
        // special.html links open an ADTabFragment.
        assertTrue(opened(list, Consts.SERVER + "h5/special.html?id=s1") instanceof ADTabFragment);
    }
}
