package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunPlayAuth;

/**
 * Gives a fresh PlayAuth each time a download starts; called on a download thread, so it may block.
 */
public interface AliyunRefreshPlayAuthCallback {

    /**
     * Only the PlayAuth text of the result is used by the manager; returning null leaves the task
     * without one.
     */
    AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean encript);
}
