package com.evterio.neimeng_base;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class RippleApi {
    private static final RippleApi INSTANCE = new RippleApi();
    public Context context;

    private RippleApi() {
    }

    public static RippleApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
