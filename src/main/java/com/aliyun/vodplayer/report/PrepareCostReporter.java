package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 首屏耗时自定义数据-3001
 * */
public class PrepareCostReporter {

    /**
     * 构建上报的参数
     * @param prepareCostInfo 首屏耗时信息
     * @return String 上报参数
     * */
    private static String buildParams(PrepareCostInfo prepareCostInfo) {
        // Sends vt and cost joined by "&", for example "vt=1200&cost=350" before encoding.
        StringBuilder mParamsStr = new StringBuilder();
        mParamsStr.append("vt=").append(prepareCostInfo.videoTime).append("&");
        mParamsStr.append("cost=").append(prepareCostInfo.cost);
        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    /**
     * 上报数据
     * @param prepareCostInfo 首屏耗时信息
     * @param context 上下文
     *  */
    public static void report(PrepareCostInfo prepareCostInfo, Context context){
        //构造参数
        String params = buildParams(prepareCostInfo);
        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("3001", params);
        //发送报表
        ReportSender.send(url);
    }

    public static class PrepareCostInfo{
        /*视频时间戳(ms)*/
        public long videoTime;
        /*耗时*/
        public long cost;
    }
}
