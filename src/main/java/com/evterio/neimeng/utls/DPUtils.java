/*
 * Forwards to UtilsTools.dip2px, which multiplies by density and rounds to the nearest pixel.
 */
package com.evterio.neimeng.utls;

import android.content.Context;

public class DPUtils {
    public static int dip2px(Context context, float dp) {
        return UtilsTools.dip2px(context, dp);
    }
}
