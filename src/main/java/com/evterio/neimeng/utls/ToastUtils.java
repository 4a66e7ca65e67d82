/*
 * Short toasts. show uses the context stored by RippleApi.init, so that call must come first;
 * ShowCenterToast centres the toast on screen.
 */
package com.evterio.neimeng.utls;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evterio.neimeng_base.RippleApi;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(RippleApi.getInstance().context, text, Toast.LENGTH_SHORT).show();
    }

    public static void ShowCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
