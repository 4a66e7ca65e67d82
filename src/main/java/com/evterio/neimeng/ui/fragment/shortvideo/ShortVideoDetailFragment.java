/*
 * Plays one short video in a loop behind its cover image and offers like, comment, comment list
 * and sharing for it. The ShortVideoInfo comes in through newInstance and feeds the title, the
 * images, the network calls and the share fields. onResume starts playback, polling until the
 * TextureView has a texture. onPause and texture destruction release the player. Sharing flows
 * from the popup to onClick, then through a downloaded or built thumbnail, then a myHandler
 * message to ShareUtil. Liking and commenting need a user id in the "firsteye" preferences;
 * without one a LoginFragment is opened through EventBus.
 */
package com.evterio.neimeng.ui.fragment.shortvideo;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.BeComment;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.ShortVideoInfo;
import com.evterio.neimeng.ui.fragment.shortvideo.util.ActiveUtils;
import com.evterio.neimeng.utls.GlideCircleTransform;
import com.evterio.neimeng.network.SSLContextUtil;
import com.evterio.neimeng.utls.ShareUtil;
import com.evterio.neimeng.utls.UtilsTools;
import com.github.channguyen.rsv.RangeSliderView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

import javax.net.ssl.SSLContext;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Serves as its own listener for clicks, player preparation, texture lifecycle and root layout
 * changes, so every callback works on the shared fields below.
 */
public class ShortVideoDetailFragment extends SupportFragment implements View.OnClickListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener, View.OnLayoutChangeListener {

    private static final String TAG = "ShortVideoDetail";
    /**
     * Bundle key under which newInstance stores the ShortVideoInfo and onCreateView reads it back.
     */
    private static String NEWSINFO = "newsInfo";
    private ShortVideoInfo info;
    private ImageView mAddLike, mShare, mCommentDetail;
    private EditText mEditText;
    private TextView mTitle, mDetail;
    private TextureView mPreview;
    private ImageView mThumbnail, mHeadPic, mClose;
    private LinearLayout mCommentLayout;

    private RangeSliderView mSliderView;
    private TextView mFontBig, mFontMiddle, mFontLarge, mFontSmall;
    private MediaPlayer mMediaPlayer;
    public String path = "http://video.example/oss/sample/playlist.m3u8";
    private String tPath = "http://image.example/oss/sample/cover.jpg";
    private View rootView;
    /**
     * Defaults only; onCreateView replaces shareUrl, shareThumbnail and shareTitle from info
     * before any share handler can read them.
     */
    private String shareUrl = "https://www.baidu.com/";
    private String shareThumbnail = tPath;
    private String shareTitle = "分享百度";

