/*
 * Wraps a VodPlayerController and a PlayerStateManager behind the IAliyunVodPlayer interface, and
 * gates every control call on whether the state manager allows that action. Preparing starts in a
 * prepareAsync overload that picks a BasePlayFlow. prepareFromSource runs the flow, and on success
 * copies its media info, quality selector and quality, then calls prepareActual. prepareActual
 * creates the player lazily, resolves a PlayInfo for the wanted quality, applies the playing-cache
 * settings and starts native preparation. Quality changes and replays stop the player, set the
 * ChangeQuality or Replay state and prepare again. The private inner listeners forward native
 * callbacks to the user's listeners, and the prepared callback reads the state to decide whether
 * to start playback and which listener to notify.
 */
package com.aliyun.vodplayer.playback;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;
import com.aliyun.vodplayer.playback.PlayerStateManager.PlayerAction;
import com.aliyun.vodplayer.play.flow.BasePlayFlow;
import com.aliyun.vodplayer.localmedia.LocalSourceFlow;
import com.aliyun.vodplayer.player.VodPlayerController;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.report.PlayCacheUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放器接口实现类
 */
public class VodPlayerImpl implements IAliyunVodPlayer {

    /**
     * LOG_TAG 日志标签
     */
    private static final String LOG_TAG = "lfj0913" + VodPlayerImpl.class.getSimpleName();

    /**
     * Static, so one pool is shared by every instance; setThreadExecutorService replaces it for
     * all of them at once.
     */
    private static ExecutorService threadExecutor = Executors.newCachedThreadPool();

    /**
     * 上下文对象
     */
    private Context context = null;

    /**
     * 播放器内部状态变化管理
     */
    private PlayerStateManager stateMachine = null;

    /**
     * 音视频播放器
     */
    private VodPlayerController player = null;

    /**
     * 信息回调
     */
    private OnInfoListener infoListener = null;

    /**
     * 错误回调
     */
    private OnErrorListener errorListener = null;

    /**
     * 重播回调
     */
    private OnRePlayListener replayListener = null;

    /**
     * 自动播放回调
     */
    private OnAutoPlayListener autoPlayListener = null;

    /**
     * 准备成功回调
     */
    private OnPreparedListener preparedListener = null;

    /**
     * 播放完成回调
     */
    private OnCompletionListener completionListener = null;

    /**
     * 停止回调
     */
    private OnStoppedListener stoppedListener = null;

    /**
     * 拖动完成回调
     */
    private OnSeekCompleteListener seekCompleteListener = null;

    /**
     * 缓存回调
     */
    private OnBufferingUpdateListener bufferingUpdateListener = null;

    /**
     * 视频大小变化回调
     */
    private OnVideoSizeChangedListener videoSizeChangedListener = null;


    /**
     * 加载回调
     */
    private OnLoadingListener loadingListener = null;

    /**
     * 切换清晰度回调
     */
    private OnChangeQualityListener changeQualityListener = null;

    /**
     * 首帧加载完成回调
     */
    private OnFirstFrameStartListener firstFrameStartListener = null;

    /**
     * 当前播放的信息
     */
    private AliyunMediaInfo mediaInfo;

    /**
     * 自动播放开关
     */
    private boolean autoPlay = false;

    //边下边播
    /**
     * 边下边播开关
     */
    private boolean playingCacheEnabled = false;

    /**
     * 边下边播缓存路径
     */
    private String playingCacheSaveDir = null;

    /**
     * 边下边播缓存时长
     */
    private int playingCacheMaxDuration = 0;

    /**
     * 边下边播缓存大小
     */
    private long playingCacheMaxSize = 0;


    /**
     * 选择的流
     */
    private QualitySelector streamSelector;

    /**
     * 准备中的清晰度
     */
    private String pendingQuality = null;

    /**
     * 当前的清晰度
     */
    private String sourceQuality;

    /**
     * 显示载体
     */
    private Surface surface = null;

    /**
     * 视频是否播放完成
     */
    private boolean completed = false;
    /**
     * Set when prepareFromSource begins, and cleared on prepared, on each failure path and in
     * release; while it is true, further prepareFromSource calls return at once without doing
     * anything.
     */
    private boolean prepareInProgress = false;
    /**
     * Remembered so that a player created later by createPlayer gets the same native log setting
     * as the last enable or disable call.
     */
    private boolean nativeLogEnabled = false;

    /**
     * Position captured just before a quality change and passed to setSeekPosition, so the new
     * stream resumes there; the prepared callback sets it back to 0 once the change completes.
     */
    private long changeQualityPosition = 0;

    /**
     * Source flow for the current media, replaced by each prepareAsync overload and by
     * changeQuality with a play auth, and set to null by release.
     */
    private BasePlayFlow flow;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public VodPlayerImpl(Context context) {
        // Only the application context is kept, so the player does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        VcPlayerLog.e(LOG_TAG, "切换清晰度 $ new player  ");
    }

