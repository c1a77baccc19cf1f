/*
 * Sends the current video timestamp as a code 2003 event and keeps the time of the latest call.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 当前播放视频的时间戳 2003
 * */
public class VideoTimestampReporter {
    /**
     * Holds System.currentTimeMillis from the latest report call, or -1 before the first call. It
     * is set before the URL is built, so it marks the attempt, not a completed send.
     */
    public static long lastReportTime = -1;

    /**
     * 构建上报的参数
     * @param videoTimeStampMs 当前时间戳，单位是ms
     * @return String
     * */
    private static String buildParams(long videoTimeStampMs) {
        StringBuilder mParamsStr = new StringBuilder();
        mParamsStr.append("vt=").append(videoTimeStampMs);
        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    /***
     * 当前播放视频的时间戳 2003
     * @param videoTimeStampMs 当前时间戳，单位是ms
     * @param context 上下文
     * */
    public static void report(long videoTimeStampMs, Context context){
        lastReportTime = System.currentTimeMillis();

        //构造参数
        String params = buildParams(videoTimeStampMs);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("2003", params);

        //发送报表
        ReportSender.send(url);
    }
}
