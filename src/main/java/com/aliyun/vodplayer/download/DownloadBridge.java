/*
 * Turns the native Downloader's status callbacks into typed listener calls, and passes start,
 * stop, path, key and clear calls straight on to it. Each onStatus call is wrapped in a Message
 * and queued on a main-looper Handler. Parsing, the maxProgress update and every listener call
 * therefore happen on the main thread, after onStatus has already returned. That handler sorts
 * status messages by info type into progress, error and info paths, and the info path sorts again
 * by code into completion, start, stop and m3u8 index events. Each event reaches an inner listener
 * that logs it and then calls the matching outer listener, if one is set.
 */
package com.aliyun.vodplayer.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alivc.player.downloader.Downloader;
import com.alivc.player.downloader.IDownloadHandler;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于把播放器SDK内部的回调接口和接口的调用转换成DownloadManager需要的Listener和底层的调用
 */
public class DownloadBridge {
    private static final String logTag = DownloadBridge.class.getSimpleName();

    private Downloader downloader;

    public DownloadBridge() {
        // Java runs field initializers before the constructor body, so downloadHandler and
        // mainHandler are already non-null when the Downloader receives them here.
        downloader = new Downloader(downloadHandler);
    }

    /**
     * Bound to the main looper, so the dispatch below and all listener calls run on the main
     * thread, whatever thread the Downloader reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.arg1 carries the info type and msg.arg2 the error or info code, in the order
            // that obtainMessage in onStatus uses.
            int what = msg.what, infoType = msg.arg1, code = msg.arg2;
            // A null obj becomes the text "null". The JSON paths fail to parse it, and the
            // completion, start and stop paths pass it on as the source URL.
            String customData = msg.obj + "";

            VcPlayerLog.w(logTag, "底层返回出来的消息消息：: what = " + what + " , arg0 = " + infoType
                    + " , arg1 = " + code + "， customData = "+customData);
            // Only what 9 is dispatched. Every other what value, and any info type other than 24,
            // 25 and 26, is only logged.
            switch (what) {
                // 状态消息
                case 9:
                    if (infoType == 24) {
                        // 进度
                        onProgressMessage(code, customData);
                    } else if (infoType == 26) {
                        // 信息
                        onInfoMessage(code, customData);
                    } else if (infoType == 25){
                        // 错误
                        onErrorMessage(code, customData);
                    } else {
                        VcPlayerLog.w(logTag, "没有处理的底层状态消息：: what = " + what + " , arg0 = " + infoType
                                + " , arg1 = " + code);
                    }
                    break;
                default:
                    VcPlayerLog.w(logTag, "没有处理的底层消息：: what = " + what + " , arg0 = " + infoType
                            + " , arg1 = " + code);
                    break;
            }
        }
    };

    private IDownloadHandler downloadHandler = new IDownloadHandler() {

        @Override
        public int onStatus(int messageType, int infoType, int errorCode, String customData) {
            // Returning 0 right after queueing means the Downloader never waits for the listeners;
            // the event is handled later, when the main looper reaches it.
            Message message = mainHandler.obtainMessage(messageType, infoType, errorCode, customData);
            mainHandler.sendMessage(message);
            return 0;
        }
    };

    /**
     * Highest progress reported since the last startDownload, so listeners never see progress fall
     * within one download; for reports 30, 25 and 40 they receive 30, 30 and 40.
     */
    private int maxProgress = 0;