    /**
     * 获取时间的格式化文本
     *
     * @param millisTime 毫秒级时间
     * @return 格式化后时间文本
     */
    private static String formatDuration(long millisTime) {
        // Values of one second or more are shown in seconds with two decimals, for example 1500
        // gives "1.50 sec", while 999 gives "999 msec"; Locale.US keeps the decimal separator a
        // dot.
        String result;
        if (millisTime >= 1000) {
            result = String.format(Locale.US, "%.2f sec", millisTime / 1000.0f);
        } else {
            result = String.format(Locale.US, "%d msec", millisTime);
        }
        return result;
    }

    /**
     * 获取字节数的格式化文本
     *
     * @param bytes 字节数
     * @return 格式化后文本
     */
    private static String formatBytes(long bytes) {
        // Uses decimal units (1000, not 1024), for example 250000 gives "0.25 MB", 5000 gives "5.0
        // KB" and 99 gives "99 B"; from 100000 bytes upward the value is shown in MB, so 100000
        // gives "0.10 MB".
        String result;
        if (bytes >= 100000) {
            result = String.format(Locale.US, "%.2f MB", bytes / 1000.0f / 1000.0f);
        } else if (bytes >= 100) {
            result = String.format(Locale.US, "%.1f KB", bytes / 1000.0f);
        } else {
            result = String.format(Locale.US, "%d B", bytes);
        }
        return result;
    }

    /**
     * 添加Debug信息到Map中
     *
     * @param prop     Debug属性
     * @param infoMaps Debug信息集合
     * @return 添加之后的集合
     */
    private Map<String, String> putDebugInfo(int prop, Map<String, String> infoMaps) {
        // Mutates the given map and returns that same map; an index outside the three ranges below
        // adds nothing. All values are 0 when no player exists, because the property getters
        // return 0 in that case.
        String txt = "";
        double dprop = 0;
        long lprop = 0;
        if (prop <= 10003 && 10001 <= prop) {
            dprop = getDoubleProperty(prop, 0);
            txt = DebugProperty.getNameByIndex(prop);
            // Rate values are written with the suffix from DebugProperty appended; these indices
            // have an empty suffix in the enum.
            infoMaps.put(txt, Double.toString(dprop).concat(DebugProperty.getSuffixByIndex(prop)));
        }
        if (prop >= 18000 && 18003 >= prop) {
            dprop = getDoubleProperty(prop, 0);
            txt = DebugProperty.getNameByIndex(prop);
            // Timing values are written without any suffix.
            infoMaps.put(txt, Double.toString(dprop));
        }
        // Indices in this range that have no enum entry get a null name, and HashMap accepts a
        // null key, so all such indices share one entry and the last one written wins.
        if (prop <= 20020 && 20001 <= prop) {
            lprop = getLongProperty(prop, 0);
            txt = DebugProperty.getNameByIndex(prop);
            String value;
            // Byte counts go through formatBytes and cache durations through formatDuration, which
            // treats the value as milliseconds; the enum suffix is not appended on these two
            // branches.
            if (prop == 20007 || prop == 20008) {
                value = formatBytes(lprop);
            } else if (prop == 20005 || prop == 20006) {
                value = formatDuration(lprop);
            } else if (prop == 20003) {
                if (lprop == 1) {
                    value = "AVCodec";
                } else if (lprop == 2) {
                    value = "MediaCodec";
                } else {
                    value = Long.toString(lprop).concat(DebugProperty.getSuffixByIndex(prop));
                }
            } else {
                value = Long.toString(lprop).concat(DebugProperty.getSuffixByIndex(prop));
            }
            infoMaps.put(txt, value);
        }
        return infoMaps;
    }

    /**
     * 获取线程池
     *
     * @return 线程池
     */
    public static ExecutorService getThreadExecutor() {
        return threadExecutor;
    }

    /**
     * 双精度Debug属性
     *
     * @param property Debug属性
     * @param fallback 默认值
     * @return Debug属性值
     */
    public double getDoubleProperty(int property, double fallback) {
        // Returns 0.0 when there is no player, not the fallback; the fallback is only handed on to
        // the controller.
        double result = 0.0;
        if (null != this.player) {
            result = this.player.getPropertyDouble(property, fallback);
        }
        return result;
    }

    /**
     * 长整型Debug属性
     *
     * @param property Debug属性
     * @param fallback 默认值
     * @return Debug属性值
     */
    public long getLongProperty(int property, long fallback) {
        // Returns 0 when there is no player, not the fallback; the fallback is only handed on to
        // the controller.
        long result = 0;
        if (null != this.player) {
            result = this.player.getPropertyLong(property, fallback);
        }
        return result;
    }

    /**
     * Goes through getCurrentPosition, so after playback has completed the saved position is the
     * full duration.
     */
    private void saveChangeQualityPosition() {
        changeQualityPosition = getCurrentPosition();
        VcPlayerLog.d(LOG_TAG, "切换清晰度 ... changeQualityPosition = " + changeQualityPosition);
    }

