/*
 * Parses a PlayInfo response body into a PlayAuth, a request ID and a VideoMetaInfo. parse always
 * returns an instance, never null, so failures show up as null parts.
 */
package com.aliyun.vodplayer.playinfo.model;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoResponse {
	private String requestId = "";
	private PlayAuth playAuth;
	private VideoMetaInfo videoInfo;

	private PlayInfoResponse() {

	}

	public static PlayInfoResponse parse(JSONObject body) {
		PlayInfoResponse model;
		// A null body gives an empty model whose getPlayAuth and getVideoInfo return null.
		if (body == null) {
			model = new PlayInfoResponse();
		} else {
			model = new PlayInfoResponse();
			try {
				// getJSONObject throws when a key is absent or not an object; the catch then
				// returns a fresh empty model, so a missing VideoInfo also discards the PlayAuth
				// already parsed.
				JSONObject playObj = body.getJSONObject("PlayInfo");

				model.playAuth = PlayAuth.parse(playObj);
				model.requestId = JsonUtil.getString(body, "RequestId");

				JSONObject videoObj = body.getJSONObject("VideoInfo");
				model.videoInfo = VideoMetaInfo.parse(videoObj);
			} catch (JSONException e) {
				e.printStackTrace();
				model = new PlayInfoResponse();
			}

		}
		return model;
	}

	public PlayAuth getPlayAuth() {
		return playAuth;
	}

	public VideoMetaInfo getVideoInfo() {
		return videoInfo;
	}
}
