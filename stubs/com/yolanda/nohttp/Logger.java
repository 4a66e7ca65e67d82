// Stand-in for the NoHttp library: its log helper, on android.util.Log.
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {

    public static void i(Object msg) {
        Log.i("NoHttp", String.valueOf(msg));
    }
}
