/*
 * toMap yields the key/value pairs; appendParams drops null values, URL-encodes each side and
 * joins the pairs with '&'. Only the query part is encoded, never the URL passed in.
 */
package com.solrolor.video.api;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 把请求参数拼接到url的查询串上
 */
public class RequestParamsUtils {

    /**
     * @param params 一个Map, 或一个对象(取其非空字段)
     */
    public static <T> String appendParams(String url, T params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : toMap(params).entrySet()) {
            // A field left null never appears as key=null.
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(String.valueOf(entry.getKey()))).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        // With nothing to add the URL comes back untouched, with no trailing '?'.
        if (query.length() == 0) {
            return url;
        }
        // Joins with '&' when the URL already has a query: "h/api.php?c=video" plus {vid: "a b"}
        // gives "h/api.php?c=video&vid=a+b".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static Map<?, ?> toMap(Object params) {
        if (params instanceof Map) {
            return (Map<?, ?>) params;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (params == null) {
            return map;
        }
        // Walks up from the runtime class, so subclass fields come before inherited ones, stopping
        // before Object.
        for (Class<?> clz = params.getClass(); clz != null && clz != Object.class; clz = clz.getSuperclass()) {
            for (Field field : clz.getDeclaredFields()) {
                // Static constants, transient fields and synthetic ones, such as an inner class's
                // outer reference, are not sent as parameters.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    map.put(field.getName(), field.get(params));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static String encode(String value) {
        try {
            // Form encoding: spaces become '+', and other reserved characters become %XX of their
            // UTF-8 bytes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
