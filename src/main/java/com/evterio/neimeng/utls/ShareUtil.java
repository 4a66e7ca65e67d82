package com.evterio.neimeng.utls;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shares a link to WeChat (chat or Moments), QQ or Weibo: the link, title, text and thumbnail go to
 * the client app in a plain ACTION_SEND intent (the thumbnail as the extra "thumbnail": image bytes,
 * an image URL or a Bitmap). Without the client a toast says so.
 */
public class ShareUtil {
    private static final String WX = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String SINA = "com.sina.weibo";

    public void shareMediaSetToWX(Context context, String url, String title, String text, boolean isTimeline, byte[] thumb) {
        Intent intent = intent(WX, url, title, text);
        if (isTimeline) {
            intent.setComponent(new ComponentName(WX, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        }
        send(context, intent.putExtra("thumbnail", thumb), "未发现微信客户端");
    }

    public void shareToQQ(Context context, String url, String title, String text, String thumbUrl) {
        send(context, intent(QQ, url, title, text).putExtra("thumbnail", thumbUrl), "未发现QQ客户端");
    }

    public void shareToSina(Activity activity, String url, String title, String text, Bitmap thumb) {
        send(activity, intent(SINA, url, title, text).putExtra("thumbnail", thumb), "未发现微博客户端");
    }

    private Intent intent(String pkg, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        return intent;
    }

    private void send(Context context, Intent intent, String noClient) {
        // the package manager looks an explicit component (Moments) up too
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            ToastUtils.ShowCenterToast(context, noClient);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
