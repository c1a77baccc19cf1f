/*
 * Plays a video from a play auth string. prepareWith decodes the string from Base64 into JSON and
 * parses it into a PlayAuthConfig. That config then supplies the region, keys, auth info, token,
 * domain, cache key and video metadata that the base media list request needs. The media info is
 * assembled from the fetched play info list and the config's video metadata.
 */
package com.aliyun.vodplayer.play.flow.auth;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.playback.PlaySources;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.play.flow.MediaListFlow;
import com.aliyun.vodplayer.playauth.PlayAuthConfig;
import com.aliyun.vodplayer.playauth.VideoMetaInfo;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;
import com.aliyun.vodplayer.utils.EncodeUtils;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAuthFlow extends MediaListFlow {
    private static final String TAG = PlayAuthFlow.class.getSimpleName();

    /**
     * Null until prepareWith parses the decoded auth. Each config getter below returns null until
     * then.
     */
    private PlayAuthConfig config;

    /**
     * Taken from the source holder at construction and never changed. A null value makes prepare
     * fail and makes isAuthReady false.
     */
    private AliyunPlayAuth playAuth;

    public PlayAuthFlow(PlaySources dataSourceProxy) {
        super();
        playAuth = dataSourceProxy.getPlayAuth();
    }

    private VideoMetaInfo getVideoMetaInfo() {
        return config != null ? config.getVideoMeta() : null;
    }

    /**
     * False when there is no play auth; otherwise the play auth's own flag is used.
     */
    @Override
    public boolean isForceQuality() {
        return playAuth != null ? playAuth.isForceQuality() : false;
    }

    @Override
    protected void prepareWith(Listener listener) {
        if (playAuth == null) {
            listener.onError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription());
        } else {
            String playAuthJson = EncodeUtils.getDecodeBase64(playAuth.getPlayAuth());
            VcPlayerLog.d("jdoe" + TAG, "playAuthJson decoded = " + (playAuthJson != null));
            // If decoding yields null, the listener gets a data error.
            if (playAuthJson != null) {
                try {
                    config = PlayAuthConfig.fromJson(new JSONObject(playAuthJson));
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                                AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription());
                    }
                }
            } else if (listener != null) {
                listener.onError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription());
            }
        }
    }

    @Override
    public String getQuality() {
        return playAuth != null ? playAuth.getQuality() : null;
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo aliyunMediaInfo = new AliyunMediaInfo();
        PlayInfoList playInfoList = getPlayInfoList();
        if (playInfoList != null) {
            List<PlayInfo> playInfos = playInfoList.getPlayInfos();
            int duration = 0;
            if (playInfos != null) {
                for (PlayInfo playInfo : playInfos) {
                    String qualityStr = QualitySelector.getQualityName(playInfo);
                    VcPlayerLog.d(TAG, "quality = " + qualityStr);
                    aliyunMediaInfo.addQuality(qualityStr, playInfo.getSize());
                    duration = playInfo.getDuration();
                }
            }
            aliyunMediaInfo.setDuration(duration);
        }
        VideoMetaInfo videoInfo = getVideoMetaInfo();
        if (videoInfo != null) {
            aliyunMediaInfo.setTitle(videoInfo.getTitle());
            aliyunMediaInfo.setStatus(videoInfo.getStatus());
            aliyunMediaInfo.setVideoId(videoInfo.getVideoId());
            aliyunMediaInfo.setPostUrl(videoInfo.getCoverUrl());
        }
        return aliyunMediaInfo;
    }

    @Override
    protected boolean isAuthReady() {
        return playAuth != null;
    }

    @Override
    public String getVid() {
        String vid = "";
        if (playAuth != null) {
            vid = playAuth.getVideoId();
        }
        VideoMetaInfo videoMetaInfo = getVideoMetaInfo();
        if (videoMetaInfo != null) {
            vid = videoMetaInfo.getVideoId();
        }
        return vid;
    }

    @Override
    protected String getCacheKey() {
        return config != null ? config.getCustomerId() : null;
    }

    @Override
    protected String getRegion() {
        return config != null ? config.getRegion() : null;
    }

    @Override
    protected String getAccessKeyId() {
        return config != null ? config.getAccessKeyId() : null;
    }

    @Override
    protected String getAccessKeySecret() {
        return config != null ? config.getAccessKeySecret() : null;
    }

    @Override
    protected String getAuthInfo() {
        return config != null ? config.getAuthInfo() : null;
    }

    @Override
    protected String getSecurityToken() {
        return config != null ? config.getSecurityToken() : null;
    }

    @Override
    protected String getPlayDomain() {
        return config != null ? config.getPlayDomain() : null;
    }
}
