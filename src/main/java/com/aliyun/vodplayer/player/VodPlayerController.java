/*
 * Wraps a TBMPlayer by splitting requests from events. Public control calls post numbered messages
 * to a dedicated media HandlerThread, whose handler runs the matching inner method against the
 * player. Player status callbacks are reposted to a main-looper handler, which turns them into
 * listener calls, error reports and statistics reports. The player is created lazily on the first
 * prepare, so the surface, cache settings, start position and play info set earlier are kept in
 * fields and applied then. A StatusReporter built in the constructor is started by play and resume
 * and stopped by pause, stop, destroy and report type 6.
 */
package com.aliyun.vodplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.alivc.player.IPlayingHandler;
import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.report.ErrorCodeReporter;
import com.aliyun.vodplayer.report.VideoTimestampReporter;
import com.aliyun.vodplayer.report.ResolveCostReporter;
import com.aliyun.vodplayer.report.SwitchReporter;
import com.aliyun.vodplayer.report.PlayCacheUtil;
import com.aliyun.vodplayer.report.SwitchCostReporter;
import com.aliyun.vodplayer.report.SeekDragReporter;
import com.aliyun.vodplayer.report.PlayPositionReporter;
import com.aliyun.vodplayer.report.PlaybackErrorReporter;
import com.aliyun.vodplayer.report.PrepareCostReporter;
import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 播放器控制类
 *
 */
public class VodPlayerController {
    /** 日志TAG */
    private static final String TAG = VodPlayerController.class.getSimpleName();

    /** native日志开关，true表示输出native日志 */
    private static boolean nativeLogEnabled = false;

    /** Android环境上下文*/
    private Context context = null;

    /** 音量调节 */
    private VolumeController volumeController = null;

    /** 媒体线程 */
    private HandlerThread mediaThread = null;

    /** 媒体线程消息处理者 */
    private Handler mediaHandler = null;

    /** 状态汇报 */
    private StatusReporter statusReporter = null;

    /**
     * Created in initPlayer and passed to TBMPlayer; it does nothing but forward status to
     * eventHandler. It is nulled in innerDestroy.
     */
    private IPlayingHandler playingHandler;

    /** TBM播放器REF */
    private TBMPlayer tbmPlayer = null;
    /** 传给 prepare 的模式参数 */
    private int decodeMode = 1;
    /** 播放URL地址 */
    private String playUrl = null;
    /** 解密KEY */
    private String decryptKey = null;
    /** 解密深度 */
    private int circleCount = 10;
    /** Android 显示组件 */
    private Surface surface = null;
    /** 播放时基于启播位置 */
    private int seekPosition = 0;

    /** 是否启用边播边缓存功能*/
    private boolean cacheEnabled = false;
    /** 边播边缓存目录 */
    private String cacheDir = null;
    /** 边播边缓存最大时长 */
    private int cacheMaxDuration = 0;
    /** 边播边缓存最大大小 */
    private long cacheMaxSize = 0;

    /** 视频大小变化监听器 */
    private IAliyunVodPlayer.OnVideoSizeChangedListener videoSizeListener = null;
    /** 更新缓冲进度回调接口 */
    private IAliyunVodPlayer.OnBufferingUpdateListener bufferingListener = null;
    /** 通知拖动进度条完成回调接口 */
    private IAliyunVodPlayer.OnSeekCompleteListener seekCompleteListener = null;
    /** 播放完成回调接口 */
    private IAliyunVodPlayer.OnCompletionListener completionListener = null;
    /** 准备完成回调接口 */
    private IAliyunVodPlayer.OnPreparedListener preparedListener = null;
    /** 错误回调接口 */
    private IAliyunVodPlayer.OnErrorListener errorListener = null;
    /** 状态提示回调接口 */
    private IAliyunVodPlayer.OnInfoListener infoListener = null;
    /** 停止成功回调接口 */
    private IAliyunVodPlayer.OnStoppedListener stoppedListener = null;


    /** 错误码 */
    private int errorCode = AliyunErrorCode.ALIVC_SUCCESS.getCode();

