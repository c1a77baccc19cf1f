/*
 * Sends a cost event under code 2010 made of a video time and a cost. The params are built first,
 * then wrapped into a URL by PlayCacheUtil, then sent.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 视频切换清晰度耗时-2010
 * */
public class ResolveCostReporter {


    private static String buildParams(ResolveCostInfo info){

        StringBuilder mParamsStr = new StringBuilder();
        // Yields, for example, vt=3000&cost=450 before encoding.
        mParamsStr.append("vt=").append(info.videoTime).append("&");
        mParamsStr.append("cost=").append(info.cost);

        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    public static void report(ResolveCostInfo info, Context context) {
        //构造参数
        String params = buildParams(info);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("2010", params);

        //发送报表
        ReportSender.send(url);
    }

    public static class ResolveCostInfo{
        public long videoTime;
        public long cost;
    }
}
