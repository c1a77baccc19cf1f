/*
 * Static helpers that read a text view's trimmed text and return the application instance as a
 * Context.
 */
package com.solrolor.video.utils;

import android.content.Context;
import android.widget.TextView;

import com.solrolor.video.VideoApplication;

public class UIUtil {
    /**
     * 获取这个控件的值
     */
    public static String getViewText(TextView textView) {
        // Trim strips leading and trailing whitespace, so spaces-only text yields an empty string.
        return textView.getText().toString().trim();
    }

    public static Context getContext(){
        return VideoApplication.getInstance();
    }
}