    /** 主线程事件处理者 */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. what selects the event group, while msg.arg1 and msg.arg2
            // carry the event and its sub-state.
            final int what = msg.what;
            final int arg0 = msg.arg1;//错误码
            final int arg1 = msg.arg2;//错误的子状态码
            // Concatenation turns a null obj into the text "null", so customData is never null.
            final String customData = "" + msg.obj;

            switch (what) {
                case 0:
                    // In group 0 only event 5 is handled. Sub-states 1 and 17 map to specific
                    // codes, and any other sub-state maps to the invalid-input code.
                    if (arg0 == 5) {
                        final AliyunErrorCode errorCode;
                        if (arg1 == 1) {
                            errorCode = AliyunErrorCode.ALIVC_ERR_NO_NETWORK;
                        } else if (arg1 == 17) {
                            errorCode = AliyunErrorCode.ALIVC_ERR_DONWNLOAD_GET_KEY;
                        } else {
                            errorCode = AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE;
                        }
                        reportError(errorCode.getCode(), arg0, errorCode.getDescription());
                    }
                    break;
                // Group 1 holds buffering and loading events. The checks below are separate ifs,
                // but arg0 can equal at most one of the constants.
                case 1:
                    if (arg0 == 20) {
                        if (infoListener != null){
                            // Forwarded as info code 101 with extra 0. Events 21 and 22 follow the
                            // same pattern with 102 and 105, and 105 passes the sub-state as its
                            // extra.
                            infoListener.onInfo(101, 0);
                            //缓冲开始
                        }
                    }

                    if (arg0 == 21) {
                        if (infoListener != null){
                            infoListener.onInfo(102, 0);
                            //缓冲结束
                        }
                    }

                    if (arg0 == 22) {
                        if (infoListener != null) {
                            infoListener.onInfo(105,arg1);
                        }
                    }

                    if (arg0 == 23) {
                        AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT;
                        reportError(errorCode.getCode(), arg0, errorCode.getDescription());
                    }

                    // Event 8 reports sub-state 2 as a data-read failure and every other sub-state
                    // as no network.
                    if (arg0 == 8) {
                        final AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERR_NO_NETWORK;
                        final AliyunErrorCode errorCode2 = AliyunErrorCode.ALIVC_ERR_READ_DATA_FAILED;
                        if (arg1 == 2) {
                            reportError(errorCode2.getCode(), arg0, errorCode2.getDescription());
                        } else {
                            reportError(errorCode.getCode(), arg0, errorCode.getDescription());
                        }
                    }
                    break;
                case 2:
                    // Group 2, event 18 with sub-state 1: stop() only queues innerStop on the
                    // media thread. The completion listener can therefore run before the player
                    // has actually stopped.
                    if (arg0 == 18) {
                        if (1 == arg1) {
                            stop();
                            if (null != completionListener) {
                                completionListener.onCompletion();
                            }
                        }
                    } else if (arg0 == 17) {
                        if (seekCompleteListener != null) {
                            seekCompleteListener.onSeekComplete();
                        }
                    } else if(arg0 == 16){
                        if (stoppedListener != null){
                            stoppedListener.onStopped();
                        }

                    }
                    break;
                case 3:
                    // Group 3 covers prepare: event 3 is success, and events 5 and 2 are failures,
                    // with event 2's sub-state choosing the code.
                    if (arg0 == 3) {
                        if (null != preparedListener) {
                            preparedListener.onPrepared();
                        }
                    } else if (arg0 == 5) {
                        AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE;
                        reportError(errorCode.getCode(), arg0, errorCode.getDescription());
                    } else if (arg0 == 2) {
                        final AliyunErrorCode errorCode;
                        if (arg1 == 6) {
                            errorCode = AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE;
                        } else if (arg1 == 8) {
                            errorCode = AliyunErrorCode.ALIVC_ERR_NO_SUPPORT_CODEC;
                        } else if (arg1 == 7) {
                            errorCode = AliyunErrorCode.ALIVC_ERR_NO_MEMORY;
                        } else if (arg1 == 3 || arg1 == 2
                                || arg1 == 9) {
                            errorCode = AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE;
                        } else {
                            // Unlisted sub-states fall back to the same code as sub-state 8.
                            errorCode = AliyunErrorCode.ALIVC_ERR_NO_SUPPORT_CODEC;
                        }
                        reportError(errorCode.getCode(), arg0, errorCode.getDescription());
                    }
                    break;
                case 7:
                    // 上报信息，arg0 为上报类型
                    Map<String, String> reportInfo = new HashMap<String, String>();
                    // Values go into the map as strings, and reportInfo parses them back with
                    // Integer.parseInt. arg1 becomes videoTime.
                    reportInfo.put("infoType", arg0 + "");
                    reportInfo.put("videoTime", arg1 + "");

                    // For types 5, 3 and 8 the extra object carries the cost; for type 2 it carries
                    // the seek target time.
                    if (arg0 == 5 || arg0 == 3 || arg0 == 8) {
                        reportInfo.put("costTime", customData);
                    } else if (arg0 == 2) {
                        reportInfo.put("seekTime", customData);
                    }
                    // Types other than 2, 3, 5 and 8 carry only infoType and videoTime, which is
                    // all their branches in reportInfo read.
                    reportInfo(reportInfo);
                    break;

                case 10:
                    // Group 10 always reports the not-authorized code, whatever the event.
                    AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERR_NOTAUTH;
                    reportError(errorCode.getCode(), arg0, errorCode.getDescription());
                    break;

                case 8:
                    if (infoListener != null) {
                        // Group 8 is forwarded as info code 3 with extra 0.
                        infoListener.onInfo(3, 0);
                    }
                    break;
                case 6:
                    if (videoSizeListener != null) {
                        // Group 6 passes the two message ints to the size listener unchanged.
                        videoSizeListener.onVideoSizeChanged(arg0, arg1);
                    }
                    break;
                // Message 100 is posted by scheduleBufferingUpdate, not by the player. Each run
                // reposts itself, which gives a one-second polling loop until
                // cancelBufferingUpdate removes it.
                case 100:
                    //更新缓冲进度
                    int duration = getDuration();
                    int bufferPosition = getBufferPosition();
                    // Duration is 0 before the player exists or before it knows the length; the
                    // percent is then 0. Example: buffer 4500 of 9000 gives 50.
                    int percent = duration > 0 ? Math.round((bufferPosition * 100.f) / duration) : 0;
                    VcPlayerLog.d(TAG, "更新总体缓冲进度 " + percent + "%, duration " + duration);
                    if (null != bufferingListener) {
                        bufferingListener.onBufferingUpdate(percent);
                    }
                    scheduleBufferingUpdate();
                    break;
            }
        };
    };
    /**
     * 构造播放器控制类对象
     *
     * @param context
     *          上下文对象
     */
    public VodPlayerController(Context context) {
        // initMediaThread must run before any control call. Each call posts to mediaHandler and
        // silently does nothing while it is null.
        this.context = context;
        initVolumeController(context);
        initMediaThread();
        initStatusReporter();
    }

    /**
     * 设置播放URL
     *
     * @param playInfo
     *          URL 属性对象
     */
    public void setPlayInfo(PlayInfo playInfo, String clientRand) {
        // Only stores the URL and key material. They take effect on the next innerPrepare, so call
        // this before prepareAsync.
        playUrl = playInfo.getUrl();

        if (playInfo.isEncrypted()) {
            String rand = playInfo.getRand();
            String plainText = playInfo.getPlaintext();
            String complexity = playInfo.getComplexity();
            // Key and circle count are derived by TBMPlayer from the client and server random
            // values. innerPrepare passes them to prepare and logs the key only as a mask.
            decryptKey = TBMPlayer.getKey(clientRand, rand, plainText);
            circleCount = TBMPlayer.getCircleCount(clientRand, rand, complexity);
        } else {
            // Unencrypted sources reset to no key and the default count of 10, so a previous
            // encrypted source's key is not carried over.
            decryptKey = null;
            circleCount = 10;
        }
    }

    /**
     * 开始准备播放
     */
    public void prepareAsync() {
        // mediaHandler is null only after innerDestroy clears it, and the request is then dropped.
        if (null == mediaHandler) {
            return;
        }
        Message prepareMsg = mediaHandler.obtainMessage(1);
        mediaHandler.sendMessage(prepareMsg);
    }

    private void initVolumeController(Context context) {
        volumeController = new VolumeController(context);
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public static void enableNativeLog() {
        // initPlayer reads this static flag, so players created after this call also get native
        // logging.
        nativeLogEnabled = true;
        TBMPlayer.enableNativeLog();
    }

    public static void disableNativeLog() {
        nativeLogEnabled = false;
        TBMPlayer.disableNativeLog();
    }
    private int getErrorCode() {
        return errorCode;
    }

    private void initStatusReporter() {
        // Binds the reporter to this controller. The position is 0 when no player exists, and
        // properties go through getPropertyLong, which also yields 0 without a player.
        statusReporter = new StatusReporter(context) {
            @Override
            public int getPosition() {
                return (tbmPlayer != null) ? tbmPlayer.getCurrentPosition() : 0;
            }

            @Override
            public long getProperty(int key, long value) {
                return getPropertyLong(key, value);
            }
        };
    }

    /**
     * Runs on the media thread from innerPrepare. It creates the player with whatever surface is
     * set at that moment and applies settings stored while no player existed.
     */
    private void initPlayer() {
        VcPlayerLog.d(TAG, "initTBMPlayer surface = " + surface);
        playingHandler = new IPlayingHandler() {
            @Override
            public int onStatus(int what, int arg0, int arg1, String obj_id) {

                if (eventHandler != null) {
                    // The player may call back on its own thread, so the status is reposted to the
                    // main looper. The null check drops callbacks that arrive after innerDestroy
                    // cleared eventHandler.
                    Message statusMsg = eventHandler.obtainMessage(what, arg0, arg1, obj_id);
                    eventHandler.sendMessage(statusMsg);

                }
                return 0;
            }
        };

        this.tbmPlayer = new TBMPlayer(this.surface, playingHandler);

        //XXX: 启用Native 日志打印
        if (nativeLogEnabled) {
            tbmPlayer.enableNativeLog();
        } else {
            tbmPlayer.disableNativeLog();
        }

        // Cache settings stored earlier are applied only when caching was enabled; a stored
        // disable is not sent.
        if (cacheEnabled) {
            tbmPlayer.setPlayingCache(cacheEnabled, cacheDir, cacheMaxDuration, cacheMaxSize);
        }
    }



    private void initMediaThread() {
        mediaThread = new HandlerThread("media_thread");
        // The name set before start replaces "media_thread", so the thread runs as
        // media_control_1.
        mediaThread.setName("media_control_" + 1);
        mediaThread.start();

        // All player-changing work runs on this one thread in posting order, so control requests
        // never overlap.
        mediaHandler = new Handler(mediaThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 5:
                    // After the player is released, the looper quits and ends the thread that
                    // destroy() joins. Messages still queued behind this one are discarded.
                    innerDestroy();
                    mediaThread = null;
                    getLooper().quit();
                    break;
                case 3:
                    innerStop();
                    break;
                case 4:
                    innerPause();
                    break;
                case 2:
                    innerPlay();
                    break;
                case 6:
                    // The seek target travels in arg1, which seekTo sets.
                    innerSeekTo(msg.arg1);
                    break;
                case 1:
                    innerPrepare();
                    break;

                case 9:
                    innerResume();
                    break;
                default:
                    break;
                }
            }
        };
    }

    // 启动缓冲定时器
    private void scheduleBufferingUpdate() {
        // Cancelling first leaves at most one pending update, so repeated play or resume calls do
        // not start parallel loops.
        cancelBufferingUpdate();
        if (null != eventHandler) {
            eventHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    // 取消缓冲定时器
    private void cancelBufferingUpdate() {
        if (null != eventHandler) {
            eventHandler.removeMessages(100);
        }
    }

    /**
     * Runs on the main thread from eventHandler. It records the code, sends an error report
     * stamped with the current position, then notifies the listener with the code, event and
     * description.
     */
    private void reportError(int errorCode, int errorEvent, String errorDescription) {
        setErrorCode(errorCode);

        final int videoTime = getCurrentPosition();
        ErrorCodeReporter.ErrorCodeInfo args = new ErrorCodeReporter.ErrorCodeInfo();
        args.videoTime = videoTime;
        args.errorCode = getErrorCode();
        args.errorMsg = errorDescription;
        ErrorCodeReporter.report(args, context);
        if (errorListener != null) {
            errorListener.onError(errorCode, errorEvent, errorDescription);
        }
    }

    public double getPropertyDouble(int key, double def) {
        // Returns 0 rather than def when no player exists; the default only applies inside
        // TBMPlayer.
        return (tbmPlayer != null) ? tbmPlayer.getPropertyDouble(key, def) : 0;
    }

    public long getPropertyLong(int key, long def) {
        return (tbmPlayer != null) ? tbmPlayer.getPropertyLong(key, def) : 0;
    }

    private void innerPrepare() {
        PlayCacheUtil.init();

        if (tbmPlayer == null) {
            // The player is created on first use only. Later prepares reuse it with the current
            // URL and key.
            initPlayer();
        }
        VcPlayerLog.d(TAG, "innerPrepare， key = " + (decryptKey == null ? "null" : "******"));
        // The return value is only logged; no listener is called from it here.
        int prepareResult = tbmPlayer.prepare(playUrl, this.seekPosition, decodeMode, decryptKey,
                this.circleCount);
        VcPlayerLog.d(TAG, " prepareResult  = " + prepareResult);
        // Clearing makes a later prepare start from 0 unless setSeekPosition is called again.
        this.seekPosition = 0;
    }
    /**
     * 设置进行准备时开始播放的位置
     *
     * @param seekPosition
     *          开始播放的时间位置(单位:毫秒)
     */
    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * 设置显示画面视图
     *
     * @param surface
     *          视图
     */
    public void setVideoSurface(Surface surface) {
        // Stored so a player created later uses it; an existing player is switched immediately.
        this.surface = surface;
        if (tbmPlayer != null) {
            VcPlayerLog.d(TAG, "setVideoSurface surface = " + surface);
            tbmPlayer.setVideoSurface(surface);
        }
    }

    /**
     * 设置语音音量
     *
     * @param volume
     *          音量（取值范围0.0 - 1.0）
     */
    public void setVolume(float volume) {
        // Changes the device's music stream volume through AudioManager, not a per-player gain.
        volumeController.setVolume(volume);
    }

    public void setOnVideoSizeChangedListener(IAliyunVodPlayer.OnVideoSizeChangedListener onVideoSizeChangeListener) {
        this.videoSizeListener = onVideoSizeChangeListener;
    }

    /**
     * 设置缓冲进度更新
     */
    public void setOnBufferingUpdateListener(IAliyunVodPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.bufferingListener = onBufferingUpdateListener;
    }

    /**
     * 设置播放结束事件回调
     */
    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    /**
     * 设置错误回调
     */
    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    /**
     * 设置信息回调
     */
    public void setOnInfoListener(IAliyunVodPlayer.OnInfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    /**
     * 设置准备完成事件回调
     */
    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    /**
     * 设置Seek结束事件回调
     */
    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.seekCompleteListener = onSeekCompleteListener;
    }

    /**
     * 设置停止成功回调事件
     */
    public void setOnStoppedListener(IAliyunVodPlayer.OnStoppedListener onStoppedListener){
        this.stoppedListener = onStoppedListener;
    }

    /**
     * Handles the string map built by eventHandler group 7 and sends one report per type. A
     * missing or non-numeric infoType or videoTime makes parseInt throw.
     */
    public void reportInfo(Map<String, String> reportInfo) {
        int infoType = Integer.parseInt(reportInfo.get("infoType"));
        int videoTime = Integer.parseInt(reportInfo.get("videoTime"));
        if (infoType <= 0) { // 小于等于0的，没有相应上报的表
            return;
        }
        // Types above 8 match no case and send nothing.
        switch (infoType) {
        case 1:
            SwitchReporter.SwitchInfo args = new SwitchReporter.SwitchInfo();
            args.type = SwitchReporter.SwitchType.fixed;
            args.videoTime = videoTime;
            // The cast truncates each double, e.g. 12.9 becomes 12.
            args.property18001 = (long) getPropertyDouble(18001, 0);
            args.property18002 = (long) getPropertyDouble(18002, 0);
            args.property18004 = (long) getPropertyDouble(18004, 0);
            SwitchReporter.report(args, context);
            break;
        case 2:
            // 拖动时的起始和结束时间采样
            int seekTime = Integer.parseInt(reportInfo.get("seekTime"));
            SeekDragReporter.SeekDragInfo seekDragInfo = new SeekDragReporter.SeekDragInfo();
            seekDragInfo.dragFromTimestamp = videoTime;
            seekDragInfo.dragToTimestamp = seekTime;
            SeekDragReporter.report(seekDragInfo, context);
            break;
        case 3:
            SwitchCostReporter.SwitchCostInfo costInfo = new SwitchCostReporter.SwitchCostInfo();
            costInfo.videoTime = videoTime;
            // Cost is now minus the mark from SeekDragReporter's last report, e.g. a mark at t and
            // this report at t+800 give 800. The mark is then reset to -1. Types 5 and 8 pair with
            // VideoTimestampReporter and PlaybackErrorReporter in the same way.
            costInfo.cost = System.currentTimeMillis() - SeekDragReporter.lastReportTime;
            SwitchCostReporter.report(costInfo, context);
            SeekDragReporter.lastReportTime = -1;
            break;
        case 4:
            VideoTimestampReporter.report(videoTime, context);
            break;
        case 5:
            ResolveCostReporter.ResolveCostInfo resolveCostInfo = new ResolveCostReporter.ResolveCostInfo();
            resolveCostInfo.videoTime = videoTime;
            resolveCostInfo.cost = System.currentTimeMillis() - VideoTimestampReporter.lastReportTime;
            ResolveCostReporter.report(resolveCostInfo, context);
            VideoTimestampReporter.lastReportTime = -1;
            break;
        case 6:
            if (statusReporter != null) {
                // Type 6 stops periodic reporting before it sends the position report.
                statusReporter.stopReporting();
            }
            PlayPositionReporter.report(videoTime, context);
            break;
        case 7:
            PlaybackErrorReporter.ErrorInfo errorInfo = new PlaybackErrorReporter.ErrorInfo();
            errorInfo.videoTime = videoTime;
            // Type 7 is always sent with error code "7" and a fixed message; only videoTime
            // varies.
            errorInfo.errorCode = "7";
            errorInfo.errorMsg = "BUFFERING_START";
            PlaybackErrorReporter.report(errorInfo, context);
            break;
        case 8:
            PrepareCostReporter.PrepareCostInfo prepareCostInfo = new PrepareCostReporter.PrepareCostInfo();
            prepareCostInfo.videoTime = videoTime;
            prepareCostInfo.cost = System.currentTimeMillis() - PlaybackErrorReporter.lastReportTime;
            PrepareCostReporter.report(prepareCostInfo, context);
            PlaybackErrorReporter.lastReportTime = -1;
            break;
        }
    }

    /**
     * 获取当前音量
     *
     * @return 音量
     */
    public float getVolume() {
        return volumeController.getVolume();
    }

    /**
     * 获取视频宽
     *
     * @return 视频宽
     */
    public int getVideoWidth() {
        // Returns 0 until initPlayer has run and after innerDestroy; the height, position,
        // duration and buffer getters below behave the same way.
        return (tbmPlayer == null) ? 0 : tbmPlayer.getVideoWidth();
    }

    /**
     * 获取视频高
     *
     * @return 视频高
     */
    public int getVideoHeight() {
        return (tbmPlayer == null) ? 0 : tbmPlayer.getVideoHeight();
    }

    /**
     * 是否启用边下边播
     * 如果参数设置为true，则设置本地缓存保存文件夹路径、单个文件本地缓存最大时长、本地缓存总大小
     *
     * @param enabled
     *          true开启边播边缓存, false关闭
     * @param path
     *          本地缓存文件夹路径, 参数enabled为true的时候需要指定
     * @param timeLength
     *          单个文件边播边存最大时长, 参数enabled为true的时候需要指定
     * @param totalSize
     *          本地缓存总大小, 参数enabled为true的时候需要指定
     */
    public void setPlayingCache(boolean enabled, String path, int timeLength, long totalSize) {
        // Without a player the settings wait for initPlayer; with one they are applied straight
        // away.
        if (tbmPlayer == null) {
            this.cacheEnabled = enabled;
            this.cacheDir = path;
            this.cacheMaxDuration = timeLength;
            this.cacheMaxSize = totalSize;
        } else {
            tbmPlayer.setPlayingCache(enabled, path, timeLength, totalSize);
        }
    }

    /**
     * 获取视频当前播放位置
     *
     * @return 当前播放位置
     */
    public int getCurrentPosition() {
        // reportError also uses this, so errors raised without a player carry time 0.
        return (tbmPlayer == null) ? 0 : tbmPlayer.getCurrentPosition();
    }

    /**
     * 获取视频时长
     *
     * @return 时长
     */
    public int getDuration() {
        return (tbmPlayer == null) ? 0 : tbmPlayer.getTotalDuration();
    }

    /**
     * 获取缓冲位置
     *
     * @return 缓冲位置
     */
    public int getBufferPosition() {
        return (tbmPlayer == null) ? 0 : tbmPlayer.getBufferPosition();
    }

    /**
     * 开始播放
     */
    public void play() {
        if(null == mediaHandler) {
            return;
        }
        // play only queues the request; innerPlay later chooses between resume and start.
        Message playMsg = mediaHandler.obtainMessage(2);
        mediaHandler.sendMessage(playMsg);
    }

    /**
     * 跳转到指定时间
     *
     * @param position
     *          时间位置(单位:毫秒)
     */
    public void seekTo(int position) {
        if (mediaHandler != null) {
            Message seekMsg = mediaHandler.obtainMessage(6);
            seekMsg.arg1 = position;

            mediaHandler.sendMessage(seekMsg);
        }
    }

    /**
     * Like play, but innerResume always calls resume on the player instead of checking paused().
     */
    public void resume() {

        if (null == mediaHandler) {
            return;
        }
        Message resumeMsg = mediaHandler.obtainMessage(9);
        mediaHandler.sendMessage(resumeMsg);

    }

    private void innerResume() {
        PlayCacheUtil.updatePlayUrl(playUrl);
        // Buffering updates and periodic reporting restart even when no player exists yet.
        scheduleBufferingUpdate();
        statusReporter.startReporting();

        if (tbmPlayer != null){
            VcPlayerLog.d(TAG, "innerResume");
            tbmPlayer.resume();
        }

    }

    // 在媒体线程真正做seek操作
    public void innerSeekTo(int position) {
        // When called directly, this runs on the caller's thread; seekTo routes it through the
        // media thread. Without a player the seek is dropped, whereas setSeekPosition keeps a
        // start position for prepare.
        if (tbmPlayer != null) {
            VcPlayerLog.d(TAG, "innerSeekTo " + position);
            tbmPlayer.seek_to(position);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mediaHandler != null) {
            Message pauseMsg = mediaHandler.obtainMessage(4);
            mediaHandler.sendMessage(pauseMsg);
        }
    }

    public void setMaxBufferDuration(int duration) {
        // Applies only to an existing player, and a value set before prepare is not kept.
        // setVideoScalingMode and setTimeout follow the same rule.
        if (tbmPlayer != null) {
            tbmPlayer.setMaxBufferDuration(duration);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaHandler != null) {
            Message stopMsg = mediaHandler.obtainMessage(3);
            mediaHandler.sendMessage(stopMsg);
        }
    }

    /**设置图像拉伸模式
     *
     * @param mode
     *          拉伸模式
     */
    public void setVideoScalingMode(int mode) {
        if (tbmPlayer != null) {
            tbmPlayer.setVideoScalingMode(mode);
        }
    }

    /**
     * 释放播放器销毁实例
     */
    public void destroy() {
        // Queues destroy and waits up to 1000 ms for the media thread to end. On timeout it
        // returns while the destroy is still pending.
        if (mediaHandler != null) {
            Message destroyMsg = mediaHandler.obtainMessage(5);
            mediaHandler.sendMessage(destroyMsg);
            if (mediaThread != null) {
                try {
                    mediaThread.join(1000);
                } catch (InterruptedException e) {
                    // An interruption only prints the trace; the queued destroy still runs on the
                    // media thread.
                    e.printStackTrace();
                }
            }
        }
    }

    public void setTimeout(int milliseconds) {
        if (tbmPlayer != null) {
            tbmPlayer.setTimeout(milliseconds);
        }
    }

    private void innerDestroy() {
        //释放 回调接口
        this.videoSizeListener = null;
        this.bufferingListener = null;
        this.seekCompleteListener = null;
        this.completionListener = null;
        this.preparedListener = null;
        this.errorListener = null;
        this.infoListener = null;
        this.stoppedListener = null;

        // The remaining teardown runs only when a player exists. Destroying before prepare clears
        // the listeners but leaves the handlers and reporter in place.
        if (tbmPlayer != null) {
            VcPlayerLog.w(TAG, "innerDestroy start");
            // Surface release and innerStop, which also halts buffering updates and reporting,
            // come before release of the player.
            tbmPlayer.releaseVideoSurface();
            innerStop();
            tbmPlayer.release();

            cancelBufferingUpdate();
            if (statusReporter != null) {
                statusReporter.stopReporting();
            }
            statusReporter = null;

            volumeController = null;

            // Once eventHandler is null, the player callback drops status events and
            // scheduleBufferingUpdate posts nothing.
            eventHandler = null;

            playingHandler = null;

            // With mediaHandler null, every public control method that posts becomes a no-op.
            mediaHandler = null;

            tbmPlayer = null;
            VcPlayerLog.w(TAG, "innerDestroy end");
        }
    }

    private void innerStop() {
        cancelBufferingUpdate();
        statusReporter.stopReporting();
        // Passing null clears the URL that play and resume hand to PlayCacheUtil.
        PlayCacheUtil.updatePlayUrl(null);

        if (tbmPlayer != null) {
            VcPlayerLog.d(TAG, "innerStop");
            int ret = tbmPlayer.stop();
            VcPlayerLog.d(TAG, "innerStop ret = " + ret);
        }
    }

    private void innerPause() {
        cancelBufferingUpdate();
        statusReporter.stopReporting();
        if (tbmPlayer != null) {
            VcPlayerLog.d(TAG, "innerPause");
            int bufferTimeout = 30000;
            // pause always receives 30000 as its buffer-timeout argument.
            tbmPlayer.pause(bufferTimeout);
        }
    }

    private void innerPlay() {
        PlayCacheUtil.updatePlayUrl(playUrl);
        scheduleBufferingUpdate();
        statusReporter.startReporting();

        if (tbmPlayer != null) {
            VcPlayerLog.d(TAG, "innerPlay");
            // A paused player resumes from its position; otherwise start is called.
            if (tbmPlayer.paused()) {
                tbmPlayer.resume();
            } else {
                tbmPlayer.start();
            }
        }
    }

    public void setSurfaceChanged() {
        if (tbmPlayer != null) {
            tbmPlayer.setSurfaceChanged();
        }
    }
}
