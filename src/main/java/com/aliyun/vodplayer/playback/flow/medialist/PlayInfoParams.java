/*
 * Holds the per-request values of a PlayInfo call and turns them into the query map that
 * MediaListRequest signs together with the common credential parameters. Action, Formats and
 * AuthTimeout are fixed values, and the other five keys come straight from the constructor.
 */
package com.aliyun.vodplayer.playback.flow.medialist;

import java.util.HashMap;
import java.util.Map;

/**
 * PlayInfo 请求参数
 */
public class PlayInfoParams {
	private String mediaId;
	private String securityToken;
	private String playDomain;
	private String authInfo;
	private String encryptRand;

	public PlayInfoParams(String mediaId, String authInfo, String securityToken, String playDomain,String encryptRand) {
		this.mediaId = mediaId;
		this.authInfo = authInfo;
		this.securityToken = securityToken;
		this.playDomain = playDomain;
		this.encryptRand = encryptRand;

	}

	public Map<String, String> toParams() {
		// A new HashMap is built on each call, and null constructor arguments are stored as null
		// values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", "PlayInfo");
		params.put("MediaId", mediaId);
		params.put("Formats", "mp4|m3u8|flv");
		params.put("AuthInfo", authInfo);
		params.put("AuthTimeout", "7200");
		params.put("Rand", encryptRand);
		params.put("SecurityToken", securityToken);
		params.put("PlayDomain", playDomain);

		return params;
	}
}
