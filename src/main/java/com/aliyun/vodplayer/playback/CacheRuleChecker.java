/*
 * Decides whether a stream may be written to the play cache. The directory must be set, must exist
 * or be creatable, and must be writable. The duration must not exceed maxDuration, and the bytes
 * already in the directory plus the stream's size must fit within maxSize.
 */
package com.aliyun.vodplayer.playback;

import android.text.TextUtils;

import java.io.File;

/**
 * 边下边播的缓存规则：缓存目录可用，时长不超过最大时长，目录已用空间加上本文件不超过最大大小
 */
public class CacheRuleChecker {

    private String saveDir;
    /**
     * Same unit as the media duration (seconds for the cloud's play info).
     */
    private int maxDuration;
    /**
     * In MB.
     */
    private long maxSize;

    public CacheRuleChecker(String saveDir, int maxDuration, long maxSize) {
        this.saveDir = saveDir;
        this.maxDuration = maxDuration;
        this.maxSize = maxSize;
    }

    /**
     * @param size the stream's size in bytes
     */
    public boolean canCache(int duration, long size) {
        if (TextUtils.isEmpty(saveDir)) {
            return false;
        }
        File dir = new File(saveDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        if (!dir.canWrite() || duration > maxDuration) {
            return false;
        }
        long used = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                used += file.length();
            }
        }
        // For example, maxSize 100 allows 104857600 bytes; 104000000 used plus a 900000-byte
        // stream totals 104900000, so that stream is refused.
        return used + size <= maxSize * 1024 * 1024;
    }
}
