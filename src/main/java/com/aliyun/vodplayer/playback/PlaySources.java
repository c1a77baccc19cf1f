/*
 * Holds the four kinds of play source the player can be given: a data source, a play auth, a local
 * source and a vid source. Each has its own setter and getter with no checks or links between
 * them, so any number may be set at once.
 */
package com.aliyun.vodplayer.playback;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;

/**
 * 点播播放器的播放源参数：数据源、播放凭证、本地源和Vid源
 */
public class PlaySources {
    /**
     * All four fields stay null until their setter runs, and each getter returns whatever was last
     * stored.
     */
    private AliyunDataSource dataSource;
    private AliyunPlayAuth playAuth;
    private AliyunLocalSource localSource;
    private AliyunVidSource vidSource;

    public AliyunDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(AliyunDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setLocalSource(AliyunLocalSource localSource) {
        this.localSource = localSource;
    }

    public void setPlayAuth(AliyunPlayAuth authInfo) {
        playAuth = authInfo;
    }

    public void setVidSource(AliyunVidSource vidSource) {
        this.vidSource = vidSource;
    }

    public AliyunPlayAuth getPlayAuth() {
        return playAuth;
    }

    public AliyunVidSource getVidSource() {
        return vidSource;
    }

    public AliyunLocalSource getLocalSource() {
        return localSource;
    }
}
