/*
 * Defines the contract of a video-on-demand player. A caller prepares it asynchronously from one
 * of three source kinds: a local source, a play auth or a vid source. It then drives playback with
 * start, pause, resume, stop, replay, seekTo and changeQuality, and reads position, duration,
 * video size and PlayerState. Output goes to a SurfaceHolder or a Surface, and each kind of event
 * goes to its own listener interface, registered through a matching setter. AliyunVodPlayerView
 * shows one use: it enables auto play, hands the holder over when its surface is created and
 * forwards surface changes.
 */
package com.aliyun.vodplayer.media;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 点播播放器接口
 */
public interface IAliyunVodPlayer {

    void prepareAsync(AliyunLocalSource source);

    void prepareAsync(AliyunPlayAuth playAuth);

    void prepareAsync(AliyunVidSource source);

    void start();

    void pause();

    void resume();

    void stop();

    void replay();

    void reset();

    void release();

    /**
     * The target position is an int of milliseconds, while getCurrentPosition and getDuration
     * return long.
     */
    void seekTo(int msec);

    void changeQuality(String definition);

    /**
     * Same as the one-argument form, but it also carries a play auth alongside the wanted
     * definition.
     */
    void changeQuality(String definition, AliyunPlayAuth playAuth);

    /**
     * Returns the definition as a string, the same kind of value that changeQuality takes.
     */
    String getCurrentQuality();

    long getCurrentPosition();

    long getDuration();

    int getBufferingPosition();

    AliyunMediaInfo getMediaInfo();

    PlayerState getPlayerState();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * 0 - 100
     */
    int getVolume();

    void setVolume(int volume);

    void setMuteMode(boolean isMute);

    int getScreenBrightness();

    void setScreenBrightness(int value);

    /**
     * AliyunVodPlayerView turns this on before it prepares any source and never calls start
     * itself.
     */
    void setAutoPlay(boolean isAutoPlay);

    /**
     * There are two ways to give the output target. AliyunVodPlayerView passes the holder in
     * surfaceCreated and calls setSurface(null) in surfaceDestroyed.
     */
    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    /**
     * Takes no arguments; AliyunVodPlayerView calls it from each SurfaceHolder surfaceChanged
     * callback.
     */
    void surfaceChanged();

    void setVideoScalingMode(VideoScalingMode scalingMode);

    void setMaxBufferDuration(int maxDuration);

    void setNetworkTimeout(int mstimeout);

    /**
     * Takes a directory, a longest duration and a largest size, the same three limits that
     * CacheRuleChecker's constructor takes.
     */
    void setPlayingCache(boolean isEnable, String saveDir, int maxDuration, long maxSize);

    void setThreadExecutorService(ExecutorService exe);

    void enableNativeLog();

    void disableNativeLog();

    Map<String, String> getAllDebugInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnAutoPlayListener(OnAutoPlayListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnStoppedListner(OnStoppedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnLoadingListener(OnLoadingListener listener);

    void setOnChangeQualityListener(OnChangeQualityListener listener);

    void setOnFirstFrameStartListener(OnFirstFrameStartListener listener);

    void setOnRePlayListener(OnRePlayListener listener);

    /**
     * 播放器状态
     */
    enum PlayerState {
        Idle,
        Prepared,
        Started,
        Paused,
        /**
         * AliyunVodPlayerView.resume checks for this state to choose replay instead of resume.
         */
        Stopped,
        Replay,
        ChangeQuality,
        Released,
        Error
    }

    /**
     * 画面缩放模式；序号即传给底层播放器的值
     */
    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT,
        VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnAutoPlayListener {
        void onAutoPlayStarted();
    }

    interface OnErrorListener {
        void onError(int what, int extra, String msg);
    }

    interface OnInfoListener {
        void onInfo(int type, int extra);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnStoppedListener {
        void onStopped();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Three callbacks for a loading phase: its start, its end, and its progress as a percent.
     */
    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    /**
     * Success passes the definition as a string; failure passes a numeric code and a message.
     */
    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String finalQuality);

        void onChangeQualityFail(int code, String msg);
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnRePlayListener {
        void onReplaySuccess();
    }
}
