/*
 * Sends a playback-failure event under code 3002 from an ErrorInfo, and records when the last
 * report call happened.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 播放失败自定义数据-3002
 * */
public class PlaybackErrorReporter {
    /**
     * Holds the wall-clock ms of the latest report call, or -1 if report has never run. It is
     * public and static, so all callers share it.
     */
    public static long lastReportTime = -1;

    /**
     * 构建上报的参数
     * @param errorInfo 错误信息
     * @return String 上报参数
     * */
    private static String buildParams(ErrorInfo errorInfo) {
        StringBuilder mParamsStr = new StringBuilder();
        // errorCode is a String here, unlike ErrorCodeReporter's int, so it goes in as text, for
        // example vt=1200&error_code=502&error_msg=...
        mParamsStr.append("vt=").append(errorInfo.videoTime).append("&");
        mParamsStr.append("error_code=").append(errorInfo.errorCode).append("&");
        mParamsStr.append("error_msg=").append(errorInfo.errorMsg);
        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    /**
     * 上报数据
     * @param errorInfo 错误信息
     * @param context 上下文
     *  */
    public static void report(ErrorInfo errorInfo, Context context) {
        //更新上报时间
        lastReportTime = System.currentTimeMillis();

        //构造参数
        String params = buildParams(errorInfo);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("3002", params);

        ReportSender.send(url);
    }

    public static class ErrorInfo{
        /*当前错误发生的视频时间戳(ms)*/
        public long videoTime;
        /*错误码*/
        public String errorCode;
        /*错误信息*/
        public String errorMsg;
    }
}
