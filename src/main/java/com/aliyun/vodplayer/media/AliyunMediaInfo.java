/*
 * Describes the media being played: id, title, status, postUrl, duration, and one stream size per
 * quality name. Fields are filled through setters and addQuality.
 */
package com.aliyun.vodplayer.media;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前播放的媒体信息
 */
public class AliyunMediaInfo {

    private String videoId;
    private String title;
    private String status;
    private String postUrl;
    private int duration;
    /**
     * Size of each quality's stream, by quality name.
     */
    private Map<String, Long> qualitySizes = new HashMap<String, Long>();

    /**
     * The map is keyed by quality name, so adding a quality that is already present replaces its
     * size.
     */
    public void addQuality(String quality, long size) {
        qualitySizes.put(quality, size);
    }

    /**
     * 0 for a quality that was not added.
     */
    public long getSize(String quality) {
        // After addQuality("HD", 2048), getSize("HD") gives 2048 and getSize("SD") gives 0; the
        // null check matters because unboxing a null Long would throw.
        Long size = qualitySizes.get(quality);
        return size == null ? 0 : size;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * status has a setter but no getter in this class.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
