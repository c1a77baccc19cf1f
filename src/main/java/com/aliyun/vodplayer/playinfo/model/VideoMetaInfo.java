/*
 * Holds video metadata parsed from a VideoInfo JSON object; only parse can build it, since the
 * constructor is private. The fields start as empty strings, but parse overwrites each with the
 * JsonUtil.getString result for its key.
 */
package com.aliyun.vodplayer.playinfo.model;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class VideoMetaInfo {
	private VideoMetaInfo() {
	}

	private String customerId = "";
	private String videoId = "";
	private String status = "";
	private String title = "";
	private String coverUrl = "";

	public static VideoMetaInfo parse(JSONObject objInfo) {
		VideoMetaInfo info = null;
		// A null object yields null, not an empty instance, and PlayInfoResponse stores that null
		// unchanged.
		if (objInfo == null) {
			return null;
		} else {
			info = new VideoMetaInfo();

			info.customerId = JsonUtil.getString(objInfo, "CustomerId");
			info.videoId = JsonUtil.getString(objInfo, "VideoId");
			info.title = JsonUtil.getString(objInfo, "Title");
			info.status = JsonUtil.getString(objInfo, "Status");
			info.coverUrl = JsonUtil.getString(objInfo, "CoverURL");
			return info;
		}
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

}
