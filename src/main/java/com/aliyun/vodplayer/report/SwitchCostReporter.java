/*
 * Sends a switch-cost event under code 2011. Its parameters match ResolveCostReporter's vt and
 * cost pair; only the code passed to buildUrl differs.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 清晰度切换耗时2011上报
 * */
public class SwitchCostReporter {


    private static String buildParams(SwitchCostInfo costInfo){

        StringBuilder mParamsStr = new StringBuilder();
        // A 600 ms cost at video time 15000 gives vt=15000&cost=600 before encoding.
        mParamsStr.append("vt=").append(costInfo.videoTime).append("&");
        mParamsStr.append("cost=").append(costInfo.cost);

        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    public static void report(SwitchCostInfo costInfo, Context context){

        //构造参数
        String params = buildParams(costInfo);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("2011", params);

        //发送报表
        ReportSender.send(url);
    }

    public static class SwitchCostInfo{
        public long videoTime;
        public long cost;
    }
}
