/*
 * Picks and runs a playback flow for one kind of source: a data source, a local file, a play auth
 * or a vid. Each factory wraps its source in a PlaySources holder and hands it to the matching
 * concrete flow. Callers then set a Listener, optionally choose threaded mode, and call prepare.
 * Once it succeeds, they read quality, media info and play info from the flow.
 */
package com.aliyun.vodplayer.play.flow;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.playback.PlaySources;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.play.flow.auth.PlayAuthFlow;
import com.aliyun.vodplayer.playback.flow.datasource.DataSourceFlow;
import com.aliyun.vodplayer.localmedia.LocalSourceFlow;
import com.aliyun.vodplayer.vidsource.VidDataSource;

/**
 * 播放流程基类，子类负责具体实现
 */
public abstract class BasePlayFlow {

    private static final String TAG = BasePlayFlow.class.getSimpleName();

    protected Listener listener;
    private boolean runInThread = true;

    protected BasePlayFlow() {

    }

    /**
     * Each factory builds a fresh PlaySources with exactly one source set. The returned flow is
     * therefore bound to that source type.
     */
    public static BasePlayFlow fromDataSource(AliyunDataSource aliyunDataSource) {
        PlaySources dataSourceProxy = new PlaySources();
        dataSourceProxy.setDataSource(aliyunDataSource);
        return new DataSourceFlow(dataSourceProxy);
    }

    public static BasePlayFlow fromLocalSource(AliyunLocalSource aliyunLocalSource) {
        PlaySources dataSourceProxy = new PlaySources();
        dataSourceProxy.setLocalSource(aliyunLocalSource);
        return new LocalSourceFlow(dataSourceProxy);
    }

    public static BasePlayFlow fromPlayAuth(AliyunPlayAuth aliyunPlayAuth) {
        PlaySources dataSourceProxy = new PlaySources();
        dataSourceProxy.setPlayAuth(aliyunPlayAuth);
        return new PlayAuthFlow(dataSourceProxy);
    }

    public static BasePlayFlow fromVidSource(AliyunVidSource aliyunVidSource) {
        PlaySources dataSourceProxy = new PlaySources();
        dataSourceProxy.setVidSource(aliyunVidSource);
        return new VidDataSource(dataSourceProxy);
    }

    /**
     * Null-safe readiness check; the meaning of "ready" comes from each subclass's isAuthReady.
     */
    public static boolean isReady(BasePlayFlow baseFlow) {
        return baseFlow != null && baseFlow.isAuthReady();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses pass this flag to their requests, so false makes requests and callbacks run on
     * the caller's thread.
     */
    public void setRunInThread(boolean inThread) {
        this.runInThread = inThread;
    }

    public abstract boolean isForceQuality();

    public abstract void prepare();

    protected abstract boolean isAuthReady();

    public boolean isRunInThread() {
        return runInThread;
    }

    public abstract String getQuality();

    public abstract AliyunMediaInfo getMediaInfo();

    public abstract QualitySelector getPlayInfo();

    /**
     * Result of prepare: onSuccess when play info is ready, onError with a code and message
     * otherwise.
     */
    public interface Listener {
        void onSuccess();

        void onError(int code, String msg);
    }

}
