package com.evterio.neimeng.utls;

public class CheckUtil {
    /** False for null, blank and the text "null". */
    public static boolean checkNotNull(String str) {
        return str != null && str.trim().length() > 0 && !"null".equals(str.trim());
    }
}
