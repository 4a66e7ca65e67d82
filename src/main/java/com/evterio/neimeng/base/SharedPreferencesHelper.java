package com.evterio.neimeng.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of one preferences file ("firsteye" for the user, "cache" for page data).
 */
public class SharedPreferencesHelper {
    private SharedPreferences sp;

    private SharedPreferencesHelper(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context, String file) {
        return new SharedPreferencesHelper(context, file);
    }

    /** The stored value, or "" when there is none. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
