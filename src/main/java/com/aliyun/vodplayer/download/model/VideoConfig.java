/*
 * Turns a JSON response into a small config object that keeps the request id and the download
 * switch value.
 */
package com.aliyun.vodplayer.download.model;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class VideoConfig {
    private String requestId;
    private String downloadSwitch = null;

    public String getDownloadSwitch() {
        return downloadSwitch;
    }

    /**
     * Returns null for a null response; otherwise copies the two string fields through JsonUtil
     * without checking them.
     */
    public static VideoConfig parse(JSONObject responseJson) {

        if (responseJson == null) {
            return null;
        }
        VideoConfig videoConfig = new VideoConfig();

        videoConfig.requestId = JsonUtil.getString(responseJson, "RequestId");
        videoConfig.downloadSwitch = JsonUtil.getString(responseJson, "DownloadSwitch");
        return videoConfig;
    }
}
