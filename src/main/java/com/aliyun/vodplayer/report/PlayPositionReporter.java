package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 播放开始/结束时间戳自定义数据-2002
 * */
public class PlayPositionReporter {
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

    /**
     * 上报数据
     * @param videoTimeStampMs 当前时间戳，单位是ms
     * @param context 上下文
     *  */
    public static void report(long videoTimeStampMs, Context context) {
        //构造参数
        String params = buildParams(videoTimeStampMs);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("2002", params);

        //发送报表
        ReportSender.send(url);

        // Reset runs only after the send call, so the 2002 URL is built with the cache state from
        // before the reset. Moving this line above buildUrl would change what is reported.
        PlayCacheUtil.reset();
    }
}
