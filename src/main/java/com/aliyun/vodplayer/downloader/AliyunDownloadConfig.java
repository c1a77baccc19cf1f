package com.aliyun.vodplayer.downloader;

/**
 * Where downloads are saved, and the secret image file that encrypted downloads need.
 */
public class AliyunDownloadConfig {

    /**
     * Both paths stay null until they are set. The manager uses this dir for save paths and for
     * the record file.
     */
    private String downloadDir;
    private String secretImagePath;

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getSecretImagePath() {
        return secretImagePath;
    }

    public void setSecretImagePath(String secretImagePath) {
        this.secretImagePath = secretImagePath;
    }
}
