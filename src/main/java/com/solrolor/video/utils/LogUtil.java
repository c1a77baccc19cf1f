/*
 * Static logging entry points whose bodies are all empty, so every call, with or without a tag,
 * outputs nothing whatever isDebug holds.
 */
package com.solrolor.video.utils;

/**
 * log 工具,
 * 日志输出已关闭, 所有方法都不打印log
 */
public class LogUtil {
    private LogUtil() {
        // Throwing here blocks instantiation even when the private constructor is reached through
        // reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    private static final String TAG = "Log_________";
    /**
     * 是否调试中
     */
    public static final boolean isDebug = false;
    public static void i(Object msg) {
    }

    public static void d(Object msg) {
    }

    public static void e(Object msg) {
    }

    public static void v(Object msg) {
    }

    public static void i(String tag, Object msg) {
    }

    public static void d(String tag, Object msg) {
    }

    public static void e(String tag, Object msg) {
    }


    public static void v(String tag, Object msg) {
    }

}
