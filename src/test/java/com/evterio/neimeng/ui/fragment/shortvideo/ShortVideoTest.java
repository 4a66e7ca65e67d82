/*
 * Drives the short-video tab through MainActivity and TestServer: the video grid with view and
 * like counts merged in from batch statistics requests, pull-to-refresh and paging, load failures,
 * the detail page's playback, likes, comments and sharing, and ActiveUtils.getComments parsing.
 * Tests seed and read counts by posting straight to ACTIVEAPIURL with post and counts, open the
 * list with openList or openDetail, and poll TestServer.waitFor because requests finish off the
 * main thread. A user counts as logged in once login writes an id into the "firsteye" preferences,
 * and tearDown clears TestServer's forced answers. Tile 0 holds v3, tile 1 v2 and tile 2 v1.
 */
package com.evterio.neimeng.ui.fragment.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.MainActivity;
import com.evterio.neimeng.R;
import com.evterio.neimeng.TestServer;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.CommentDetail;
import com.evterio.neimeng.ui.fragment.shortvideo.util.ActiveUtils;
import com.evterio.neimeng.ui.view.BottomBar;
import com.evterio.neimeng.ui.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import me.yokeyword.fragmentation.SupportFragment;

/** The short-video tab through MainActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h800dp")
public class ShortVideoTest {
    private MainActivity a;
    /**
     * Kept so a test can pause and resume the activity around playback.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private ShortVideoFragment list;

    @After
    public void tearDown() throws Exception {
        TestServer.answer(null, 0, null);
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void listLoadsMergesCountsRefreshesAndPages() throws Exception {
        // Records one view and one like for v2 before the list asks for its counts.
        post("api/statistic/v1/addPv", "beCountId=v2");
        post("api/statistic/v1/addSupport", "beCountId=v2");
        openList();
        // The expected label is the server's count plus a suffix: a count of 5 gives "5次播放".
        final String views = counts("queryPvUvNumBatch").getJSONObject("pvResults").get("v2") + "次播放";
        final String likes = counts("querySupportNumBatch").get("v2") + "赞";
        // Polled because the counts arrive after the tiles and are merged into them later.
        TestServer.waitFor(() -> text(grid().getChildAt(1), R.id.look_num).equals(views)
                && text(grid().getChildAt(1), R.id.like_num).equals(likes));
        assertEquals("草原日出", text(grid().getChildAt(0), R.id.title));
        assertEquals(3, grid().getCount());

        // A downward pull refreshes from the top; the notice then reports the 3 items received.
        pull(refreshView(list.getView()), 300);
        final TextView notice = (TextView) list.getView().findViewById(R.id.update_notice);
        TestServer.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("成功为您推荐了3条内容", notice.getText().toString());

        // On this short screen the grid scrolls: down to its end before the pull for more.
        grid().scrollListBy(300);
        // The grid must have really scrolled, or the pull below would refresh the top instead of
        // asking for page 2.
        assertTrue(grid().canScrollVertically(-1));
        // Page 2 is empty: the list stays and the footer says so.
        pull(refreshView(list.getView()), -300);
        TestServer.waitFor(() -> "已无更多数据".equals(footer(refreshView(list.getView()))));
        assertEquals(3, grid().getCount());
        assertEquals(View.GONE, list.getView().findViewById(R.id.nodata_layout).getVisibility());

        // 回顶部 brings the grid back to its first tile.
        list.getView().findViewById(R.id.to_top).performClick();
        TestServer.waitFor(() -> !grid().canScrollVertically(-1));
        assertEquals(0, grid().getFirstVisiblePosition());
    }

    /** Counts asked for the second page only: the first page's tiles keep the counts they have. */
    @Test
    public void countsMissingForAnIdKeepItsOwn() throws Exception {
        post("api/statistic/v1/addPv", "beCountId=v3");
        openList();
        // With pages of 2 the first page holds only v3 and v2.
        pageSize(2);
        list.onHeaderRefresh(refreshView(list.getView()));
        final String views = counts("queryPvUvNumBatch").getJSONObject("pvResults").get("v3") + "次播放";
        // Tile 0 is v3, so its label must match the count read just before.
        TestServer.waitFor(() -> grid().getCount() == 2 && text(grid().getChildAt(0), R.id.look_num).equals(views));
        // The server's v3 count grows after the first page is shown; v1 gets a view so its tile
        // has a count to show.
        post("api/statistic/v1/addPv", "beCountId=v3");
        post("api/statistic/v1/addPv", "beCountId=v1");
        final String v1 = counts("queryPvUvNumBatch").getJSONObject("pvResults").get("v1") + "次播放";

        pull(refreshView(list.getView()), -300);
        TestServer.waitFor(() -> grid().getCount() == 3 && text(grid().getChildAt(2), R.id.look_num).equals(v1));
        // Page 2 asked for v1's counts only, so tile 0 keeps the older v3 count.
        assertEquals(views, text(grid().getChildAt(0), R.id.look_num));
    }

    @Test
    public void failedLoadsShowNoDataOrToast() throws Exception {
        // Every list request fails with 503 until the override is cleared.
        TestServer.answer("list", 503, "");
        openList();
        final View noData = list.getView().findViewById(R.id.nodata_layout);
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        TestServer.answer(null, 0, null);
        pageSize(2);
        // Tapping the no-data layout retries; with pages of 2 the grid fills with 2 tiles.
        noData.performClick();
        TestServer.waitFor(() -> grid().getCount() == 2 && noData.getVisibility() == View.GONE);

        // a failed pull ends, and the page that failed is the next one asked for
        TestServer.answer("list", 503, "");
        PullToRefreshView pull = refreshView(list.getView());
        // The first round pulls down (header refresh), the second up (footer load); each must end
        // with a toast.
        for (float dy : new float[]{300, -300}) {
            ShadowToast.reset();
            pull(pull, dy);
            TestServer.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
            // After a failure the header (child 0) or footer (last child) is hidden again.
            assertEquals(View.GONE, pull.getChildAt(dy > 0 ? 0 : pull.getChildCount() - 1).getVisibility());
        }
        assertEquals(2, grid().getCount());
        TestServer.answer(null, 0, null);
        // With requests working again, the page that failed is asked for and brings the third
        // tile.
        pull(pull, -300);
        TestServer.waitFor(() -> grid().getCount() == 3);
    }

    @Test
    public void detailShowsPlaysAndCountsAView() throws Exception {
        final int views = counts("queryPvUvNumBatch").getJSONObject("pvResults").getInt("v1");
        // Tile 2 is v1; opening its detail must add one view on the server.
        View detail = openDetail(2);
        assertTrue(top() instanceof VideoDetailFragment);
        assertEquals("文艺频道", text(detail, R.id.user_name));
        assertEquals("马头琴演奏", text(detail, R.id.detail));
        TestServer.waitFor(() -> counts("queryPvUvNumBatch").getJSONObject("pvResults").getInt("v1") == views + 1);

        // Registers v1.mp4 with ShadowMediaPlayer, 1000 ms long with no preparation delay, so the
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Consts.SERVER + "files/v1.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // paused before the texture comes: no player starts until the page is back
        controller.pause();
        ((TextureView) detail.findViewById(R.id.surface)).setSurfaceTexture(new SurfaceTexture(0));
        final View cover = detail.findViewById(R.id.thumbnail);
        // 600 ms of main-looper time pass and the cover is still shown, as no player has started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, cover.getVisibility());
        controller.resume();
        TestServer.waitFor(() -> {
            // Advances the looper 200 ms per poll until playback hides the cover.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return cover.getVisibility() == View.GONE;
        });

        detail.findViewById(R.id.close).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // Closing the detail leaves the activity's back stack empty.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void likeNeedsLoginCountsOncePerUserAndShowsOnReopen() throws Exception {
        final int before = counts("querySupportNumBatch").getInt("v3");
        final ImageView like = (ImageView) openDetail(0).findViewById(R.id.add_like);
        // Without a user id, tapping like opens the login page instead of liking.
        like.performClick();
        assertTrue(top() instanceof LoginFragment);

        login("u1");
        // Reopening pops every back-stack entry, login included, and taps the tile again so the
        // page reads the new id.
        final ImageView like1 = (ImageView) reopenDetail(0).findViewById(R.id.add_like);
        // the page's own like check answers first, as it does before a user can tap
        TestServer.settle();
        like1.performClick();
        // A like disables the button and adds exactly one to v3's count.
        TestServer.waitFor(() -> !like1.isEnabled() && counts("querySupportNumBatch").getInt("v3") == before + 1);
        // The button switches to video_give_like_s.
        assertEquals(R.drawable.video_give_like_s, shadowOf(like1.getDrawable()).getCreatedFromResId());

        // Reopened, the earlier like shows and can't be given again.
        final ImageView like2 = (ImageView) reopenDetail(0).findViewById(R.id.add_like);
        TestServer.waitFor(() -> !like2.isEnabled());
        assertEquals(R.drawable.video_give_like_s, shadowOf(like2.getDrawable()).getCreatedFromResId());

        // A different user may like the same video, bringing the total to two above the start.
        login("u2");
        final ImageView like3 = (ImageView) reopenDetail(0).findViewById(R.id.add_like);
        TestServer.settle();
        like3.performClick();
        TestServer.waitFor(() -> !like3.isEnabled() && counts("querySupportNumBatch").getInt("v3") == before + 2);
    }

    @Test
    public void commentNeedsLoginPostsAndShowsInTheList() throws Exception {
        // Ten comments on v2 are written straight to the server before the page opens.
        for (int i = 0; i < 10; i++) {
            post("u9/interactive/v3/comment/createCommentEfficient", new JSONObject().put("pid", "v2")
                    .put("content", "评论" + i).put("isCache", "yes").toString());
        }
        View detail = openDetail(1);
        final EditText edit = (EditText) detail.findViewById(R.id.edit_comment);
        // Focusing the comment box without a user id moves focus to close and opens the login
        // page, which is then popped.
        edit.requestFocus();
        assertTrue(detail.findViewById(R.id.close).isFocused());
        assertTrue(top() instanceof LoginFragment);
        a.getSupportFragmentManager().popBackStackImmediate();

        login("u1");
        // Comment posts fail with 503 until the override is cleared.
        TestServer.answer("createCommentEfficient", 503, "");
        edit.setText("断网");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.answer(null, 0, null);
        ShadowToast.reset();
        // A blank comment shows no toast, which is why only one toast is counted below.
        edit.setText("   ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        edit.setText("好看");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Typed while the post is in flight; success clears the box, so the wait also requires it
        // empty.
        edit.setText("草稿");
        TestServer.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && edit.getText().length() == 0);
        assertEquals(1, ShadowToast.shownToastCount());

        detail.findViewById(R.id.comment_detail).performClick();
        PopupWindow popup = popup();
        assertTrue(popup instanceof CommentPopWindow && popup.isShowing());
        final View content = popup.getContentView();
        final TextView count = (TextView) content.findViewById(R.id.commentCount);
        final ListView rows = (ListView) content.findViewById(R.id.listview);
        // The header follows the rows loaded: 11 comments exist, but the first page shows 10,
        // newest first, so 评论0 is still to come.
        TestServer.waitFor(() -> "10条评论".equals(count.getText().toString()));
        CommentDetail first = (CommentDetail) rows.getAdapter().getItem(0);
        assertEquals("好看", first.getComment());
        assertEquals("评论1", ((CommentDetail) rows.getAdapter().getItem(9)).getComment());

        CommentPopWindow comments = (CommentPopWindow) popup;
        // the page that failed is the next one asked for
        TestServer.answer("queryCommentByJsonEfficient", 503, "");
        // A failed footer load is followed by a successful one that brings the 11th row.
        comments.onFooterRefresh(refreshView(content));
        TestServer.settle();
        TestServer.answer(null, 0, null);
        comments.onFooterRefresh(refreshView(content));
        TestServer.waitFor(() -> "11条评论".equals(count.getText().toString()));
        // A third load finds nothing and the footer says so.
        comments.onFooterRefresh(refreshView(content));
        TestServer.waitFor(() -> "已无更多数据".equals(footer(refreshView(content))));
        // Refreshing from the top reloads the first page only, back to 10 rows.
        comments.onHeaderRefresh(refreshView(content));
        TestServer.waitFor(() -> "10条评论".equals(count.getText().toString()));
    }

    @Test
    public void shareHandsLinkTitleAndThumbnailToTheClients() throws Exception {
        View detail = openDetail(0);
        // Empties the queue of started activities so the share intents below are the only ones
        // left.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the list's permission request
        }
        // as a device does, an activity that isn't installed can't be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no matching activity installed, the share shows a toast instead of starting
        // anything.
        detail.findViewById(R.id.share_pic).performClick();
        popup().getContentView().findViewById(R.id.circle).performClick();
        TestServer.waitFor(() -> "未发现微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // Registers three share components, each with an ACTION_SEND filter for text/plain, so the
        // share intents can resolve.
        for (String[] c : new String[][]{{"com.tencent.mm", "Share"}, {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},
                {"com.tencent.mobileqq", "Share"}}) {
            ComponentName name = new ComponentName(c[0], c[1]);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(name);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(name, filter);
        }
        // Tile 0 is v3, so the shared link ends in "?v3".
        String link = Consts.SHAREURL + "?v3";
        for (int id : new int[]{R.id.wx, R.id.circle, R.id.qq}) {
            detail.findViewById(R.id.share_pic).performClick();
            popup().getContentView().findViewById(id).performClick();
            TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent sent = shadowOf(a).getNextStartedActivity();
            // The text is the title, a space and the link.
            assertEquals("草原日出 " + link, sent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("草原日出", sent.getStringExtra(Intent.EXTRA_TITLE));
            // The qq target gets the thumbnail as a URL; the other two get image bytes.
            if (id == R.id.qq) {
                assertEquals(Consts.SERVER + "files/video.png", sent.getStringExtra("thumbnail"));
            } else {
                assertTrue(sent.getByteArrayExtra("thumbnail").length > 0);
            }
        }
        // No component was registered for sina, so it shows a toast.
        detail.findViewById(R.id.share_pic).performClick();
        popup().getContentView().findViewById(R.id.sina).performClick();
        assertEquals("未发现微博客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getCommentsParsesGoodAndBrokenReplies() throws Exception {
        JSONObject full = new JSONObject().put("content", "第一").put("doCommentName", "甲").put("ctime", "2019-06-01 08:00:00")
                .put("doCommentPortrait", "h.png").put("likeNum", "3").put("images", new JSONArray().put("a.png"));
        // The third entry is a bare string rather than an object.
        JSONArray data = new JSONArray().put(full).put(new JSONObject().put("content", "第二")).put("broken")
                .put(new JSONObject().put("content", "第三"));
        ArrayList<CommentDetail> got = ActiveUtils.getComments(new JSONObject().put("code", "0").put("data", data).toString());
        // Parsing stops at the broken entry: only the two entries before it come back.
        assertEquals(2, got.size());
        assertEquals("第一", got.get(0).getComment());
        assertEquals("甲", got.get(0).getDoCommentName());
        assertEquals("2019-06-01 08:00:00", got.get(0).getCommentTime());
        assertEquals("h.png", got.get(0).getDoCommentHead());
        // A missing name reads as an empty string.
        assertEquals("", got.get(1).getDoCommentName());

        // A non-"0" code, a body that is not JSON and data that is not an array all give an empty
        // list.
        assertTrue(ActiveUtils.getComments(new JSONObject().put("code", "1").put("data", data).toString()).isEmpty());
        assertTrue(ActiveUtils.getComments("<html>").isEmpty());
        assertTrue(ActiveUtils.getComments("{\"code\":\"0\",\"data\":\"x\"}").isEmpty());
    }

    /** The list asks for pages of n videos. */
    private void pageSize(int n) throws Exception {
        // Sets the list fragment's private pageSize by reflection; it only affects requests made
        // afterwards.
        java.lang.reflect.Field size = ShortVideoFragment.class.getDeclaredField("pageSize");
        size.setAccessible(true);
        size.setInt(list, n);
    }

    /** MainActivity past its splash, on the short-video tab. */
    private void openList() throws Exception {
        // The controller is kept in the field so detail tests can pause and resume the activity.
        a = TestServer.launch(controller = TestServer.start());
        ((BottomBar) a.findViewById(R.id.bottomBar)).getChildAt(MainFragment.FOURTH).performClick();
        ShadowLooper.idleMainLooper();
        list = (ShortVideoFragment) a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(ShortVideoFragment.class.getName());
    }

    /** The shown page on top (Glide's own fragments left out). */
    private SupportFragment top() {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        // The loop has no lower bound and expects at least one visible SupportFragment to be
        // present.
        for (int i = all.size() - 1; ; i--) {
            if (all.get(i) instanceof SupportFragment && !all.get(i).isHidden()) {
                return (SupportFragment) all.get(i);
            }
        }
    }

    /** Opens the list and taps the tile at position; returns the detail page's view. */
    private View openDetail(final int position) throws Exception {
        openList();
        TestServer.waitFor(() -> grid().getCount() == 3);
        // The tile's position is passed as both position and id.
        grid().performItemClick(grid().getChildAt(position), position, position);
        return top().getView();
    }

    private View reopenDetail(int position) throws Exception {
        // Popping everything inclusive returns to the list, whatever pages were opened over it.
        a.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        grid().performItemClick(grid().getChildAt(position), position, position);
        return top().getView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private GridView grid() {
        return (GridView) list.getView().findViewById(R.id.mListView);
    }

    private static PullToRefreshView refreshView(View root) {
        return (PullToRefreshView) root.findViewById(R.id.main_pull_refresh_view);
    }

    private static String footer(PullToRefreshView v) {
        // The footer is the pull view's last child, a TextView.
        return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
    }

    private static String text(View row, int id) {
        // A row not yet laid out reads as "", so waitFor conditions stay false instead of
        // throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag over the view: down, move by dy, up. */
    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down drags start near the top and up drags low: dy = 300 moves 10, 160, 310 and dy =
        // -300 moves 400, 250, 100.
        float y = dy > 0 ? 10 : 400;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    private static void login(String userId) {
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication(), "firsteye").putString(Consts.USERID, userId);
    }

    private static JSONObject counts(String batch) throws Exception {
        // Asks for counts of all three videos; for page views the numbers sit under "pvResults".
        return post("api/statistic/v1/" + batch, "beCountIds=v1,v2,v3").getJSONObject("data");
    }

    /** Posts straight to the stand-in (form fields, or JSON when the body starts with "{"). */
    private static JSONObject post(String path, String body) throws Exception {
        TestServer.get();
        HttpURLConnection c = (HttpURLConnection) new URL(Consts.ACTIVEAPIURL + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        // Closing the stream finishes the request body before the response is read.
        out.close();
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
