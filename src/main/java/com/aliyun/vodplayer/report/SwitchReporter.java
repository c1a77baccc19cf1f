/*
 * Reports a play-source switch as event 2001. buildParams turns a SwitchInfo into k=v text and
 * encodes it whole, PlayCacheUtil adds the session fields and sequence number, and ReportSender
 * sends the URL in the background.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

/**
 * 切换播放源自定义数据-2001
 */
public class SwitchReporter {

    /**
     * "vt=..&switch_type=..&p18001=..&p18002=..&p18004=..", encoded as one string.
     */
    private static String buildParams(SwitchInfo info) {
        StringBuilder mParamsStr = new StringBuilder();
        // Values are appended raw because they are numbers or an enum name (a null type prints as
        // "null"); only the whole string is encoded afterwards.
        mParamsStr.append("vt=").append(info.videoTime).append("&");
        mParamsStr.append("switch_type=").append(info.type).append("&");
        mParamsStr.append("p18001=").append(info.property18001).append("&");
        mParamsStr.append("p18002=").append(info.property18002).append("&");
        mParamsStr.append("p18004=").append(info.property18004);
        return ReportSender.encodeArgs(mParamsStr.toString());
    }

    public static void report(SwitchInfo info, Context context) {
        String params = buildParams(info);
        // A new PlayCacheUtil per report is enough because its session state is static.
        String url = new PlayCacheUtil(context).buildUrl("2001", params);
        ReportSender.send(url);
    }

    public enum SwitchType {
        fixed
    }

    public static class SwitchInfo {
        public SwitchType type;
        public long videoTime;
        /* 打开地址耗时 */
        public long property18001;
        /* 查找流耗时 */
        public long property18002;
        public long property18004;
    }
}
