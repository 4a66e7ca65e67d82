package com.evterio.neimeng.utls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.base.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilsTools {

    /** The logged-in user's id; the device id when nobody is logged in. */
    public static String getUserId(Context context) {
        String id = user(context).getString(Consts.USERID);
        return TextUtils.isEmpty(id) ? getIMEI(context) : id;
    }

    public static String getNickName(Context context) {
        return user(context).getString(Consts.NICKNAME);
    }

    public static String getUserHeadUrl(Context context) {
        return user(context).getString(Consts.HEADIMG);
    }

    /**
     * The device id. Apps may no longer read the IMEI, so this is ANDROID_ID ("" when unknown).
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void DeleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * The URL-decoded value of the query parameter key (given with its "=", e.g. "title="), or the
     * text "null" when the url has none.
     */
    public static String decodeUrlInfo(String url, String key) {
        Matcher m = Pattern.compile("[?&]" + Pattern.quote(key) + "([^&#]*)").matcher(url);
        if (!m.find()) {
            return "null";
        }
        try {
            return URLDecoder.decode(m.group(1), "UTF-8");
        } catch (Exception e) {
            return m.group(1);
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getwidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int gethigh(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** What the collector is sent when the app opens: the user and the device. */
    public static String collToServer(Context context) {
        return collToServer(context, "", "", "打开应用");
    }

    /** What the collector is sent for a visit: the user, the device, and column, content and entry type. */
    public static String collToServer(Context context, String column, String content, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("companyId", Consts.COMPANYID);
            json.put("productId", Consts.PRODUCTID);
            json.put("userId", getUserId(context));
            json.put("userName", getNickName(context));
            json.put("deviceId", getIMEI(context));
            json.put("terminalType", "android");
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("column", column);
            json.put("content", content);
            json.put("type", type);
            json.put("time", getStringDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static SharedPreferencesHelper user(Context context) {
        return SharedPreferencesHelper.getInstance(context, "firsteye");
    }
}
