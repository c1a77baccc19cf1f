/*
 * Sends a seek-drag event under code 2004 holding the start and end video timestamps of the drag,
 * and stamps each report call in lastReportTime.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 拖动进度条自定义数据-2004
 * */
public class SeekDragReporter {

    /**
     * Starts at 0, not at -1 as the lastReportTime of PlaybackErrorReporter and
     * VideoTimestampReporter does, so the never-reported state reads as 0 here.
     */
    public static long lastReportTime = 0;

    /**
     * 构建上拖动进度条时的参数
     * @param seekDragInfo 拖动进度条的信息
     * @return String
     * */
    private static String buildParams(SeekDragInfo seekDragInfo) {
        StringBuilder mParamsStr = new StringBuilder();
        // No vt field is sent; for example, a drag from 10000 to 25000 ms gives
        // drag_from_timestamp=10000&drag_to_timestamp=25000.
        mParamsStr.append("drag_from_timestamp=").append(seekDragInfo.dragFromTimestamp).append("&");
        mParamsStr.append("drag_to_timestamp=").append(seekDragInfo.dragToTimestamp);
        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    /**
     * 上报数据
     * @param seekDragInfo 拖动进度条的信息
     * @param context 上下文
     *  */
    public static void report(SeekDragInfo seekDragInfo,Context context){
        lastReportTime = System.currentTimeMillis();

        //构造参数
        String params = buildParams(seekDragInfo);

        //构造上报URL
        String url = new PlayCacheUtil(context).buildUrl("2004", params);

        ReportSender.send(url);
    }

    public static class SeekDragInfo{
        /*进度条拖动起点对应的视频时间戳(ms)*/
        public long dragFromTimestamp;

        /*进度条拖动完成时对应的视频时间戳(ms)*/
        public long dragToTimestamp;
    }

}
