/*
 * Builds the two query parameters of a GetVideoConfig request for one video; each call returns a
 * new map that the caller may change.
 */
package com.aliyun.vodplayer.download.request;

import java.util.HashMap;
import java.util.Map;

/**
 * GetVideoConfig 请求参数
 */
public class VideoConfigParams {

    private String vid;

    public VideoConfigParams(String vid) {
        this.vid = vid;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "GetVideoConfig");
        params.put("VideoId", vid);
        return params;
    }
}
