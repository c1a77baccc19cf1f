/*
 * Routes logcat output through one process-wide switch: d, w and e forward to android.util.Log
 * only between enableLog and disableLog.
 */
package com.aliyun.vodplayer.utils;

import android.util.Log;

/**
 * 播放器日志，enableLog 之后才输出
 */
public class VcPlayerLog {

    /**
     * volatile so that a change made on one thread is seen by loggers on other threads, such as
     * the report sender thread.
     */
    private static volatile boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
