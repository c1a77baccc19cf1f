package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

/**
 * 读取JSON字段，不抛出异常
 */
public class JsonUtil {

    /**
     * The value as text (numbers included); null for a null object, a missing key or a JSON null.
     */
    public static String getString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for a JSON null, so either gives null here
        // instead of optString's empty string.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    /**
     * The value as int (numeric text included, decimals truncated); 0 when missing or not a number.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        return jsonObject == null ? 0 : jsonObject.optInt(key, 0);
    }
}