    /**
     * Expects customData to be a JSON object with "url" and "progress" keys. Malformed text or a
     * missing key throws JSONException, which is printed, and the report is dropped without
     * reaching any listener. code is not used here.
     */
    private void onProgressMessage(int code, String customData) {
        try {
            JSONObject progressInfo = new JSONObject(customData);
            String url = progressInfo.getString("url");
            int progress = progressInfo.getInt("progress");
            if (progress > maxProgress) {
                maxProgress = progress;
            }
            innerProgressListener.onProgress(url, maxProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error code comes from the message's arg2, while the URL and text come from the "url" and
     * "msg" keys of customData. If either key is missing, no error is reported at all.
     */
    private void onErrorMessage(int code, String customData) {
        try {
            JSONObject errorInfo = new JSONObject(customData);
            String url = errorInfo.getString("url");
            String msg = errorInfo.getString("msg");
            innerErrorListener.onError(url, code, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For completion, start and stop, the raw customData is passed on unparsed as the source URL.
     * Only code 16 carries JSON, with "url" and "index" keys; other codes are logged and ignored.
     */
    private void onInfoMessage(int code, String customData) {
        if (code == 12) {
            // 下载完成
            innerCompletionListener.onCompletion(customData);
        } else if (code == 13) {
            // 下载开始
            innerStartListener.onStart(customData);
        } else if (code == 14) {
            // 下载停止
            innerStopListener.onStop(customData);
        } else if (code == 16) {
            // 下载m3u8的index更新
            try {
                JSONObject indexInfo = new JSONObject(customData);
                String url = indexInfo.getString("url");
                int index = indexInfo.getInt("index");
                innerM3u8IndexListener.onIndexUpdate(url, index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            VcPlayerLog.w(logTag, "没有处理的Info消息：: errorType = " + code);
        }
    }

    /**
     * 开始下载
     * @param sourceUrl 要下载的源地址
     * @param fromat mp4或者m3u8
     * @param m3u8Index m3u8的下载索引
     */
    public int startDownload(String sourceUrl, String fromat, int m3u8Index) {
        // Reset so that a new download's progress starts from its first report instead of staying
        // at the previous download's maximum. The Downloader's return value is handed back
        // unchanged.
        maxProgress = 0;
        VcPlayerLog.d(logTag, "sourceUrl = " + sourceUrl + " , fromat = " + fromat + " , m3u8Index = " + m3u8Index);
        return downloader.startDownloadMedia(sourceUrl, fromat, m3u8Index);
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        downloader.stopDownloadMedia();
    }

    /**
     * 下载完成回调
     */
    private CompletionListener innerCompletionListener = new CompletionListener() {
        // Each inner listener follows the same pattern: log, then forward to the outer listener.
        // While no outer listener is set, the event is dropped after logging.
        @Override
        public void onCompletion(final String sourceUrl) {
            VcPlayerLog.d(logTag, "innerDownloadCompletionListener , url = " + sourceUrl);
            if (completionListener != null) {
                completionListener.onCompletion(sourceUrl);
            }
        }
    };

    private CompletionListener completionListener = null;


    public interface CompletionListener {
        void onCompletion(String sourceUrl);
    }

    /**
     * Each setter replaces the previous listener, and passing null stops forwarding for that kind
     * of event.
     */
    public void setCompletionListener(CompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }


    /**
     * 出错回调
     */
    private ErrorListener innerErrorListener = new ErrorListener() {
        @Override
        public void onError(final String sourceUrl, final int code, final String msg) {
            VcPlayerLog.d(logTag, "innerDownloadErrorListener , url = " + sourceUrl + ", code = " + code + ", msg = " + msg);
            if (errorListener != null) {
                errorListener.onError(sourceUrl, code, msg);
            }
        }
    };

    private ErrorListener errorListener;

    public interface ErrorListener {
        void onError(String sourceUrl, int code, String msg);
    }

    public void setErrorListener(ErrorListener onErrorListener) {
        errorListener = onErrorListener;
    }


    private M3u8IndexListener m3u8IndexListener;

    /**
     * 下载m3u8index更新回调
     */
    private M3u8IndexListener innerM3u8IndexListener = new M3u8IndexListener() {
        @Override
        public void onIndexUpdate(String sourceUrl, int index) {
            VcPlayerLog.d(logTag, "innerOnDownloadM3u8IndexUpdateListener , url = " + sourceUrl + "  , index = " +index);
            if (m3u8IndexListener != null) {
                m3u8IndexListener.onIndexUpdate(sourceUrl, index);
            }
        }
    };

    public interface M3u8IndexListener {
        void onIndexUpdate(String sourceUrl, int index);
    }

    public void setM3u8IndexListener(M3u8IndexListener m3u8IndexListener) {
        this.m3u8IndexListener = m3u8IndexListener;
    }

    /**
     * 正在下载的回调
     */
    private ProgressListener innerProgressListener = new ProgressListener() {
        @Override
        public void onProgress(final String sourceUrl, final int progress) {
            // The value received here is maxProgress from onProgressMessage, not the raw report.
            VcPlayerLog.d(logTag, "innerDownloadProgressListener , url = " + sourceUrl + " , progress = " + progress +"kb/s");
            if (progressListener != null) {
                progressListener.onProgress(sourceUrl, progress);
            }
        }
    };

    public interface ProgressListener {
        void onProgress(String sourceUrl, int progress);
    }


    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    /**
     * 下载开始的回调
     */
    private StartListener innerStartListener = new StartListener() {
        @Override
        public void onStart(final String sourceUrl) {
            VcPlayerLog.d(logTag, "innerDownloadStartListener , url = " + sourceUrl);
            if (startListener != null) {
                startListener.onStart(sourceUrl);
            }
        }
    };

    private StartListener startListener;

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }


    private StopListener innerStopListener = new StopListener() {
        @Override
        public void onStop(final String sourceUrl) {
            VcPlayerLog.d(logTag, "innerDownloadStopListener , url = " + sourceUrl);
            if (stopListener != null) {
                stopListener.onStop(sourceUrl);
            }
        }
    };

    public interface StopListener {
        void onStop(String sourceUrl);
    }

    private StopListener stopListener;

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public interface StartListener {
        void onStart(String sourceUrl);
    }


    /**
     * 设置保存mp4的路径
     * @param saveMp4Path 保存路径
     */
    public void setSaveMp4Path(String saveMp4Path){
        downloader.setSaveMp4Path(saveMp4Path);
    }

    /**
     * 设置下载源的key
     * @param key 源的key
     * @param circleCount 循环次数
     */
    public void setDownloadSourceKey(String key, int circleCount){
        // Both values go to the Downloader unchanged. DownloadTask sets them from the fetched
        // DownloadInfo before it calls startDownload.
        downloader.setDownloadSourceKey(key, circleCount);
    }

    /**
     * 设置m3u8下载的保存路径
     * @param m3u8Name 文件名
     * @param saveDir 保存目录
     */
    public void setSaveM3u8Path(String m3u8Name, String saveDir){
        downloader.setSaveM3u8Path(m3u8Name, saveDir);
    }

    /**
     * 清除下载的媒体
     */
    public void clearDownloads() {
        // Only the Downloader is affected; maxProgress and the listeners in this class keep their
        // values.
        downloader.clearDownloadMedias();
    }
}
