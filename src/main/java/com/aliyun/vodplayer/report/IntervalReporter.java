/*
 * Sends an interval event under code 9001, built from a vt and an interval value, in the same
 * order as the other reporters: build the params, build the URL, then send.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 播放间隔自定义数据-9001
 * */
public class IntervalReporter {
    private static String buildParams(IntervalInfo intervalInfo){
        StringBuilder mParamsStr = new StringBuilder();
        // Gives, for example, vt=8000&interval=250 before encodeArgs is applied.
        mParamsStr.append("vt=").append(intervalInfo.videoTime).append("&");
        mParamsStr.append("interval=").append(intervalInfo.interval);

        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    public static void report(IntervalInfo intervalInfo, Context context){
        //构造参数
        String params = buildParams(intervalInfo);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("9001", params);

        //发送报表
        ReportSender.send(url);
    }

    public static class IntervalInfo{
        public long videoTime;
        public long interval;
    }
}
