/*
 * Package-private constants for the update code: a log tag, the update endpoint, four key strings
 * and three distinct integer type codes, 1 to 3.
 */
package com.framework.update;

class Constants {
    static final String TAG = "UpdateChecker";
    static final String UPDATE_URL = "https://203.0.113.10/update.json";

    static final String APK_VERSION_CODE = "versionCode";
    static final String APK_UPDATE_CONTENT = "updateMessage";
    static final String APK_DOWNLOAD_URL = "url";
    static final String APK_DOWNLOAD_SILENT = "silent_download";

    static final int TYPE_DIALOG = 1;
    static final int TYPE_NOTIFICATION = 2;
    static final int TYPE_SILENT = 3;
}
