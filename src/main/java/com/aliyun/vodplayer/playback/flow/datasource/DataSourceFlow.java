/*
 * Supplies playback info for a video described by an AliyunDataSource. prepareWith sends a
 * PlayInfoRequest built from the data source, stores the PlayInfoResponse on success and then
 * tells the listener. The credential getters (region, keys, auth info, token, domain) and the
 * media metadata are all read from that stored response. Until a request has succeeded,
 * playInfoResponse is null and those getters return null, so callers must wait for the listener's
 * onSuccess before relying on them. The data source itself supplies the quality, the
 * forced-quality flag and the fallback video id.
 */
package com.aliyun.vodplayer.playback.flow.datasource;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.playback.PlaySources;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.play.flow.BasePlayFlow;
import com.aliyun.vodplayer.play.flow.MediaListFlow;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;
import com.aliyun.vodplayer.playinfo.request.PlayInfoRequest;
import com.aliyun.vodplayer.playinfo.model.PlayAuth;
import com.aliyun.vodplayer.playinfo.model.PlayInfoResponse;
import com.aliyun.vodplayer.playinfo.model.VideoMetaInfo;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.List;

/**
 * 通过AliyunDataSource获取播放信息
 */
public class DataSourceFlow extends MediaListFlow {
    private static final String TAG = DataSourceFlow.class.getSimpleName();

    private AliyunDataSource dataSource;
    /**
     * Stays null until a request succeeds; a later failed request does not clear it.
     */
    private PlayInfoResponse playInfoResponse;

    public DataSourceFlow(PlaySources sources) {
        this.dataSource = sources.getDataSource();
    }


    private PlayAuth getPlayAuth() {
        return playInfoResponse != null ? playInfoResponse.getPlayAuth() : null;
    }

    private VideoMetaInfo getVideoInfo() {
        return playInfoResponse != null ? playInfoResponse.getVideoInfo() : null;
    }

    @Override
    public boolean isForceQuality() {
        return dataSource.isForceQuality();
    }

    @Override
    protected void prepareWith(final BasePlayFlow.Listener listener) {

        // The request's thread mode follows the flow's. When the request runs in a thread, the
        // callbacks arrive on the main looper, so the field write and the listener call both
        // happen there. The response is stored before onSuccess so that the listener can already
        // read it.
        PlayInfoRequest request = new PlayInfoRequest(dataSource, new PlayInfoRequest.Callback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                VcPlayerLog.e(TAG, "VideoPlayInfoRequest fail : code = " + errorCode + ", msg = " + errorMsg);
                if (listener != null) listener.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(PlayInfoResponse videoPlayInfo) {
                playInfoResponse = videoPlayInfo;
                if (listener != null) listener.onSuccess();
            }
        });
        request.setRunInThread(isRunInThread());
        request.execute();
    }

    @Override
    public String getQuality() {
        return dataSource != null ? dataSource.getQuality() : null;
    }


    /**
     * Each PlayInfo in the list adds its quality name and size. The reported duration is that of
     * the last entry, so entries of 120 and 121 give 121, and an empty list gives 0. Title,
     * status, id and cover are copied only when the response carries video info.
     */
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

        VideoMetaInfo videoInfo = getVideoInfo();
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
        return dataSource != null;
    }

    @Override
    public String getVid() {
        String vid = "";
        if (dataSource != null) {
            vid = dataSource.getVideoId();
        }
        if (playInfoResponse != null) {
            VideoMetaInfo videoInfo = getVideoInfo();
            if (videoInfo != null)
                vid = videoInfo.getVideoId();
        }

        return vid;
    }

    @Override
    protected String getCacheKey() {
        VideoMetaInfo videoInfo = getVideoInfo();
        return videoInfo != null ? videoInfo.getCustomerId() : null;
    }

    @Override
    protected String getRegion() {
        PlayAuth playAuth = getPlayAuth();
        return playAuth != null ? playAuth.getRegion() : null;
    }

    @Override
    protected String getAccessKeyId() {
        PlayAuth playAuth = getPlayAuth();
        return playAuth != null ? playAuth.getAccessKeyId() : null;
    }

    @Override
    protected String getAccessKeySecret() {
        PlayAuth playAuth = getPlayAuth();
        return playAuth != null ? playAuth.getAccessKeySecret() : null;
    }

    @Override
    protected String getAuthInfo() {
        PlayAuth playAuth = getPlayAuth();
        return playAuth != null ? playAuth.getAuthInfo() : null;
    }

    @Override
    protected String getSecurityToken() {
        PlayAuth playAuth = getPlayAuth();
        return playAuth != null ? playAuth.getSecurityToken() : null;
    }

    @Override
    protected String getPlayDomain() {
        PlayAuth playAuth = getPlayAuth();
        return playAuth != null ? playAuth.getPlayDomain() : null;
    }
}
