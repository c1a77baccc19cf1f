/*
 * Holds the URL, key, a count and the media info for one download, with plain getters and setters
 * and no checks; fields stay null or zero until a setter is called.
 */
package com.aliyun.vodplayer.download.model;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

/**
 * 下载信息类
 */
public class DownloadInfo {

    private String url;
    private String key;
    private int circleCount;
    private AliyunDownloadMediaInfo mediaInfo;

    public String getUrl() {
        return url;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public void setMediaInfo(AliyunDownloadMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public AliyunDownloadMediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
