/*
 * Holds a video's id, status, title and cover address read from a VideoMeta JSON object; fromJson
 * is the only place these fields are set.
 */
package com.aliyun.vodplayer.playauth;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class VideoMetaInfo {

    private String videoId = "";       //视频ID
    private String status = "";        //视频状态
    private String title = "";         //视频标题
    private String coverUrl = "";


    /**
     * With a null object, the fields keep their empty-string defaults. Otherwise each field takes
     * whatever JsonUtil.getString returns for its key, with the cover address read from CoverURL.
     */
    public static VideoMetaInfo fromJson(JSONObject jsonObject) {
        VideoMetaInfo info = new VideoMetaInfo();
        if (null != jsonObject) {
            info.status = JsonUtil.getString(jsonObject, "Status");
            info.videoId = JsonUtil.getString(jsonObject, "VideoId");
            info.title = JsonUtil.getString(jsonObject, "Title");
            info.coverUrl = JsonUtil.getString(jsonObject, "CoverURL");
        }
        return info;
    }


    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }


    public String getVideoId() {
        return videoId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