    @Override
    public void changeQuality(String definition) {
        VcPlayerLog.w(LOG_TAG, "切换清晰度。。changeQuality。。。");
        // Checks run in this order: an empty or unchanged quality fails with code 3, a missing
        // player with 1, and a missing state manager or a state that forbids ChangeQuality with 2.
        // With no quality selector yet, getCurrentQuality is null and any non-empty definition
        // passes the first check.
        if (TextUtils.isEmpty(definition) || definition.equals(getCurrentQuality())) {
            VcPlayerLog.w(LOG_TAG, "切换清晰度。。changeQuality。。。相同，就不切换");
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(3, "和当前播放清晰度一致");
            }
        } else if (player == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(1, "播放器未创建");
            }
        } else if (stateMachine == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(2, "在此播放器状态下不能切换");
            }
        } else {
            PlayerAction action = PlayerAction.ChangeQuality;
            boolean isActionValid = stateMachine.canPerform(action);
            if (!isActionValid) {
                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualityFail(2, "在此播放器状态下不能切换");
                }
            } else {
                // The position is saved before the stop, and pendingQuality is set before the
                // state, because prepareActual uses pendingQuality only while the state is
                // ChangeQuality.
                saveChangeQualityPosition();
                pendingQuality = definition;
                stateMachine.setState(PlayerState.ChangeQuality);
                if (player != null) {
                    player.stop();
                }
                // The saved position is handed to the stopped player so the re-prepared stream
                // starts from it.
                player.setSeekPosition((int) changeQualityPosition);
                // Media info, selector and source quality are reloaded from the existing flow
                // without running it again; the prepared callback then starts playback and reports
                // onChangeQualitySuccess.
                mediaInfo = flow.getMediaInfo();
                streamSelector = flow.getPlayInfo();
                sourceQuality = flow.getQuality();
                prepareActual();
            }
        }
    }

    @Override
    public void changeQuality(String definition, AliyunPlayAuth playAuth) {
        if (playAuth == null) {
            changeQuality(definition);
            return;
        } else {
            VcPlayerLog.w(LOG_TAG, "切换清晰度。。changeQuality。。。");
            // The new play-auth flow replaces the old one only once the change is accepted.
            if (TextUtils.isEmpty(definition) || definition.equals(getCurrentQuality())) {
                VcPlayerLog.w(LOG_TAG, "切换清晰度。。changeQuality。。。相同，就不切换");
                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualityFail(3, "和当前播放清晰度一致");
                }
            } else if (player == null) {
                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualityFail(1, "播放器未创建");
                }
            } else if (stateMachine == null) {
                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualityFail(2, "在此播放器状态下不能切换");
                }
            } else {
                PlayerAction action = PlayerAction.ChangeQuality;
                boolean isActionValid = stateMachine.canPerform(action);
                if (!isActionValid) {
                    if (changeQualityListener != null) {
                        changeQualityListener.onChangeQualityFail(2, "在此播放器状态下不能切换");
                    }
                } else {
                    // Replacing the flow means prepareFromSource runs the new flow, whose success
                    // callback reloads media info and the selector before prepareActual.
                    // prepareFromSource returns at once if a prepare is still in progress.
                    flow = BasePlayFlow.fromPlayAuth(playAuth);
                    saveChangeQualityPosition();
                    pendingQuality = definition;
                    stateMachine.setState(PlayerState.ChangeQuality);
                    if (player != null) {
                        player.stop();
                    }
                    player.setSeekPosition((int) changeQualityPosition);
                    prepareFromSource();
                    // Runs right away and acts only if the state manager allows Start from the
                    // current state; the prepared callback also calls start once the new stream is
                    // ready.
                    start();
                }
            }
        }
    }

    @Override
    public void disableNativeLog() {
        // The flag is kept so that a player created later gets the same native log setting.
        nativeLogEnabled = false;
        VcPlayerLog.disableLog();
        VodPlayerController.disableNativeLog();
    }

    @Override
    public void enableNativeLog() {
        nativeLogEnabled = true;
        VcPlayerLog.enableLog();
        VodPlayerController.enableNativeLog();
    }

    @Override
    public Map<String, String> getAllDebugInfo() {
        // A new map is built on every call from three index ranges. The index 18004 lies outside
        // every range handled in putDebugInfo, so that pass adds nothing.
        Map<String, String> debugInfoMap = new HashMap<String, String>();
        for (int index = 10001; index <= 10003; ++index) {
            debugInfoMap = putDebugInfo(index, debugInfoMap);
        }
        for (int index = 18000; index <= 18004; ++index) {
            debugInfoMap = putDebugInfo(index, debugInfoMap);
        }
        for (int index = 20001; index <= 20020; ++index) {
            debugInfoMap = putDebugInfo(index, debugInfoMap);
        }
        return debugInfoMap;
    }

    @Override
    public int getBufferingPosition() {
        // Returns 0 before a player exists and after release.
        return player == null ? 0 : player.getBufferPosition();
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        VcPlayerLog.d(LOG_TAG, "getCurrentPosition isCompletion = " + completed);
        // After the completion callback this reports the duration instead of the controller's
        // position, until prepareActual clears the flag.
        return completed ? getDuration() : player.getCurrentPosition();
    }

    @Override
    public String getCurrentQuality() {
        // Null until a flow has supplied a quality selector.
        return streamSelector == null ? null : streamSelector.getSelectedQuality();
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public PlayerState getPlayerState() {
        // Reports Idle both before the first player is created and after release, since both leave
        // the state manager null.
        return stateMachine == null ? PlayerState.Idle : stateMachine.getState();
    }

    @Override
    public int getScreenBrightness() {
        // Stays -1 when the system setting cannot be read.
        int result = -1;
        try {
            result = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException exception) {
            VcPlayerLog.e(LOG_TAG, "getScreenBrightness failed: " + exception.getMessage());
        }
        return result;
    }

    @Override
    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVolume() {
        if (player == null) {
            return 0;
        } else {
            // Converts the controller's 0.0 to 1.0 volume to 0 to 100 by truncation, for example
            // 0.337 gives 33.
            return (int) (player.getVolume() * 100);
        }
    }

    @Override
    public boolean isPlaying() {
        PlayerState state = this.getPlayerState();
        // Paused also counts as playing here.
        if (state == PlayerState.Started
                || state == PlayerState.Paused) {
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        PlayerAction action = PlayerAction.Pause;
        // Without a player, a state manager or permission to pause, the call is ignored and the
        // state does not change.
        if (player == null || stateMachine == null || !stateMachine.canPerform(action)) {
            return;
        }
        player.pause();
        stateMachine.setState(PlayerState.Paused);
    }

    @Override
    public void prepareAsync(AliyunLocalSource source) {
        // Only the local-source overload resets an existing state manager to Idle before
        // preparing.
        flow = BasePlayFlow.fromLocalSource(source);
        if (stateMachine != null) {
            stateMachine.setState(PlayerState.Idle);
        }
        prepareFromSource();
    }

    @Override
    public void prepareAsync(AliyunPlayAuth vidAuth) {
        // Unlike the local-source overload, the state is not reset here, so prepareActual stops
        // quietly if the current state forbids Prepare.
        flow = BasePlayFlow.fromPlayAuth(vidAuth);
        prepareFromSource();
    }

    @Override
    public void prepareAsync(AliyunVidSource source) {
        flow = BasePlayFlow.fromVidSource(source);
        prepareFromSource();
    }

    /**
     * Logs the native error and hands it unchanged to the user's error listener; the player state
     * is not changed here.
     */
    private class InnerErrorListener implements OnErrorListener {

        @Override
        public void onError(int what, int extra, String msg) {
            VcPlayerLog.w(LOG_TAG, "InnerErrorListener $ onError == arg0 = "
                    + what + ", arg1 = " + extra);
            if (errorListener != null) {
                errorListener.onError(what, extra, msg);
            }
        }
    }

    /**
     * Maps certain info types to the first-frame and loading listeners, then always forwards the
     * raw type and extra to the user's info listener.
     */
    private class InnerInfoListener implements OnInfoListener {

        @Override
        public void onInfo(int type, int extra) {
            VcPlayerLog.d(LOG_TAG, "InnerInfoListener $ onInfo == arg0 = "
                    + type + ", arg1 = " + extra);
            // 3: 首帧播放, 101: 开始缓冲, 102: 缓冲结束, 105: 缓冲进度
            if (3 == type) {
                if (stateMachine != null) {
                    PlayerState state = stateMachine.getState();
                    // The ChangeQuality state is only logged here; it is left for the prepared
                    // callback to change.
                    if (state == PlayerState.ChangeQuality) {
                        // 切换清晰度首帧完成
                        VcPlayerLog.d(LOG_TAG, "切换清晰度 $ 首帧播放");
                    }
                }

                if (firstFrameStartListener != null) {
                    firstFrameStartListener.onFirstFrameStart();
                }
            } else if (101 == type) {
                VcPlayerLog.d(LOG_TAG, "开始缓冲");
                if (loadingListener != null) {
                    loadingListener.onLoadStart();
                }
            } else if (102 == type) {
                VcPlayerLog.d(LOG_TAG, "缓冲结束");
                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }
            } else if (105 == type) {
                VcPlayerLog.d(LOG_TAG, "缓冲进度  " + extra + "%");
                if (loadingListener != null) {
                    loadingListener.onLoadProgress(extra);
                }
            }
            if (infoListener != null) {
                infoListener.onInfo(type, extra);
            }
        }
    }

    /**
     * Chooses among three outcomes by the current state: a quality change, a replay, or a normal
     * prepare.
     */
    private class InnerPreparedListener implements OnPreparedListener {

        @Override
        public void onPrepared() {
            VcPlayerLog.d(LOG_TAG, "InnerPreparedListener $ onPrepared");
            // Cleared before the null check, so a prepare that finishes after release does not
            // block the next one.
            prepareInProgress = false;
            // A null state manager means release has run, so no state is set and no listener is
            // told.
            if (stateMachine == null) {
                VcPlayerLog.w(LOG_TAG, "InnerPreparedListener $ onPrepared released, return");
                return;
            }
            PlayerState state = stateMachine.getState();
            if (state == PlayerState.ChangeQuality) {
                VcPlayerLog.d(LOG_TAG, "切换清晰度 $ onPrepared");
                // The state must be Prepared before start, because start only plays if the state
                // manager allows Start. The success callback reports the quality from the
                // selector.
                stateMachine.setState(PlayerState.Prepared);
                start();
                changeQualityPosition = 0;
                VcPlayerLog.e(LOG_TAG, "切换清晰度 $ onPrepared mOutChangeQualityListener = " + changeQualityListener);
                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualitySuccess(getCurrentQuality());
                }
            } else if (state.equals(PlayerState.Replay)) {
                VcPlayerLog.d(LOG_TAG, "重播 $ onPrepared");
                // A replay ends the same way, with an automatic start, and then notifies the
                // replay listener instead of the prepared listener.
                stateMachine.setState(PlayerState.Prepared);
                start();

                if (replayListener != null) {
                    replayListener.onReplaySuccess();
                }
            } else {
                // On a normal prepare, the user's prepared listener runs before autoplay starts
                // playback.
                stateMachine.setState(PlayerState.Prepared);
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                if (autoPlay == true) {
                    start();
                    if (autoPlayListener != null) {
                        autoPlayListener.onAutoPlayStarted();
                    }
                }
            }
        }
    }

    /**
     * Sets the completed flag that makes getCurrentPosition return the duration; the player state
     * is left unchanged.
     */
    private class InnerCompletionListener implements OnCompletionListener {

        @Override
        public void onCompletion() {
            VcPlayerLog.d(LOG_TAG, " InnerCompletionListener $ onCompletion");
            completed = true;
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    }


    /**
     * Forwards the new video size to the user's listener unchanged.
     */
    private class InnerVideoSizeChangedListener implements OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            VcPlayerLog.d(LOG_TAG, "InnerVideoSizeChangedListener $ onVideoSizeChanged  width = " + width + " , height = " + height);
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

    }

    /**
     * Forwards the stop without touching the state manager; the callers of player.stop set the
     * state themselves.
     */
    private class InnerStoppedListener implements OnStoppedListener {

        @Override
        public void onStopped() {

            if (stoppedListener != null) {
                stoppedListener.onStopped();
            }

        }

    }

    /**
     * Forwards the buffering percentage to the user's listener unchanged.
     */
    private class InnerBufferingUpdateListener implements OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(int percent) {
            VcPlayerLog.d(LOG_TAG, "InnerBufferingUpdateListener $ onBufferingUpdate == percent = " + percent);
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(percent);
            }

        }

    }

    /**
     * Forwards the seek completion; seekTo itself does not change the state.
     */
    private class InnerSeekCompleteListener implements OnSeekCompleteListener {

        @Override
        public void onSeekComplete() {
            VcPlayerLog.d(LOG_TAG, "InnerSeekCompleteListener $ onSeekComplete  ");
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        }
    }

    /**
     * First stage of preparing: it resolves the source through the flow, and on success
     * prepareActual does the native preparation.
     */
    private void prepareFromSource() {
        if (prepareInProgress) {
            return;
        }
        prepareInProgress = true;
        // A flow that is not ready fails at once with the no-input-file error and 2 as the extra
        // value, and clears the flag so a later call can retry.
        if (BasePlayFlow.isReady(flow) == false) {
            VcPlayerLog.w(LOG_TAG, "！！！！！BaseFlow.hasSetSource");
            prepareInProgress = false;
            if (errorListener != null) {
                AliyunErrorCode code = AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE;
                errorListener.onError(code.getCode(), 2, code.getDescription());
            }
            return;
        }
        flow.setListener(new BasePlayFlow.Listener() {
            @Override
            public void onSuccess() {
                // release() detaches this listener and clears prepareInProgress, so a released
                // prepare is abandoned and the next one can start.
                if (flow != null) {
                    // The flow's results are copied before prepareActual, which reads
                    // streamSelector and sourceQuality to pick the stream.
                    mediaInfo = flow.getMediaInfo();
                    streamSelector = flow.getPlayInfo();
                    sourceQuality = flow.getQuality();
                    prepareActual();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A flow failure clears the in-progress flag and reports the flow's code and
                // message with 2 as the extra value.
                VcPlayerLog.e(LOG_TAG, "VideoPlayInfoRequest fail : code = " + code + ", msg = " + msg);
                prepareInProgress = false;
                if (errorListener != null) {
                    errorListener.onError(code, 2, msg);
                }
            }
        });
        // The listener is attached before prepare, so results reach the callbacks above whenever
        // the flow reports them.
        flow.prepare();
    }

    /**
     * Native preparation stage, shared by first prepares, quality changes and replays. It clears
     * the completed flag, creates the player lazily, and stops quietly, with the flag cleared,
     * when the state forbids Prepare.
     */
    private void prepareActual() {
        VcPlayerLog.d(LOG_TAG, "prepareAsyncActual（）。。。。");
        completed = false;

        if (player == null) {
            // createPlayer also creates the state manager, except during a quality change.
            createPlayer();
        }

        if (stateMachine == null) {
            prepareInProgress = false;
            return;
        }

        boolean isActionValid = stateMachine.canPerform(PlayerAction.Prepare);
        if (!isActionValid) {
            prepareInProgress = false;
            return;
        }

        VcPlayerLog.d(LOG_TAG, "prepareAsync（）。。。。");

        PlayInfo playInfo = null;
        if (streamSelector != null
                && stateMachine.getState() == PlayerState.ChangeQuality) {
            // While in ChangeQuality the stream comes from pendingQuality and not from sourceQuality.
            // This is why changeQuality sets pendingQuality before it sets the state.
            playInfo = streamSelector.getPlayInfo(pendingQuality, flow.isForceQuality());
        } else {
            if (streamSelector != null) {
                playInfo = streamSelector.getPlayInfo(sourceQuality, flow.isForceQuality());
            }
        }

        VcPlayerLog.d("lfj0915" + LOG_TAG, "playInfo = " + playInfo);

        // The same no-input-file error is reported both for a missing PlayInfo and for an empty
        // URL.
        AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE;
        if (playInfo == null) {
            prepareInProgress = false;
            if (errorListener != null) {
                errorListener.onError(errorCode.getCode(), 2, errorCode.getDescription());
            }
        } else {
            String videoPath = playInfo.getUrl();
            // The cache utility is updated and reset before the URL is checked for emptiness;
            // without a selector, a fixed definition string is recorded instead.
            PlayCacheUtil.setPlayUrl(videoPath);
            PlayCacheUtil.reset();
            // 同时设置用户选择的清晰度
            if (streamSelector != null) {
                PlayCacheUtil.setDefinition(streamSelector.getSelectedQuality());
                VcPlayerLog.w(LOG_TAG, "prepareAsync  url  Definition = " + streamSelector.getSelectedQuality());
            } else {
                PlayCacheUtil.setDefinition("OD");
                VcPlayerLog.w(LOG_TAG, "prepareAsync  url  Definition = OD");
            }
            VcPlayerLog.w(LOG_TAG, "prepareAsync  url  = " + videoPath);
            if (TextUtils.isEmpty(videoPath)) {
                prepareInProgress = false;
                if (errorListener != null) {
                    errorListener.onError(errorCode.getCode(), 2, errorCode.getDescription());
                }
            } else {
                if (streamSelector != null) {

                    // The selector's client random value is passed along with the stream info;
                    // without a selector, null is passed.
                    player.setPlayInfo(playInfo, streamSelector.getClientRand());
                } else {
                    player.setPlayInfo(playInfo, null);
                }
                // Stored cache settings are applied just before native preparation, so values set
                // while playing take effect here.
                applyPlayingCache(playingCacheEnabled, playingCacheSaveDir, playingCacheMaxDuration, playingCacheMaxSize);
                player.prepareAsync();
            }
        }
    }

    /**
     * Local-source flows never cache. Other flows cache only if enabled and if CacheRuleChecker
     * accepts the media duration and the size of the selected quality, which needs mediaInfo and
     * streamSelector to be set.
     */
    private void applyPlayingCache(boolean enable, String savePath, int maxDuration, long maxSize) {
        if (flow == null || !(flow instanceof LocalSourceFlow)) {
            boolean canCache = enable;
            if (enable) {
                CacheRuleChecker cacheRuleChecker = new CacheRuleChecker(savePath, maxDuration, maxSize);
                // 边下边播
                canCache = cacheRuleChecker.canCache(mediaInfo.getDuration(), mediaInfo.getSize(streamSelector.getSelectedQuality()));
            }
            VcPlayerLog.d("lfj0913" + LOG_TAG, "caCache = " + canCache);
            player.setPlayingCache(canCache, savePath, maxDuration, maxSize);
        } else {
            // 本地源不使用边下边播
            player.setPlayingCache(false, savePath, maxDuration, maxSize);
        }
    }

    /**
     * Wires each native callback to an inner listener and applies the stored surface and log
     * setting, so values set before the player existed still take effect.
     */
    private void createPlayer() {
        player = new VodPlayerController(this.context);

        player.setOnInfoListener(new InnerInfoListener());
        player.setOnErrorListener(new InnerErrorListener());
        player.setOnPreparedListener(new InnerPreparedListener());
        player.setOnCompletionListener(new InnerCompletionListener());
        player.setOnStoppedListener(new InnerStoppedListener());
        player.setOnSeekCompleteListener(new InnerSeekCompleteListener());
        player.setOnBufferingUpdateListener(new InnerBufferingUpdateListener());
        player.setOnVideoSizeChangedListener(new InnerVideoSizeChangedListener());

        player.setVideoSurface(surface);

        if (nativeLogEnabled) {
            VodPlayerController.enableNativeLog();
        } else {
            VodPlayerController.disableNativeLog();
        }

        // An existing state manager in ChangeQuality is kept, so the prepared callback still sees
        // that state and takes the quality-change branch.
        if (stateMachine == null || stateMachine.getState() != PlayerState.ChangeQuality) {
            stateMachine = new PlayerStateManager();
            stateMachine.setState(PlayerState.Idle);
        }
    }

    /**
     * Stops and destroys the player only if the state allows Release; otherwise nothing native is
     * touched here.
     */
    private void destroyPlayer() {
        if (player == null || stateMachine == null) {
            return;
        }
        boolean isActionValid = stateMachine.canPerform(PlayerAction.Release);
        if (!isActionValid) {
            return;
        }
        player.stop();
        player.destroy();
        stateMachine.setState(PlayerState.Released);
    }

    /**
     * References are dropped even when destroyPlayer did nothing. Detaching the flow listener
     * drops late flow results, and the next prepareAsync builds a new player and state manager.
     */
    @Override
    public void release() {
        destroyPlayer();
        stateMachine = null;
        player = null;
        if (flow != null) {
            flow.setListener(null);
        }
        flow = null;
        prepareInProgress = false;
    }

    @Override
    public void replay() {
        // Sets Replay so that the prepared callback starts playback and fires onReplaySuccess; no
        // state permission is checked here, and the flow's stored results are reused without
        // running the flow again.
        if (player == null) {
            return;
        }
        player.stop();
        stateMachine.setState(PlayerState.Replay);
        mediaInfo = flow.getMediaInfo();
        streamSelector = flow.getPlayInfo();
        sourceQuality = flow.getQuality();
        prepareActual();
    }

    @Override
    public void reset() {
        //什么也不做
    }

    @Override
    public void resume() {
        if (player == null || stateMachine == null) {
            return;
        }
        // Resuming uses the Start permission and ends in the Started state.
        boolean readyFlag = stateMachine.canPerform(PlayerAction.Start);
        if (!readyFlag) {
            return;
        }
        player.resume();
        stateMachine.setState(PlayerState.Started);
    }

    @Override
    public void seekTo(int msec) {
        if (player == null || stateMachine == null) {
            return;
        }
        // Seeking needs the Seek permission and leaves the state unchanged; completion arrives
        // through the seek-complete listener.
        boolean isActionValid = stateMachine.canPerform(PlayerAction.Seek);
        if (!isActionValid) {
            return;
        }
        player.seekTo(msec);
    }

    @Override
    public void setAutoPlay(boolean isAutoPlay) {
        // Read only in the prepared callback, on a normal prepare.
        autoPlay = isAutoPlay;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        setSurface(sh.getSurface());
    }

    @Override
    public void setMaxBufferDuration(int maxDuration) {
        // Ignored and not stored when no player exists yet.
        if (player == null) {
            return;
        }
        player.setMaxBufferDuration(maxDuration);
    }

    @Override
    public void setMuteMode(boolean isMute) {
        if (player == null) {
            return;
        }
        // Unmuting always sets half volume, so getVolume then returns 50 whatever the level was
        // before muting.
        if (isMute) {
            player.setVolume(0);
        } else {
            player.setVolume(0.5f);
        }
    }

    @Override
    public void setNetworkTimeout(int mstimeout) {
        // Ignored and not stored when no player exists yet.
        if (player != null) {
            player.setTimeout(mstimeout);
        }
    }

    @Override
    public void setOnAutoPlayListener(OnAutoPlayListener listener) {
        autoPlayListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
        // Listener setters only store the reference, which the inner listeners read each time an
        // event arrives, so they can be set or changed at any time.
        changeQualityListener = listener;
        VcPlayerLog.e(LOG_TAG, "切换清晰度 $ setChangeQualityListener = " + changeQualityListener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        firstFrameStartListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnRePlayListener(OnRePlayListener listener) {
        replayListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnStoppedListner(OnStoppedListener listener) {
        stoppedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public void setPlayingCache(boolean isEnable, String saveDir, int maxDuration, long maxSize) {
        // 边下边播
        if (player != null && stateMachine != null) {
            // Settings are applied at once only in Prepared, Idle, Stopped or Released. They are
            // always stored, and the stored ones take effect at the next prepareActual.
            boolean legalState = stateMachine.getState().equals(PlayerState.Prepared)
                    || stateMachine.getState().equals(PlayerState.Idle)
                    || stateMachine.getState().equals(PlayerState.Stopped)
                    || stateMachine.getState().equals(PlayerState.Released);
            if (legalState) {
                applyPlayingCache(isEnable, saveDir, maxDuration, maxSize);
            }
        }
        // Settings are stored even when they are not applied at once, and prepareActual applies
        // them on the next prepare.
        playingCacheEnabled = isEnable;
        playingCacheSaveDir = saveDir;
        playingCacheMaxDuration = maxDuration;
        playingCacheMaxSize = maxSize;
    }

    @Override
    public void setScreenBrightness(int value) {
        try {
            // Brightness mode is set to manual first, so the written value takes effect.
            // Without the permission to write settings, the exception is logged and nothing else
            // happens.
            boolean result = Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    value);
            Log.d("Player", "setScreenBrightness suc " + result);
        } catch (Exception e) {
            Log.e("Player", "cannot set brightness cause of no write_setting permission");
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored so that createPlayer can attach it to a player created later.
        this.surface = surface;
        if (player != null) {
            player.setVideoSurface(this.surface);
        }
    }

    @Override
    public void setThreadExecutorService(ExecutorService exe) {
        // Replaces the static pool, so the change affects every instance.
        threadExecutor = exe;
    }

    @Override
    public void setVideoScalingMode(VideoScalingMode scalingMode) {
        if (player == null) {
            return;
        }
        // The enum ordinal is passed, so the order of the VideoScalingMode constants must match
        // the values the controller expects.
        this.player.setVideoScalingMode(scalingMode.ordinal());
    }

    @Override
    public void setVolume(int volume) {
        if (player != null) {
            // Converts 0 to 100 into 0.0 to 1.0 with float arithmetic, for example 75 gives 0.75.
            player.setVolume(volume * 1.0f / 100);
        }
    }

    @Override
    public void start() {
        if (player == null || stateMachine == null) {
            return;
        }
        boolean isActionValid = stateMachine.canPerform(PlayerAction.Start);
        if (!isActionValid) {
            return;
        }
        // Plays only when the Start action is allowed, then records Started.
        player.play();
        stateMachine.setState(PlayerState.Started);
    }

    @Override
    public void stop() {
        if (player == null || stateMachine == null) {
            return;
        }
        boolean isActionValid = stateMachine.canPerform(PlayerAction.Stop);
        if (!isActionValid) {
            return;
        }
        // Stops only when the Stop action is allowed, then records Stopped.
        player.stop();
        stateMachine.setState(PlayerState.Stopped);
    }


    /**
     * Maps native property indices to display labels and optional suffixes; both lookups scan all
     * constants in order.
     */
    enum DebugProperty {
        FLT_VIDEO_DECODE_FPS("dec-fps", 10001),
        FLT_VIDEO_OUTPUT_FSP("out-fps", 10002),
        FLT_FFP_PLAYBACK_RATE("plybk-rate", 10003),
        INT64_SELECT_VIDEO_STREAM("select-v", 20001),
        INT64_SELECT_AUDIO_STREAM("select_a", 20002),
        INT64_VIDEO_DECODER("v-dec", 20003),
        INT64_AUDIO_DECODER("a-dec", 20004),
        INT64_VIDEO_CACHE_DURATION("vcache-dur", "sec", 20005),
        INT64_AUDIO_CACHE_DURATION("acache-dur", "sec", 20006),
        INT64_VIDEO_CACHE_BYTES("vcache-bytes", 20007),
        INT64_AUDIO_CACHE_BYTES("acache-bytes", 20008),
        INT64_VIDEO_CACHE_PACKETS("vcache-pkts", 20009),
        INT64_AUDIO_CACHE_PACKETS("acache-pkts", 20010),
        DOUBLE_CREATE_PLAY_TIME("create_player", 18000),
        DOUBLE_OPEN_FORMAT_TIME("open-url", 18001),
        DOUBLE_FIND_STREAM_TIME("find-stream", 18002),
        DOUBLE_OPEN_STREAM_TIME("open-stream", 18003);

        private String label;
        private int index;
        private String suffix;

        /**
         * The two-argument form gives an empty suffix.
         */
        DebugProperty(String n, int i) {
            this.label = n;
            this.index = i;
            this.suffix = new String("");
        }

        DebugProperty(String n, String s, int i) {
            this.label = n;
            this.index = i;
            this.suffix = s;
        }

        /**
         * Returns null when no constant has the index.
         */
        public static String getNameByIndex(int i) {
            for (DebugProperty p : DebugProperty.values()) {
                if (p.getIndex() == i) {
                    return p.label;
                }
            }
            return null;
        }

        /**
         * Returns an empty string when no constant has the index, so callers can concatenate the
         * result without a null check.
         */
        public static String getSuffixByIndex(int i) {
            for (DebugProperty p : DebugProperty.values()) {
                if (p.getIndex() == i) {
                    return p.suffix;
                }
            }
            return new String("");
        }

        public int getIndex() {
            return this.index;
        }
    }

    @Override
    public void surfaceChanged() {
        // Passes the surface change on only when a player exists; nothing is stored for later.
        if (player != null) {
            player.setSurfaceChanged();
        }
    }

}
