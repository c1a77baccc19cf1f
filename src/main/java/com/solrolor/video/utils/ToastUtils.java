/*
 * showShortToast must be called on a thread with a Looper, normally the main thread.
 */
package com.solrolor.video.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: Toast工具
 */
public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
