// Stands in for the native downloader library's status callback interface (not on Maven Central).
package com.alivc.player.downloader;

public interface IDownloadHandler {

    int onStatus(int messageType, int infoType, int errorCode, String customData);
}
