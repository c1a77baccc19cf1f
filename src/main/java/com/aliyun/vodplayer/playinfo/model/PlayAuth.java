/*
 * Holds the credentials and location for a play request, read from a JSON object by parse, the
 * only way to create one since the constructor is private. It has no setters, so the six values
 * never change after parsing. Each field is filled by JsonUtil.getString from the key of matching
 * name.
 */
package com.aliyun.vodplayer.playinfo.model;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class PlayAuth {
	private PlayAuth() {
	}

	private String accessKeyId;
	private String accessKeySecret;
	private String authInfo;
	private String securityToken;
	private String region;
	private String playDomain;

	public static PlayAuth parse(JSONObject objInfo) {
		PlayAuth info = null;
		// A null object yields null rather than an empty instance, so callers must check the
		// result.
		if (objInfo == null) {
			return null;
		} else {
			info = new PlayAuth();

			info.accessKeyId = JsonUtil.getString(objInfo, "AccessKeyId");
			info.accessKeySecret = JsonUtil.getString(objInfo, "AccessKeySecret");
			info.authInfo = JsonUtil.getString(objInfo, "AuthInfo");
			info.region = JsonUtil.getString(objInfo, "Region");
			info.playDomain = JsonUtil.getString(objInfo, "PlayDomain");
			info.securityToken = JsonUtil.getString(objInfo, "SecurityToken");
			return info;
		}
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public String getRegion() {
		return region;
	}

	public String getPlayDomain() {
		return playDomain;
	}

}
