/*
 * Sends a render-time event under code 9004, carrying the video and audio render times as the vrt
 * and art query parameters.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 渲染帧帧时间戳 9004
 */
public class RenderTimeReporter {


    private static String buildParams(RenderTimeInfo renderTimeInfo){

        StringBuilder mParamsStr = new StringBuilder();
        // Unlike the vt-based reporters, no vt field is sent; a sample result before encoding is
        // vrt=40&art=38.
        mParamsStr.append("vrt=").append(renderTimeInfo.videoRenderTime).append("&");
        mParamsStr.append("art=").append(renderTimeInfo.audioRenderTime);

        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    public static void report(RenderTimeInfo renderTimeInfo, Context context){

        //构造参数
        String params = buildParams(renderTimeInfo);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("9004", params);

        //发送报表
        ReportSender.send(url);
    }

    public static class RenderTimeInfo{
        public long videoRenderTime;
        public long audioRenderTime;
    }
}
