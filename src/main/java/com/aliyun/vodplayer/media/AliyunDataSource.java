/*
 * Immutable source that names a video by id, an access key pair and a play key, together with the
 * quality, format, title and size of a rendition. Values are set only through the nested builder,
 * and build copies each of them into a new instance. The download manager keeps the source passed
 * to prepareDownloadMedia. For each rendition it then starts, it builds a new source with the same
 * keys and that rendition's quality, format, title and size.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;

/**
 * 以 AccessKey 与播放密钥（PlayKey）取播放信息的播放源，也用于下载
 */
public class AliyunDataSource {

    private String videoId;
    private String accessKeyId;
    private String accessKeySecret;
    private String playKey;
    private String quality;
    private boolean forceQuality;
    private String format;
    private String title;
    /**
     * Rendition size, copied by the download manager from AliyunDownloadMediaInfo.getSize.
     */
    private int size;

    /**
     * Private, so instances come only from AliyunDataSourceBuilder.build.
     */
    private AliyunDataSource() {
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getPlayKey() {
        return playKey;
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

    public int getSize() {
        return size;
    }

    /**
     * Mutable builder; each setter returns the builder for chaining, calls may come in any order,
     * and fields left unset keep Java defaults (null, false or 0).
     */
    public static class AliyunDataSourceBuilder {
        private String videoId;
        private String accessKeyId;
        private String accessKeySecret;
        private String playKey;
        private String quality;
        private boolean forceQuality;
        private String format;
        private String title;
        private int size;

        /**
         * The context is not kept; nothing in the source depends on it.
         */
        public AliyunDataSourceBuilder(Context context) {
        }

        public AliyunDataSourceBuilder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public AliyunDataSourceBuilder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public AliyunDataSourceBuilder setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public AliyunDataSourceBuilder setPlayKey(String playKey) {
            this.playKey = playKey;
            return this;
        }

        public AliyunDataSourceBuilder setQuality(String quality) {
            this.quality = quality;
            return this;
        }

        public AliyunDataSourceBuilder setForceQuality(boolean forceQuality) {
            this.forceQuality = forceQuality;
            return this;
        }

        public AliyunDataSourceBuilder setFormat(String format) {
            this.format = format;
            return this;
        }

        public AliyunDataSourceBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AliyunDataSourceBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Each call makes a separate instance, so one builder can produce several sources, and
         * later setter calls do not change sources already built.
         */
        public AliyunDataSource build() {
            AliyunDataSource source = new AliyunDataSource();
            source.videoId = videoId;
            source.accessKeyId = accessKeyId;
            source.accessKeySecret = accessKeySecret;
            source.playKey = playKey;
            source.quality = quality;
            source.forceQuality = forceQuality;
            source.format = format;
            source.title = title;
            source.size = size;
            return source;
        }
    }
}
