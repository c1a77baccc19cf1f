/*
 * Immutable PlayAuth source: a video id and the PlayAuth text, plus the quality, format, title,
 * encryption flag and size of a rendition. All of these are set through the nested builder. For
 * each PlayAuth-based task, the download manager builds one with null text. On each refresh it
 * builds another with the same rendition fields and the new text.
 */
package com.aliyun.vodplayer.media;

/**
 * 播放凭证（PlayAuth）播放源，也用于下载
 */
public class AliyunPlayAuth {

    private String videoId;
    private String playAuth;
    private String quality;
    private boolean forceQuality;
    private String format;
    private String title;
    private int isEncripted;
    private int size;

    /**
     * Private, so instances come only from AliyunPlayAuthBuilder.build.
     */
    private AliyunPlayAuth() {
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * The Base64 PlayAuth text.
     */
    public String getPlayAuth() {
        return playAuth;
    }

    public String getQuality() {
        return quality;
    }

    public boolean isForceQuality() {
        return forceQuality;
    }

    public String getFormat() {
        return format;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 1: encrypted, 0: not.
     */
    public int getIsEncripted() {
        return isEncripted;
    }

    public int getSize() {
        return size;
    }

    /**
     * Setters chain, and setVid fills videoId. Fields left unset keep Java defaults: null text,
     * false for forceQuality, and 0 for isEncripted and size.
     */
    public static class AliyunPlayAuthBuilder {
        private String videoId;
        private String playAuth;
        private String quality;
        private boolean forceQuality;
        private String format;
        private String title;
        private int isEncripted;
        private int size;

        public AliyunPlayAuthBuilder setVid(String videoId) {
            this.videoId = videoId;
            return this;
        }

        /**
         * May be null; the download manager builds its first instance for a task with null text
         * and only sets text built from a refreshed PlayAuth.
         */
        public AliyunPlayAuthBuilder setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
            return this;
        }

        public AliyunPlayAuthBuilder setQuality(String quality) {
            this.quality = quality;
            return this;
        }

        public AliyunPlayAuthBuilder setForceQuality(boolean forceQuality) {
            this.forceQuality = forceQuality;
            return this;
        }

        public AliyunPlayAuthBuilder setFormat(String format) {
            this.format = format;
            return this;
        }

        public AliyunPlayAuthBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Takes the same int flag that AliyunDownloadMediaInfo.isEncripted returns, since the
         * download manager passes that value through unchanged.
         */
        public AliyunPlayAuthBuilder setIsEncripted(int isEncripted) {
            this.isEncripted = isEncripted;
            return this;
        }

        public AliyunPlayAuthBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Copies every builder field into a new instance; later setter calls leave sources already
         * built unchanged.
         */
        public AliyunPlayAuth build() {
            AliyunPlayAuth auth = new AliyunPlayAuth();
            auth.videoId = videoId;
            auth.playAuth = playAuth;
            auth.quality = quality;
            auth.forceQuality = forceQuality;
            auth.format = format;
            auth.title = title;
            auth.isEncripted = isEncripted;
            auth.size = size;
            return auth;
        }
    }
}