    /**
     * Wraps the info in the arguments Bundle so it survives recreation of the fragment;
     * onCreateView depends on this entry being present.
     */
    public static ShortVideoDetailFragment newInstance(ShortVideoInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(NEWSINFO, info);
        ShortVideoDetailFragment fragment = new ShortVideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private PopupWindow popupWindow;
    private ImageView mCircleIcon, mWXIcon, mQQ, mSina;
    private Button mCancel;
    private Button mCopy;
    /**
     * Message codes for myHandler; getImageFromNetByUrl maps its toWhere argument 0, 1 and 2 onto
     * SHAREWX, SHARECIRCLE and SHARESINA.
     */
    private static final int SHAREWX = 1, SHARECIRCLE = 2, SHARESINA = 3;
    /**
     * screenHeight is the reference for the keyboard threshold in onLayoutChange.
     */
    private int screenWidth, screenHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shortvideo_detail, container, false);
        // Requires the fragment to have been built through newInstance, so the arguments hold the
        // info.
        info = (ShortVideoInfo) getArguments().getSerializable(NEWSINFO);
        shareThumbnail = info.getPicUrl();
        shareTitle = info.getTitle();
        // For example, with id 42 the share link becomes Consts.SHAREURL followed by "?42".
        shareUrl = Consts.SHAREURL + "?" + info.getId();
        // initView must run first because initData and initEditView write to the views it looks
        // up.
        initView(view);
        initData();
        initEditView();
        return view;
    }

    public void initView(View view) {
        mCommentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
        mShare = (ImageView) view.findViewById(R.id.share_pic);
        mAddLike = (ImageView) view.findViewById(R.id.add_like);
        mCommentDetail = (ImageView) view.findViewById(R.id.comment_detail);
        rootView = view.findViewById(R.id.news_layout);
        mTitle = (TextView) view.findViewById(R.id.user_name);
        mDetail = (TextView) view.findViewById(R.id.detail);
        mPreview = (TextureView) view.findViewById(R.id.surface);
        mThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        mHeadPic = (ImageView) view.findViewById(R.id.headpic);
        mClose = (ImageView) view.findViewById(R.id.close);
        mEditText = (EditText) view.findViewById(R.id.edit_comment);

        // Playback start does not come from onSurfaceTextureAvailable; playVideo polls for the
        // texture, and only destruction is handled here.
        mPreview.setSurfaceTextureListener(this);

        mClose.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mAddLike.setOnClickListener(this);
        mCommentDetail.setOnClickListener(this);
        // Root layout changes are how the keyboard opening and closing is detected in
        // onLayoutChange.
        rootView.addOnLayoutChangeListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_pen);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, 35, 35);
        mEditText.setCompoundDrawables(drawable, null, null, null);

        // Rect对象描述的是去掉状态栏的界面
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Cover and video take the height of the visible display frame; for a frame with top 72
        // and bottom 1920 both become 1848 pixels tall.
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) mThumbnail.getLayoutParams();
        thumbParams.height = rect.bottom - rect.top;
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        videoParams.height = rect.bottom - rect.top;
        // Kept for onLayoutChange, where a third of this value separates a keyboard change from
        // smaller layout shifts.
        screenHeight = UtilsTools.gethigh(getContext());
    }

    /**
     * 焦点变化时，弹出登陆
     */
    private void initEditView() {
        // Logged-out users cannot type: gaining focus without a stored user id closes the keyboard
        // and opens the login page instead.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(getContext(), "firsteye");
                String userId = helper.getString(Consts.USERID);
                if (hasFocus && TextUtils.isEmpty(userId)) {
                    hideSoftInput();
                    // Moving focus to the close button drops it from the edit field, so the field
                    // can take focus again later and re-run this check.
                    mClose.requestFocus();
                    EventBus.getDefault().post(new StartBrotherEvent(LoginFragment.newInstance()));
                }
            }
        });
        // Submits the comment from the keyboard action; a true return consumes the action so the
        // field keeps its default behaviour only for other keys.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String commentStr = mEditText.getText().toString().trim();
                //判断是否是“Enter”键(66)或“搜索”键(3)
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 判空处理
                    if (TextUtils.isEmpty(commentStr)) {
                        return true;
                    }
                    // 提交评论
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        String type = "shortVideo";
                        String flag = "yes";
                        BeComment beComment = null;
                        String title = info.getTitle();
                        // The field is cleared right after the request is issued, without waiting
                        // for its outcome.
                        ActiveUtils.addCommentTask(getContext(), info.getId(), type, flag, beComment, title, commentStr, false);
                        hideSoftInput();
                        mEditText.setText("");
                    }
                    return true;
                }
                // Other actions and keys are left for the default handling.
                return false;
            }
        });
    }

    private void initData() {
        mTitle.setText(info.getPublishName());
        mDetail.setText(info.getTitle());
        // Cover image is shown until onPrepared hides it; SOURCE caching keeps the original
        // download on disk.
        Glide.with(getActivity())
                .load(info.getPicUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mThumbnail);
        // Publisher avatar is cut into a circle, with the tx drawable both while loading and on
        // failure.
        Glide.with(getActivity())
                .load(info.getPublishUrl())
                .placeholder(R.drawable.tx)
                .error(R.drawable.tx)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new GlideCircleTransform(getContext()))
                .into(mHeadPic);
        // Runs on every onCreateView, so each new view of the fragment reports once.
        ActiveUtils.addPvUvNum(getContext(), info.getId(), info.getTitle(), null);
        // 查询是否已点赞
        ActiveUtils.checkLike(getContext(), info.getId(), new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.e(TAG, "check 点赞 ：" + response.get().toString());
                try {
                    // The "data" field is read as text and parsed again; getString returns the
                    // JSON text of a nested object, so both forms reach checkFlag.
                    JSONObject jb = new JSONObject(response.get().toString());
                    String data = jb.getString("data");
                    JSONObject js = new JSONObject(data);
                    boolean flag = js.getBoolean("checkFlag");
                    if (flag) {
                        mAddLike.setImageResource(R.drawable.video_give_like_s);
                        // An already liked video gets the filled icon and a disabled button, so
                        // onClick never sends a second like.
                        mAddLike.setEnabled(false);
                    } else {
                        mAddLike.setImageResource(R.drawable.video_give_like);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so TabSelectedEvent reaches
        // onRefreshUI only while the fragment is resumed.
        EventBus.getDefault().register(this);
        // The cover hides the empty preview again on each resume until the new player reports
        // prepared.
        mThumbnail.setVisibility(View.VISIBLE);
        playVideo(info.getVideoUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // a retry still waiting for the texture would start a player while paused
        mHandler.removeMessages(0);
        releaseMediaPlayer();
    }

    @Subscribe
    public void onRefreshUI(TabSelectedEvent event) {
        // Only the REFRESHUI position resets the input; other tab events are ignored.
        if (event.position == ActiveUtils.REFRESHUI) {
            mEditText.setText("");
            mEditText.setHint("写评论");
        }
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for the fragment's own buttons and the share popup icons, which
        // showPopupWindow wires to this listener.
        switch (v.getId()) {
            case R.id.cancel:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.close:
                hideSoftInput();
                pop();
                break;
            case R.id.comment_detail:
//                新闻评论列表
                CommentPopWindow popWindow = new CommentPopWindow(getActivity(), info.getId());
                popWindow.showAtLocation(mCommentLayout, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.share_pic:
                hideSoftInput();
                showPopupWindow();
                break;
            case R.id.add_like:
                // Same login gate as the comment field: no stored user id opens the login page and
                // sends nothing.
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(getContext(), "firsteye");
                String userId = helper.getString(Consts.USERID);
                if (TextUtils.isEmpty(userId)) {
                    EventBus.getDefault().post(new StartBrotherEvent(LoginFragment.newInstance()));
                } else {
                    ActiveUtils.addLike(getContext(), info.getId(), info.getTitle(), "shortVideo", new HttpListener<String>() {
                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            Log.e(TAG, "ADD like " + response.get().toString());
                            try {
                                JSONObject jb = new JSONObject(response.get().toString());
                                String data = jb.getString("data");
                                JSONObject js = new JSONObject(data);
                                // influenceNum 0 keeps the unliked icon; any other value marks the
                                // like as done and disables the button.
                                int likeNum = js.getInt("influenceNum");
                                if (likeNum == 0) {
                                    mAddLike.setImageResource(R.drawable.video_give_like);
                                } else {
                                    mAddLike.setEnabled(false);
                                    mAddLike.setImageResource(R.drawable.video_give_like_s);
                                }

                            } catch (Exception e) {

                            }
                            // Sits outside the try block, so the like count is reported even when
                            // the reply cannot be parsed.
                            ActiveUtils.addLikeNum(getContext(), info.getId(), info.getTitle(), null);
                        }

                        @Override
                        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

                        }
                    });
                }
                break;
            case R.id.wx:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // With a thumbnail URL the image is downloaded first; otherwise the launcher icon
                // is scaled to 200x200, the full-size copy recycled, and the PNG bytes posted at
                // once.
                if (!TextUtils.isEmpty(shareThumbnail)) {
                    getImageFromNetByUrl(shareThumbnail, 0);
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                    bmp.recycle();
                    Message msg = new Message();
                    msg.obj = bmpToByteArray(thumbBmp, true);
                    msg.what = SHAREWX;
                    myHandler.sendMessage(msg);
                }
                break;
            // Same flow as the wx case; only the message code differs, which makes myHandler pass
            // true to shareMediaSetToWX.
            case R.id.circle:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (!TextUtils.isEmpty(shareThumbnail)) {
                    getImageFromNetByUrl(shareThumbnail, 1);
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    //压缩图片
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                    bmp.recycle();
                    Message msg = new Message();
                    msg.obj = bmpToByteArray(thumbBmp, true);
                    msg.what = SHARECIRCLE;
                    myHandler.sendMessage(msg);
                }
                break;
            case R.id.qq:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                String picurl = shareThumbnail;
                if (!TextUtils.isEmpty(picurl) && picurl.contains("100q.src")) {
                    int lastindex = picurl.indexOf(".jpg@") + 4;
                    if (lastindex < 5) {
                        lastindex = picurl.indexOf(".png@") + 4;
                    }
                    if (lastindex > 4) {
                        picurl = picurl.substring(0, lastindex);
                    }
                }
                // Title is passed both as title and summary after percent-decoding.
                new ShareUtil().shareToQQ(getContext(), shareUrl, utf8ToString(shareTitle), utf8ToString(shareTitle), picurl);
                break;
            case R.id.sina:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Without the weibo client installed the handler stops here, before any download
                // or message.
                boolean install = UtilsTools.isAppInstall(getContext(), "com.sina.weibo");
                if (!install) {
                    Toast.makeText(getContext(), "未发现微博客户端", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(shareThumbnail)) {
                    // Unlike the wx cases, this fallback sends the full launcher icon unscaled.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    Message msg = new Message();
                    msg.obj = bmpToByteArray(bitmap, true);
                    msg.what = SHARESINA;
                    myHandler.sendMessage(msg);
                } else {
                    getImageFromNetByUrl(shareThumbnail, 2);
                }
                break;
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(String path) {
        // While the texture does not exist yet, playback is retried every 200 ms through mHandler
        // until it appears.
        if (mPreview.getSurfaceTexture() == null) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            Log.d(TAG, "playVideo");
            try {
                // Each call builds a new player; the previous one is expected to have been
                // released by onPause or texture destruction.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.setSurface(new Surface(mPreview.getSurfaceTexture()));
                // Preparation runs in the background, and onPrepared starts playback when it
                // completes.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setLooping(true);
            } catch (Exception e) {
                // Any setup error is only logged, leaving the cover image visible.
                Log.e(TAG, "error: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hiding the cover only now avoids a blank frame between resume and the first video frame.
        mThumbnail.setVisibility(View.GONE);
        mMediaPlayer.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player's Surface wraps this texture, so the player must not outlive it; the view then
        // releases the texture.
        releaseMediaPlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Every message means "retry playback"; onPause removes pending what 0 messages to stop the
     * polling.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playVideo(info.getVideoUrl());
        }
    };

    /**
     * Nulling the field makes a second call, from onPause after texture destruction or the other
     * way round, do nothing.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 分享弹窗
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow_live_param, null);

        // A focusable popup takes key and touch focus while open; a new one replaces the field on
        // every share tap.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mWXIcon = (ImageView) contentView.findViewById(R.id.wx);
        mCircleIcon = (ImageView) contentView.findViewById(R.id.circle);
        mQQ = (ImageView) contentView.findViewById(R.id.qq);
        mSina = (ImageView) contentView.findViewById(R.id.sina);
        mCancel = (Button) contentView.findViewById(R.id.cancel);
        // The shared popup layout also has copy, divider and slider parts, which this screen
        // hides.
        contentView.findViewById(R.id.copy).setVisibility(View.GONE);
        contentView.findViewById(R.id.line).setVisibility(View.GONE);
        contentView.findViewById(R.id.slide_text).setVisibility(View.GONE);
        mWXIcon.setOnClickListener(this);
        mCircleIcon.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mSina.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        //设置弹窗关闭监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);

        //解决虚拟导航栏显示问题
        int distance = 0;
        // When system navigation keys take screen space the popup is lifted 150 pixels so it is
        // not drawn under them.
        boolean hasNavigation = hasSoftKeys(getActivity().getWindowManager());
        if (hasNavigation) {
            distance = 150;
        }
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, distance);
    }

    /**
     * getRealMetrics needs API 17; the result is true when the real display is larger than the
     * area offered to apps.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Example: real height 1920 and usable height 1794 differ by 126, so this returns true;
        // equal sizes on both axes return false.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * bitmap转为byte[]
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling is only done after compress, since the bytes are already in the stream.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives thumbnail bytes from the fallback paths and from the download callback and starts
     * the matching share; it is bound to the Looper of the thread that built the fragment.
     */
    Handler myHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHAREWX:
                    byte[] data = (byte[]) msg.obj;
                    new ShareUtil().shareMediaSetToWX(getContext(), shareUrl, utf8ToString(shareTitle), utf8ToString(shareTitle), false, data);
                    break;
                case SHARECIRCLE:
                    byte[] data2 = (byte[]) msg.obj;
                    new ShareUtil().shareMediaSetToWX(getContext(), shareUrl, utf8ToString(shareTitle), utf8ToString(shareTitle), true, data2);
                    break;
                case SHARESINA:
                    byte[] data3 = (byte[]) msg.obj;
                    // This target takes a Bitmap, so the bytes are decoded back here, while the wx
                    // targets take the bytes directly.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data3, 0, data3.length);
                    new ShareUtil().shareToSina(getActivity(), shareUrl, utf8ToString(shareTitle), utf8ToString(shareTitle), bitmap);
                    break;
            }

            super.handleMessage(msg);

        }

    };

    /**
     * 图片下载
     */
    private void getImageFromNetByUrl(String strUrl, final int toWhere) {
        Log.e(TAG, "strUrl" + strUrl);
        String regx = "x-oss-process=style/.*src";
        if (!TextUtils.isEmpty(strUrl)) {
            // Swaps a style parameter for the share style, e.g.
            // "cover.jpg?x-oss-process=style/small.src" becomes "cover.jpg?" plus IMAGETYPE_SHARE;
            // the greedy ".*" runs to the last "src".
            strUrl = strUrl.replaceAll(regx, Consts.IMAGETYPE_SHARE);
        }
        // A URL without any style parameter gets the share style appended as a query string.
        if (!strUrl.contains(Consts.IMAGETYPE_SHARE)) {
            strUrl = strUrl + "?" + Consts.IMAGETYPE_SHARE;
        }
        Log.e(TAG, "strUrl" + strUrl);
        try {
            // A fresh queue per download, stopped in onFinish once this single request is done.
            RequestQueue mRequestQueue = NoHttp.newRequestQueue();
            Request<String> mRequest = NoHttp.createStringRequest(strUrl, RequestMethod.GET);
            mRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
            // The custom SSL context is applied only when one is available; otherwise the request
            // keeps the library default.
            SSLContext sslContext = SSLContextUtil.getDefaultSLLContext();
            if (null != sslContext) {
                mRequest.setSSLSocketFactory(sslContext.getSocketFactory()); // 设置HTTPS安全证书。
            }
            mRequestQueue.add(0, mRequest, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    Log.e(TAG, "get image url success");
                    Message msg = new Message();
                    msg.obj = response.getByteArray();
                    // Any toWhere other than 0, 1 or 2 leaves what at 0, which no case in
                    // myHandler handles.
                    if (toWhere == 1) {
                        msg.what = SHARECIRCLE;
                    } else if (toWhere == 0) {
                        msg.what = SHAREWX;
                    } else if (toWhere == 2) {
                        msg.what = SHARESINA;
                    }
                    myHandler.sendMessage(msg);
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

                }

                @Override
                public void onFinish(int what) {
                    // Called after success or failure, so the per-call queue stops in both cases.
                    mRequestQueue.stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解码UTF8
     */
    public String utf8ToString(String strUtf8) {
        String strChinese = "";
        try {
            // A "%" not followed by two hex digits is escaped first so the decoder accepts it:
            // "100%" becomes "100%25" and decodes back to "100%"; "+" still decodes to a space.
            String rX = "%(?![0-9a-fA-F]{2})";
            strUtf8 = strUtf8.replaceAll(rX, "%25");
            strChinese = URLDecoder.decode(strUtf8, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            strChinese = "decode error";
        }
        return strChinese;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 软键盘弹起（按钮连同下方的字一起收起）
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > screenHeight / 3) {
            ((View) mCommentDetail.getParent()).setVisibility(View.GONE);
            ((View) mAddLike.getParent()).setVisibility(View.GONE);
            ((View) mShare.getParent()).setVisibility(View.GONE);
            mEditText.requestLayout();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > screenHeight / 3) {
            // 软键盘关闭
            ((View) mCommentDetail.getParent()).setVisibility(View.VISIBLE);
            ((View) mAddLike.getParent()).setVisibility(View.VISIBLE);
            ((View) mShare.getParent()).setVisibility(View.VISIBLE);
            mEditText.requestLayout();
        }
    }
}
