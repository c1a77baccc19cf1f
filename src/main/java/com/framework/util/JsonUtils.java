/*
 * Wraps one shared Gson instance, set up with a "yyyy/MM/dd HH:mm" date format and null
 * serialization, to turn objects into JSON and to turn JSON back into classes, generic types,
 * lists and maps.
 */
package com.framework.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static GsonBuilder builder = new GsonBuilder();
    private static Gson gson = builder.setDateFormat("yyyy/MM/dd HH:mm").serializeNulls().create();

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> String list2Json(List<T> list){
       return gson.toJson(list);
    }

    public static <T> T fromJson(String json, Class<T> classOfT){
        // Any exception thrown while parsing is caught and dropped, so null means either a failed
        // parse or JSON that decodes to null; the Type overload below does the same.
        T t = null;
        try {
            t = gson.fromJson(json,classOfT);
        } catch (Exception e) {

        }

        return t;
    }

    public static <T> T fromJson(String json, Type type){
        T t = null;
        try {
            t = gson.fromJson(json,type);
        } catch (Exception e) {

        }

        return t;
    }

    /**
     * Unlike fromJson, this method and json2Map pass Gson's parse exceptions on to the caller.
     */
    public static  <T> List<T> fromJsonArray(String jsonString, TypeToken<List<T>> typeToken){
        return gson.fromJson(jsonString, typeToken.getType());
    }

    public static <K,V> Map<K,V> json2Map(String jsonString, TypeToken<Map<K,V>> typeToken) {
        return gson.fromJson(jsonString, typeToken.getType());
    }

}
