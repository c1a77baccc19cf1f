/*
 * Sends report URLs on one daemon background thread, so reports leave in the order they were
 * queued and never block the caller or keep the process alive. encodeArgs prepares the single args
 * value that PlayCacheUtil.buildUrl appends unchanged.
 */
package com.aliyun.vodplayer.report;

import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报发送：在后台线程按顺序发送，忽略结果
 */
public class ReportSender {

    private static final String TAG = ReportSender.class.getSimpleName();

    private static final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "report_sender");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * URL-encodes the whole "k=v&k=v" text, so it travels as the single args value.
     */
    public static String encodeArgs(String args) {
        try {
            return URLEncoder.encode(args, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void send(final String url) {
        // Thrown exceptions are only logged, and only while VcPlayerLog is enabled. A non-200
        // answer comes back from doHttpGet as text and is ignored too, and nothing is retried.
        sender.execute(() -> {
            try {
                HttpClientUtil.doHttpGet(url);
            } catch (Exception e) {
                VcPlayerLog.w(TAG, "report failed: " + e.getMessage());
            }
        });
    }
}
