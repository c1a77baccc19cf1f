/*
 * Feeds a MediaListFlow from an AliyunVidSource taken out of PlaySources at construction. The
 * overridden getters supply the vid, region, access keys, auth info, token and domain, and each
 * returns null when no source is set. getMediaInfo turns the inherited play info list into quality
 * entries and a duration. prepareWith does no work and reports success at once.
 */
package com.aliyun.vodplayer.vidsource;

import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.playback.PlaySources;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.play.flow.BasePlayFlow;
import com.aliyun.vodplayer.play.flow.MediaListFlow;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;
import com.aliyun.vodplayer.playauth.VideoMetaInfo;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.List;

public class VidDataSource extends MediaListFlow {
    private AliyunVidSource vidSource;

    public VidDataSource(PlaySources dataSourceProxy) {
        super();
        // dataSourceProxy must be non-null, because getVidSource is called on it directly.
        this.vidSource = dataSourceProxy.getVidSource();
    }

    // 不提供视频元信息
    private VideoMetaInfo getVideoMetaInfo() {
        return null;
    }

    @Override
    public boolean isForceQuality() {
        return vidSource.isFourceQuality();
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo mediaInfo = new AliyunMediaInfo();
        PlayInfoList playInfoList = getPlayInfoList();
        if (playInfoList != null) {
            List<PlayInfo> playInfos = playInfoList.getPlayInfos();
            // Each entry overwrites duration, so the last entry's value wins: durations 120 and
            // 121 give 121, and an empty or null list leaves 0.
            int duration = 0;
            if (playInfos != null) {
                for (PlayInfo playInfo : playInfos) {
                    String quality = QualitySelector.getQualityName(playInfo);
                    VcPlayerLog.d("VidFlow", "quality = " + quality);
                    // Quality names come from QualitySelector, so two entries that map to the same
                    // name both reach addQuality.
                    mediaInfo.addQuality(quality, playInfo.getSize());
                    duration = playInfo.getDuration();
                }
            }
            mediaInfo.setDuration(duration);
        }

        VideoMetaInfo videoMetaInfo = getVideoMetaInfo();
        // getVideoMetaInfo always returns null, so title, status, video id and cover URL are never
        // filled in here.
        if (videoMetaInfo != null) {
            mediaInfo.setTitle(videoMetaInfo.getTitle());
            mediaInfo.setStatus(videoMetaInfo.getStatus());
            mediaInfo.setVideoId(videoMetaInfo.getVideoId());
            mediaInfo.setPostUrl(videoMetaInfo.getCoverUrl());
        }
        return mediaInfo;
    }

    @Override
    protected boolean isAuthReady() {
        // Readiness only checks that a source exists, not that any of its fields is set.
        return vidSource != null;
    }

    @Override
    protected String getVid() {
        return vidSource != null ? vidSource.getVid() : null;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected String getRegion() {
        return vidSource != null ? vidSource.getDomainRegion() : null;
    }

    @Override
    protected String getAccessKeyId() {
        return vidSource != null ? vidSource.getAcId() : null;
    }

    @Override
    protected String getAccessKeySecret() {
        return vidSource != null ? vidSource.getAcKey() : null;
    }

    @Override
    protected String getAuthInfo() {
        return vidSource != null ? vidSource.getAuthInfo() : null;
    }

    @Override
    protected String getSecurityToken() {
        return vidSource != null ? vidSource.getStsToken() : null;
    }

    @Override
    protected String getPlayDomain() {
        return vidSource != null ? vidSource.getDomain() : null;
    }

    @Override
    protected void prepareWith(BasePlayFlow.Listener listener) {
        // Calls onSuccess synchronously without making any request; a null listener means nothing
        // is signalled.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public String getQuality() {
        // Falls back to OD when there is no source or the source has no quality.
        if (vidSource != null && vidSource.getQuality() != null) {
            return vidSource.getQuality();
        }
        return "OD";
    }
}
