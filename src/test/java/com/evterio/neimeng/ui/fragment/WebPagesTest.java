/*
 * Drives MainActivity, launched through TestServer, across its web-based pages: the topics tab's
 * web view, and the article, ad, comment, login, image preview and video pages opened from it, by
 * its WebViewClient, or by the JavaScriptObject bridge. Helpers return the visible SupportFragment
 * on top of the activity, a page's web view (id main_view) and the bridge registered on it as
 * "objFirsteye". openArticle opens ARTICLE by posting a StartBrotherEvent on the default EventBus.
 * Assertions read what Robolectric shadows record: loaded URLs, started intents, popups, toasts
 * and logs. The main looper is drained after actions so that queued fragment transactions and
 * callbacks have run. TestServer.waitFor polls for work that finishes off the main thread.
 */
package com.evterio.neimeng.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.MainActivity;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.entity.History;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.first.CommentDetailTabFragment;
import com.evterio.neimeng.ui.fragment.first.FirstTabFragment;
import com.evterio.neimeng.ui.fragment.first.FirstTabSpecialHomeFragment;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;
import com.evterio.neimeng.ui.fragment.home.VideoDetailFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeFragment;
import com.evterio.neimeng.ui.fragment.ugcUpload.UgcUploadActivity;
import com.evterio.neimeng.ui.view.BottomBar;
import com.evterio.neimeng.utls.imageShower.ImageShowerUtil;
import com.evterio.neimeng.utls.imageShower.PreviewLayout;
import com.github.channguyen.rsv.RangeSliderView;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Through MainActivity and the backend stand-in: the topics tab and the pages it and the bridge open. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The article has id a2 and a percent-encoded title that the history test expects to be stored
     * as 地铁, and an empty thumbnail.
     */
    private static final String ARTICLE = Consts.SERVER + "h5/text_detail.html?id=a2&title=%E5%9C%B0%E9%93%81&thumbnail=";
    /**
     * openFreshTopicsTab swaps this field for a second activity and then restores it, because
     * topics and top read it.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a newly launched activity.
        a = TestServer.launch();
    }

    /** Shows the 专题 tab (its page loads on first show) and returns its web view. */
    private WebView topics() {
        ((BottomBar) a.findViewById(R.id.bottomBar)).getChildAt(MainFragment.SECOND).performClick();
        // The tab click only queues the switch; draining the looper commits it, so the tab's view
        // exists before it is searched.
        ShadowLooper.idleMainLooper();
        Fragment main = a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        // Fragments are tagged with their class name, and the topics tab lives in MainFragment's
        // child manager.
        return (WebView) main.getChildFragmentManager().findFragmentByTag(FirstTabFragment.class.getName())
                .getView().findViewById(R.id.main_view);
    }

    /** The shown page on top (Glide's own fragments left out). */
    private Fragment top() {
        // Drains first so that transactions queued by the last action are committed before the
        // list is read.
        ShadowLooper.idleMainLooper();
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        // Walks from the end because the most recently added fragment is last; it skips hidden
        // pages and any fragment that is not a SupportFragment, and returns null when none
        // qualifies.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof SupportFragment && !list.get(i).isHidden()) {
                return list.get(i);
            }
        }
        return null;
    }

    private static WebView web(Fragment f) {
        return (WebView) f.getView().findViewById(R.id.main_view);
    }

    private static JavaScriptObject bridge(WebView view) {
        // Returns the object the page passed to addJavascriptInterface under "objFirsteye"; the
        // cast fails if some other type was registered.
        return (JavaScriptObject) shadowOf(view).getJavascriptInterface("objFirsteye");
    }

    private NewsDetailTabFragment openArticle() {
        // A subscriber to the event starts the page; top() then drains the looper so the new page
        // is on top.
        EventBus.getDefault().post(new StartBrotherEvent(NewsDetailTabFragment.newInstance(ARTICLE)));
        return (NewsDetailTabFragment) top();
    }

    private void offline() {
        // A null active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static PopupWindow latestPopup() {
        // The latest popup created anywhere in the application, such as the share or font menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void topicsTabLoadsAtFontZoomAndOpensLinks() throws Exception {
        WebView view = topics();
        // The tab opens TBGZURL at a text zoom of 100 when no font size has been stored.
        assertEquals(Consts.TBGZURL, shadowOf(view).getLastLoadedUrl());
        assertEquals(100, view.getSettings().getTextZoom());

        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; the description is only shown text.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "down"; }
        };
        // A dynamic proxy stands in for the request: boolean methods such as isForMainFrame answer
        // false, and all others answer null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, args) -> m.getReturnType() == boolean.class ? false : null);
        // The client reacts to the error by loading NONETURL.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
        assertEquals(Consts.NONETURL, shadowOf(view).getLastLoadedUrl());

        // The bridge's retry reaches the web view through a main-thread post, so the looper is
        // drained before the URL is checked.
        bridge(view).setAgainReq("again");
        ShadowLooper.idleMainLooper();
        assertEquals(Consts.TBGZURL, shadowOf(view).getLastLoadedUrl());

        String link = Consts.SERVER + "h5/text_detail.html?id=a1&title=%E6%A0%87%E9%A2%98&thumbnail=" + Consts.SERVER + "files/news.png";
        // Returning true means the client handled the link itself by opening an ADTabFragment,
        // instead of loading it in the tab.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        ADTabFragment ad = (ADTabFragment) top();
        // The title shown is the link's percent-decoded title parameter.
        assertEquals("标题", ((TextView) ad.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(link, shadowOf(web(ad)).getLastLoadedUrl());
        assertNotNull(bridge(web(ad)));

        // share to QQ hands the title, link and thumbnail to the client app
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        // Registers a QQ share activity with a SEND filter for text/plain, so the share intent
        // resolves to it.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(qq, filter);
        ad.getView().findViewById(R.id.share_pic).performClick();
        latestPopup().getContentView().findViewById(R.id.qq).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // EXTRA_TEXT is the title, a space, then the link; the thumbnail URL travels in its own
        // "thumbnail" extra.
        assertEquals("标题 " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Consts.SERVER + "files/news.png", share.getStringExtra("thumbnail"));

        // The live button closes the ad page and returns to MainFragment.
        ad.getView().findViewById(R.id.live).performClick();
        assertTrue(top() instanceof MainFragment);
        String special = Consts.SERVER + "h5/search_home.html";
        // The search_home URL opens FirstTabSpecialHomeFragment, which loads it and registers the
        // bridge on its own web view.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, special);
        Fragment home = top();
        assertTrue(home instanceof FirstTabSpecialHomeFragment);
        assertEquals(special, shadowOf(web(home)).getLastLoadedUrl());
        assertNotNull(bridge(web(home)));
    }

    @Test
    public void topicsTabOfflineWithoutCacheShowsDefaultPage() {
        // With no network and nothing cached, the tab falls back to NONETURL.
        offline();
        assertEquals(Consts.NONETURL, shadowOf(topics()).getLastLoadedUrl());
    }

    @Test
    public void topicsTabOfflineShowsPageCachedByBridge() {
        // A bridge made with "special_home" stores HTML that the offline tab later loads through
        // loadDataWithBaseURL.
        new JavaScriptObject(a, "special_home").setSpecialHomeHtmlData("<p>cached</p>");
        offline();
        assertEquals("<p>cached</p>", shadowOf(topics()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void newsDetailCountsCommentsAndPostsThem() throws Exception {
        NewsDetailTabFragment news = openArticle();
        assertEquals(ARTICLE, shadowOf(web(news)).getLastLoadedUrl());
        final TextView size = (TextView) news.getView().findViewById(R.id.comment_size);
        // A log under this tag marks the end of the comment count request; draining the looper
        // afterwards lets its result reach the TextView.
        TestServer.waitFor(() -> !ShadowLog.getLogsForTag("result----------------").isEmpty());
        ShadowLooper.idleMainLooper();
        // The count before posting; two posts must raise it by two, for example 5 to 7.
        final int before = Integer.parseInt(size.getText().toString());

        news.getView().findViewById(R.id.comment_pic).performClick();
        CommentDetailTabFragment comments = (CommentDetailTabFragment) top();
        WebView page = web(comments);
        // The comment list URL is COMMENTLISTURL followed by the article id a2.
        assertEquals(Consts.COMMENTLISTURL + "a2", shadowOf(page).getLastLoadedUrl());
        // an empty comment sends nothing (a Task logs its URL when it is made)
        comments.getView().findViewById(R.id.comment_send).performClick();
        // Because each Task logs its URL when it is created, no Task log containing addComment
        // shows that an empty comment made no request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Task")) {
            assertFalse(item.msg.contains("addComment"));
        }
        // the send button, then the keyboard's send: each post makes the page reload
        EditText text = (EditText) comments.getView().findViewById(R.id.comment_content);
        for (int i = 0; i < 2; i++) {
            // Blanking the page first means that waiting for COMMENTLISTURL proves a fresh reload
            // after this post.
            page.loadUrl("about:blank");
            text.setText("好新闻" + i);
            if (i == 0) {
                comments.getView().findViewById(R.id.comment_send).performClick();
            } else {
                // The keyboard's send action takes the second path to posting.
                text.onEditorAction(EditorInfo.IME_ACTION_SEND);
            }
            TestServer.waitFor(() -> (Consts.COMMENTLISTURL + "a2").equals(shadowOf(page).getLastLoadedUrl()));
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        }

        comments.getView().findViewById(R.id.live).performClick();
        assertSame(news, top());
        // The count refreshes after the comment page closes.
        TestServer.waitFor(() -> size.getText().toString().equals(String.valueOf(before + 2)));

        // Back steps back through the comments' web history; without it, back returns to the article.
        news.getView().findViewById(R.id.comment_pic).performClick();
        WebView again = web(top());
        // Two history entries make goBack possible, so the first back press steps back in the web
        // view and leaves the comment page on top.
        shadowOf(again).pushEntryToHistory(Consts.COMMENTLISTURL + "a2");
        shadowOf(again).pushEntryToHistory("about:blank");
        a.onBackPressed();
        assertTrue(top() instanceof CommentDetailTabFragment);
        assertEquals(1, shadowOf(again).getGoBackInvocations());
        // With the web history stepped back, the next press closes the comment page instead of the
        // activity.
        a.onBackPressed();
        assertSame(news, top());
        assertFalse(a.isFinishing());
    }

    @Test
    public void newsDetailCollectsUncollectsAndKeepsHistory() throws Exception {
        NewsDetailTabFragment news = openArticle();
        final View save = news.getView().findViewById(R.id.save_pic);
        // Reads the same database the app writes to.
        SQLiteDatabase db = new DBHelper(a).getReadableDatabase();
        // Opening an article writes a history row off the main thread, so the test waits for it.
        TestServer.waitFor(() -> !DBHelper.getHisList(db).isEmpty());
        History his = DBHelper.getHisList(db).get(0);
        assertEquals(ARTICLE, his.url);
        assertEquals("地铁", his.title);
        // A lookup argument for CheckCollTask, carrying the article URL with an empty title and
        // thumbnail.
        Collection article = new Collection(ARTICLE, "", "");

        save.performClick();
        // The save icon's selected state changes only once the collect task finishes, so the test
        // waits on it.
        TestServer.waitFor(save::isSelected);
        assertEquals(1, DBHelper.CheckCollTask(db, article).size());
        save.performClick();
        TestServer.waitFor(() -> !save.isSelected());
        assertEquals(0, DBHelper.CheckCollTask(db, article).size());
        // Removing the collection ends with this toast.
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        // The rest of the test checks only the icon, so the database handle is closed here.
        db.close();

        // reopened after collecting: CheckIsExitTask sets the icon
        save.performClick();
        TestServer.waitFor(save::isSelected);
        // Closing and reopening the article shows that the reopened page sets the icon from the
        // stored collection.
        news.getView().findViewById(R.id.live).performClick();
        View again = openArticle().getView().findViewById(R.id.save_pic);
        TestServer.waitFor(again::isSelected);
    }

    @Test
    public void newsDetailActsOnPageEventsAndFontSlider() throws Exception {
        NewsDetailTabFragment news = openArticle();
        WebView view = web(news);
        View save = news.getView().findViewById(R.id.save_pic);
        JavaScriptObject js = bridge(view);
        // The page reports its collected state as "1" or "0", and the icon follows it.
        js.showSaveDialog("1");
        assertTrue(save.isSelected());
        js.showSaveDialog("0");
        assertFalse(save.isSelected());
        js.setDetailHtmlData("<p>a2</p>");
        js.getVideoPlayPath("clip.mp4");
        // Page data is cached under "detail" plus the id, and the video path under the same key
        // plus "URL", here detaila2 and detaila2URL.
        assertEquals("<p>a2</p>", a.getSharedPreferences("cache", 0).getString("detaila2", ""));
        assertEquals("clip.mp4", a.getSharedPreferences("cache", 0).getString("detaila2URL", ""));

        // the page asks for a login; once logged in the page is handed the user
        js.sendLoginAction();
        // sendLoginAction puts the login page on top.
        Fragment login = top();
        ((TextView) login.getView().findViewById(R.id.login_account)).setText("test");
        ((TextView) login.getView().findViewById(R.id.login_password)).setText("123456");
        login.getView().findViewById(R.id.login_submit).performClick();
        // After login the web view is given javascript:loginUser with the user's id u1 as its
        // first argument, and the login page closes.
        TestServer.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:loginUser(\"u1\","));
        assertSame(news, top());

        js.sendShareAction("");
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        RangeSliderView slider = (RangeSliderView) popup.getContentView().findViewById(R.id.font_slider);
        // The slider keeps its listener in a private field, so reflection fetches it, and
        // onSlide(i) acts as if the slider moved to position i.
        Field listener = RangeSliderView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Position i stores fonts[i] and applies zooms[i]; for example, position 2 stores FONTBIG
        // and sets the zoom to 105.
        String[] fonts = {Consts.FONTSMALL, "normal", Consts.FONTBIG, Consts.FONTLARGE};
        int[] zooms = {90, 100, 105, 110};
        for (int i = 0; i < 4; i++) {
            ((RangeSliderView.OnSlideListener) listener.get(slider)).onSlide(i);
            assertEquals(fonts[i], a.getSharedPreferences("firsteye", 0).getString(Consts.TITLEFONTSIZE, ""));
            assertEquals(zooms[i], view.getSettings().getTextZoom());
            // A topics tab in a newly built activity reads the stored size and applies the same
            // zoom.
            assertEquals(zooms[i], web(openFreshTopicsTab()).getSettings().getTextZoom());
        }

        // The page's back action returns to MainFragment.
        js.sendBackAction();
        assertTrue(top() instanceof MainFragment);
    }

    /** A new MainActivity's topics tab, which reads the stored font size. */
    private Fragment openFreshTopicsTab() throws Exception {
        // topics() reads the field a, so it is pointed at the new activity for the call and
        // restored afterwards.
        MainActivity old = a;
        // the same event bus: the news page stays subscribed
        HomeNativeFragment.guideFinish = false;
        // setup creates, starts and resumes a second MainActivity, which is handed to
        // TestServer.launch.
        a = TestServer.launch(Robolectric.buildActivity(MainActivity.class).setup());
        topics();
        Fragment main = a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        Fragment tab = main.getChildFragmentManager().findFragmentByTag(FirstTabFragment.class.getName());
        // Later assertions in the caller run against the original activity again.
        a = old;
        return tab;
    }

    @Test
    public void bridgeOpensLoginUploadImagesAndVideos() throws Exception {
        // The bridge comes from the topics tab's web view.
        JavaScriptObject js = bridge(topics());
        js.sendLoginAction();
        assertTrue(top() instanceof LoginFragment);

        js.createUGC();
        // createUGC starts UgcUploadActivity as a separate activity, not as a fragment.
        assertEquals(UgcUploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The JSON lists three images and index 1; the preview is added as the last child of the
        // content view, with its pager on item 1.
        js.getImagesArray("{\"pics\":[\"" + Consts.SERVER + "files/news.png\",\"b\",\"c\"],\"index\":1}");
        ShadowLooper.idleMainLooper();
        PreviewLayout preview = (PreviewLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, ((ViewPager) preview.getChildAt(0)).getCurrentItem());
        assertTrue(ImageShowerUtil.isVisible());
        // Back is sent as a key down and up through dispatchKeyEvent; the preview handles it
        // before any page does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ImageShowerUtil.isVisible());
        // Running tasks scheduled up to a second ahead lets the preview's delayed removal from the
        // content view happen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-1, content.indexOfChild(preview));
        // The back key closed only the preview; the login page is still on top.
        assertTrue(top() instanceof LoginFragment);

        // an index equal to the list size is out of range: the first image
        js.getImagesArray("{\"pics\":[\"a\",\"b\",\"c\"],\"index\":3}");
        ShadowLooper.idleMainLooper();
        preview = (PreviewLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0, ((ViewPager) preview.getChildAt(0)).getCurrentItem());
        // hide returns true while a preview is shown, and it closes this one.
        assertTrue(ImageShowerUtil.hide());

        final String url = Consts.SERVER + "files/clip.mp4";
        // Registers a 1000 ms clip with no preparation delay for this URL, so the shadow player
        // can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player that the video page creates.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        // The current orientation, which the UGC video must leave unchanged.
        int orientation = a.getRequestedOrientation();
        js.getUgcVideoPlayPath(url);
        Fragment video = top();
        assertTrue(video instanceof VideoDetailFragment);
        assertEquals(orientation, a.getRequestedOrientation());
        TextureView surface = (TextureView) video.getView().findViewById(R.id.surface);
        // Reports a surface as ready, which is what lets the page start playback.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        ShadowLooper.idleMainLooper();
        // Playback reaches STARTED using the URL passed through the bridge.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
        video.getView().findViewById(R.id.close).performClick();

        // Mode 2 opens the video in landscape, and back restores the saved orientation.
        js.getLandVideoPlayPath(url, 2);
        assertTrue(top() instanceof VideoDetailFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.onBackPressed();
        assertFalse(top() instanceof VideoDetailFragment);
        assertEquals(orientation, a.getRequestedOrientation());
    }
}
