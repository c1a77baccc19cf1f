/*
 * Holds one downloadable rendition and the state of its download. The manager hands these objects
 * to listeners, and DownloadInfoStore keeps a list of them as one JSON array written with default
 * Gson settings. Gson writes each field under its own name, so each field name here is also a key
 * in the saved file.
 */
package com.aliyun.vodplayer.downloader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One downloadable rendition of a video (vid + quality + format) and the state of its download.
 */
public class AliyunDownloadMediaInfo {

    /**
     * The status is saved with the record; the manager sets Wait before a task runs and Error on a
     * failed preparation, and getCompletedSavePath accepts only Complete.
     */
    public enum Status {
        Idle, Prepare, Wait, Start, Stop, Complete, Error
    }

    /**
     * vid, quality and format together identify a rendition: DownloadInfoStore.removeSame and the
     * manager's findTask and createSavePath all match on these three, so two infos that differ
     * only in title or size count as the same download.
     */
    private String vid;
    private String quality;
    private String format;
    private String title;
    private String coverUrl;
    private int duration;
    private int size;
    private int progress;
    private Status status;
    /**
     * getCompletedSavePath in the manager returns this value for a completed record.
     */
    private String savePath;
    private int encripted;
    private int downloadIndex;

    /**
     * Writes fields by name through reflection; if a field is renamed, files saved earlier load
     * that field with its default value.
     */
    public static String getJsonFromInfos(List<AliyunDownloadMediaInfo> infos) {
        return new Gson().toJson(infos);
    }

    /**
     * Reverses getJsonFromInfos; the TypeToken keeps the element type, so the list holds
     * AliyunDownloadMediaInfo objects and not generic maps.
     */
    public static List<AliyunDownloadMediaInfo> getInfosFromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<AliyunDownloadMediaInfo>>() {
        }.getType());
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * 1 when the rendition is encrypted, 0 otherwise.
     */
    public int isEncripted() {
        return encripted;
    }

    public void setEncripted(int encripted) {
        this.encripted = encripted;
    }

    /**
     * Number of m3u8 segments already saved; a restarted m3u8 download resumes from it.
     */
    public int getDownloadIndex() {
        return downloadIndex;
    }

    public void setDownloadIndex(int downloadIndex) {
        this.downloadIndex = downloadIndex;
    }
}
