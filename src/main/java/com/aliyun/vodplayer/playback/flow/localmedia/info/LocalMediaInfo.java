package com.aliyun.vodplayer.playback.flow.localmedia.info;

/**
 * 本地媒体信息，由 LocalMediaRequest 填写
 */
public class LocalMediaInfo {
    public String url;
    public String format;
    public String title;
    public String coverPath;
    /**
     * Marks the single local stream as original quality (OD), the quality LocalSourceFlow asks
     * for (see QualitySelector.qualityIndexFromName).
     */
    public String activityName = "S00000001-100000";
    /* 时长(ms) */
    public int duration;
    public int width;
    public int height;
}
