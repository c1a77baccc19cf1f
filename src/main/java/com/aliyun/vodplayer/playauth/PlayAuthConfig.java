/*
 * Turns a play credential into typed fields. getVideoTitle Base64-decodes the credential string,
 * parses it as JSON and hands the object to fromJson. fromJson copies the access key, secret, auth
 * info, region, token, play domain and customer id, and builds a VideoMetaInfo from the nested
 * VideoMeta object. Instances are filled only by fromJson and are then read through the getters.
 */
package com.aliyun.vodplayer.playauth;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.EncodeUtils;
import com.aliyun.vodplayer.utils.JsonUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放凭证(PlayAuth)经Base64解码后的信息
 */
public class PlayAuthConfig {

    /**
     * Each field takes the credential's JSON key of the same name with its first letter
     * capitalised; for example, accessKeyId is read from AccessKeyId.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String authInfo;
    private String region;
    private String securityToken;
    private String playDomain;
    private String customerId;

    private VideoMetaInfo videoMeta;

    /**
     * A null object yields a config whose fields are all null. getJSONObject throws when VideoMeta
     * is absent or is not an object. The catch then returns the config with the string fields
     * already copied and videoMeta left null.
     */
    public static PlayAuthConfig fromJson(JSONObject jsonObject) {
        PlayAuthConfig config = new PlayAuthConfig();
        try {
            if (null != jsonObject) {
                config.accessKeyId = JsonUtil.getString(jsonObject, "AccessKeyId");
                config.accessKeySecret = JsonUtil.getString(jsonObject, "AccessKeySecret");
                config.authInfo = JsonUtil.getString(jsonObject, "AuthInfo");
                config.region = JsonUtil.getString(jsonObject, "Region");
                config.securityToken = JsonUtil.getString(jsonObject, "SecurityToken");
                config.playDomain = JsonUtil.getString(jsonObject, "PlayDomain");
                config.customerId = JsonUtil.getString(jsonObject, "CustomerId");
                JSONObject jsonMeta = jsonObject.getJSONObject("VideoMeta");
                config.videoMeta = VideoMetaInfo.fromJson(jsonMeta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Returns null when the decoded text is not valid JSON, when anything during parsing throws,
     * or when no meta object was built; otherwise it returns the title as read by VideoMetaInfo.
     */
    public static String getVideoTitle(AliyunPlayAuth aliyunPlayAuth) {
        String playAuthBase64 = aliyunPlayAuth.getPlayAuth();
        String playAuth = EncodeUtils.getDecodeBase64(playAuthBase64);
        // 凭证中含有密钥，只记录长度
        VcPlayerLog.d("AuthPlayInfo", "playAuthJson length = " + (playAuth == null ? 0 : playAuth.length()));
        try {
            JSONObject jsonObject = new JSONObject(playAuth);
            PlayAuthConfig playAuthInfo = fromJson(jsonObject);
            VideoMetaInfo videoMeta = playAuthInfo.getVideoMeta();
            if (null != videoMeta)
                return videoMeta.getTitle();
            else
                return null;
        } catch (Exception ex) {
        }
        return null;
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

    public String getRegion() {
        return region;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getPlayDomain() {
        return playDomain;
    }

    public String getCustomerId() {
        return customerId;
    }

    public VideoMetaInfo getVideoMeta() {
        return videoMeta;
    }

}
