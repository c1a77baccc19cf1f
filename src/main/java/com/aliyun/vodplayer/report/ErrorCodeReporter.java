/*
 * Sends an error-code event under code 4001. report builds a vt, error_code and error_msg query
 * string, lets PlayCacheUtil turn it into a URL, and passes that URL to ReportSender.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 播放器失败上报自定义数据-4001
 */
public class ErrorCodeReporter {


    private static String buildParams(ErrorCodeInfo codeInfo){

        StringBuilder mParamsStr = new StringBuilder();
        // Pairs are joined by &, for example vt=5000&error_code=3&error_msg=timeout; a null
        // errorMsg is appended as the text null.
        mParamsStr.append("vt=").append(codeInfo.videoTime).append("&");
        mParamsStr.append("error_code=").append(codeInfo.errorCode).append("&");
        mParamsStr.append("error_msg=").append(codeInfo.errorMsg);

        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    public static void report(ErrorCodeInfo codeInfo, Context context){

        //构造参数
        String params = buildParams(codeInfo);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("4001", params);

        //发送报表
        ReportSender.send(url);
    }

    public static class ErrorCodeInfo{
        public long videoTime;
        public int errorCode;
        public String errorMsg;
    }
}
