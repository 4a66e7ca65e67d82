/*
 * Builds the share popup and maps stored font sizes to WebView text zoom. The constructor wires
 * six buttons to onClick. When onFont is given, it also wires a slider whose move saves the
 * matching FONTS entry and then runs onFont. Every button click closes the popup first. QQ shares
 * the thumbnail URL as is, copy puts the link on the clipboard, and WeChat, Moments and Weibo go
 * through shareWithThumb, which downloads the thumbnail bytes before calling share. textZoom and
 * fontIndex read the preference the slider writes.
 */
package com.evterio.neimeng.ui.fragment.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.network.CallServer;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.utls.ShareUtil;
import com.evterio.neimeng.utls.UtilsTools;
import com.github.channguyen.rsv.RangeSliderView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Response;

/**
 * 分享弹窗 popuwindow_live_param：把链接、标题和缩略图分享到微信、朋友圈、QQ、微博，或复制链接。
 * 给了 onFont 时显示字号滑块：选中的字号写入 Consts.TITLEFONTSIZE，再调用 onFont。
 */
public class SharePopup implements View.OnClickListener {
    /** 滑块四档：小、标准、大、超大，及其网页文字缩放 */
    private static final String[] FONTS = {Consts.FONTSMALL, "normal", Consts.FONTBIG, Consts.FONTLARGE};
    /**
     * Parallel to FONTS: FONTS[i] is shown at ZOOMS[i] percent. For example, Consts.FONTBIG is
     * index 2 and gets 105.
     */
    private static final int[] ZOOMS = {90, 100, 105, 110};
    private final Activity mActivity;
    private final String mUrl, mTitle, mThumbnail;
    private final PopupWindow popup;

    SharePopup(final Activity activity, String url, String title, String thumbnail, final Runnable onFont) {
        mActivity = activity;
        mUrl = url;
        mTitle = title;
        mThumbnail = thumbnail;
        View view = LayoutInflater.from(activity).inflate(R.layout.popuwindow_live_param, null);
        // Full width, with the height taken from its content; show places it at the bottom of the
        // parent's window.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int id : new int[]{R.id.wx, R.id.circle, R.id.qq, R.id.sina, R.id.copy, R.id.cancel}) {
            view.findViewById(id).setOnClickListener(this);
        }
        if (onFont == null) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.findViewById(R.id.slide_text).setVisibility(View.GONE);
        } else {
            RangeSliderView slider = (RangeSliderView) view.findViewById(R.id.font_slider);
            // Starts at the stored size's position. The slider's positions must match the four
            // entries of FONTS, because onSlide indexes that array directly.
            slider.setInitialIndex(fontIndex(activity));
            slider.setOnSlideListener(new RangeSliderView.OnSlideListener() {
                @Override
                public void onSlide(int index) {
                    SharedPreferencesHelper.getInstance(activity, "firsteye").putString(Consts.TITLEFONTSIZE, FONTS[index]);
                    onFont.run();
                }
            });
        }
    }

    void show(View parent) {
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /** 存下的字号对应的网页文字缩放 */
    public static int textZoom(Context context) {
        return ZOOMS[fontIndex(context)];
    }

    private static int fontIndex(Context context) {
        String font = SharedPreferencesHelper.getInstance(context, "firsteye").getString(Consts.TITLEFONTSIZE);
        for (int i = 0; i < FONTS.length; i++) {
            if (FONTS[i].equals(font)) {
                return i;
            }
        }
        // Nothing saved, or an unknown value, falls back to index 1, "normal", so textZoom gives
        // 100.
        return 1;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        int id = v.getId();
        if (id == R.id.qq) {
            new ShareUtil().shareToQQ(mActivity, mUrl, mTitle, mTitle, mThumbnail);
        } else if (id == R.id.copy) {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(mTitle, mUrl));
            UtilsTools.showShortToast(mActivity, "链接已复制");
        } else if (id != R.id.cancel) {
            shareWithThumb(id);
        }
    }

    /** 微信、朋友圈、微博要缩略图的字节：先下载，下载不到就不带缩略图 */
    private void shareWithThumb(final int target) {
        // A null or empty thumbnail skips the download.
        if (TextUtils.isEmpty(mThumbnail)) {
            share(target, null);
            return;
        }
        CallServer.getRequestInstance().add(0, NoHttp.createStringRequest(mThumbnail, RequestMethod.GET), new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // share expects the body's bytes, not its string form.
                share(target, response.getByteArray());
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // A failed download still shares, only without an image.
                share(target, null);
            }
        });
    }

    private void share(int target, byte[] thumb) {
        if (target == R.id.sina) {
            // Weibo takes a Bitmap; decodeByteArray returns null for bytes that do not decode as
            // an image.
            Bitmap bitmap = thumb == null ? null : BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
            new ShareUtil().shareToSina(mActivity, mUrl, mTitle, mTitle, bitmap);
        } else {
            // WeChat and Moments both take raw bytes; the boolean is true only for the Moments
            // button.
            new ShareUtil().shareMediaSetToWX(mActivity, mUrl, mTitle, mTitle, target == R.id.circle, thumb);
        }
    }
}
