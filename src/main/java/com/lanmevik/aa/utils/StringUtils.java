package com.lanmevik.aa.utils;

public class StringUtils {

    /**
     * True for null, "" and the text "null". The last is what JSONObject.optString gives for a JSON
     * null, so GsonRequest then parses the whole body instead of a missing data object.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }
}
