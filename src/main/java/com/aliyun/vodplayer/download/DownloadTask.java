/*
 * Runs one media download on whatever thread executes run(). run fetches the downloadable entries
 * through a DownloadFlow, using the play auth if present and the data source otherwise, and keeps
 * the first entry that matches. onInfoReady checks for the secret image file when the entry is
 * encrypted, saves the entry in the DownloadInfoStore, then creates a DownloadBridge, wires this
 * task's listeners into it and starts the download. Those listeners update status and progress on
 * the shared mediaInfo and report to infoListener. infoListener must be set before run, since it
 * is called without a null check. stopTask clears running, which blocks later setup and error
 * reports.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.vodplayer.download.model.DownloadInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshPlayAuthCallback;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadTask implements Runnable {

    private static final String logTag = DownloadTask.class.getSimpleName();
    /**
     * Null until onInfoReady creates it; stopTask and deleteDownload skip it while it is null.
     */
    private DownloadBridge downloader;

    /**
     * Held weakly so the task does not keep the Context alive. If the Context has been collected,
     * fetchDownloadInfoBySource returns without any callback.
     */
    private WeakReference<Context> contextRef;
    /**
     * Each constructor sets only one of playAuth and dataSource, and run and isSameSource check
     * playAuth first.
     */
    private AliyunPlayAuth playAuth;
    private AliyunDataSource dataSource;

    private AliyunRefreshPlayAuthCallback refreshCallback;
    private AliyunDownloadConfig config;
    /**
     * Set only in onInfoReady, before the bridge is created. Bridge callbacks therefore always
     * find it, and only the stop path, which stopTask can trigger earlier, checks it for null.
     */
    private DownloadInfo currentInfo;
    /**
     * Starts as the Idle placeholder built in the constructor. onInfoReady replaces it with the
     * fetched entry's media info, so getMediaInfo and deleteDownload act on whichever is current.
     */
    private AliyunDownloadMediaInfo mediaInfo;
    private AliyunDownloadInfoListener infoListener = null;

    private DownloadInfoStore infoStore;
    /**
     * Static, so all tasks share one Handler, and every Runnable posted to it runs on the main
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared only by stopTask and never set back, so a stopped task does nothing if run is called
     * again.
     */
    private boolean running = true;

    public DownloadTask(Context context, AliyunDataSource dataSource, AliyunDownloadConfig config) {
        this.contextRef = new WeakReference<>(context);
        this.dataSource = dataSource;
        this.config = config;
        this.infoStore = new DownloadInfoStore(config.getDownloadDir());
        // config and infoStore are assigned before this call because createMediaInfo reads the
        // download directory and saves the new entry into the store.
        this.mediaInfo = createMediaInfo(dataSource.getVideoId(),
                dataSource.getQuality(),
                dataSource.getFormat(),
                dataSource.getTitle(),
                dataSource.getSize());
    }

    public DownloadTask(Context context, AliyunPlayAuth playAuth, AliyunDownloadConfig config,
            AliyunRefreshPlayAuthCallback refreshCallback) {
        this.contextRef = new WeakReference<>(context);
        this.playAuth = playAuth;
        this.config = config;
        this.infoStore = new DownloadInfoStore(config.getDownloadDir());
        this.mediaInfo = createMediaInfo(playAuth.getVideoId(), playAuth.getQuality(), playAuth.getFormat(), playAuth.getTitle(), playAuth.getSize());
        this.refreshCallback = refreshCallback;
    }

    /**
     * Builds the placeholder entry with Idle status and progress 0, derives its save path from the
     * download directory and saves it at once. The store therefore holds an entry before any
     * network fetch.
     */
    private AliyunDownloadMediaInfo createMediaInfo(String videoId, String quality, String format, String title, int size) {
        AliyunDownloadMediaInfo mediaInfo = new AliyunDownloadMediaInfo();
        mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Idle);
        mediaInfo.setProgress(0);
        mediaInfo.setVid(videoId);
        mediaInfo.setFormat(format);
        mediaInfo.setQuality(quality);
        mediaInfo.setTitle(title);
        mediaInfo.setSize(size);
        mediaInfo.setSavePath(AliyunDownloadManager.createSavePath(mediaInfo, config.getDownloadDir()));
        infoStore.save(mediaInfo);
        VcPlayerLog.d(logTag, "newDownloadMediaInfoByVid ..title = " + mediaInfo.getTitle());
        return mediaInfo;
    }

    public AliyunDownloadMediaInfo getMediaInfo() {
        return this.mediaInfo;
    }

    public void setInfoListener(AliyunDownloadInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Called from the DownloadFlow success callback, and skipped entirely once stopTask has run. A
     * null finalInfo means no entry matched, and ALIVC_ERR_DOWNLOAD_NO_MATCH is reported on the
     * main thread.
     */
    private void onInfoReady(DownloadInfo finalInfo) {
        if (!running) return;
        if (finalInfo == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                    infoListener.onError(mediaInfo, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getCode(), AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getDescription());
                }
            });
            return;
        }
        AliyunDownloadMediaInfo info = finalInfo.getMediaInfo();
        // Only entries with isEncripted() equal to 1 need the secret image file. A missing file,
        // or a directory at that path, ends the task with ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE
        // before the entry is saved or the bridge is created.
        if (info != null && info.isEncripted() == 1) {
            File file = new File(config.getSecretImagePath());
            if (!file.exists() || !file.isFile()) {
                // 缺少加密文件
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                        infoListener.onError(mediaInfo, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE.getCode(), AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE.getDescription());
                    }
                });
                return;
            }
        }
        // 保存到数据列表
        infoStore.save(info);
        // 修改状态
        info.setStatus(AliyunDownloadMediaInfo.Status.Wait);
        // Must be set before the start post below and before the bridge exists, because those
        // callbacks read currentInfo without a null check.
        this.currentInfo = finalInfo;
        // 通知开始状态
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This start report comes from the task itself. The bridge can report its own
                // start event through the same startListener, so infoListener.onStart may run
                // twice for one download.
                startListener.onStart(currentInfo.getUrl());
            }
        });

        // 开始下载
        this.downloader = new DownloadBridge();
        // Each onInfoReady call makes a new bridge. Its events reach this task's listeners on the
        // main thread, because the bridge dispatches through the main looper.
        this.downloader.setErrorListener(errorListener);
        this.downloader.setProgressListener(progressListener);
        this.downloader.setCompletionListener(completionListener);
        this.downloader.setStartListener(startListener);
        this.downloader.setStopListener(stopListener);
        this.downloader.setM3u8IndexListener(m3u8IndexListener);
        // From here on, mediaInfo is the fetched entry, so the format, save path and index used
        // below are the fetched ones, not the placeholder's.
        this.mediaInfo = currentInfo.getMediaInfo();

        // 设置m3u8下载的源的信息
        downloader.setDownloadSourceKey(currentInfo.getKey(), currentInfo.getCircleCount());
        // 设置下载路径
        File file = new File(mediaInfo.getSavePath());

        // For m3u8, the Downloader also gets the file name without its extension and the parent
        // directory; a save path of dl/video.m3u8 gives name video and directory dl. The file name
        // must contain a dot, because lastIndexOf returns -1 otherwise and substring(0, -1)
        // throws.
        if("m3u8".equalsIgnoreCase(mediaInfo.getFormat())) {
            File parentFile = file.getParentFile();
            String fileName = file.getName();
            int dotIndex = fileName.lastIndexOf(".");
            fileName = fileName.substring(0,dotIndex);
            this.downloader.setSaveM3u8Path(fileName,parentFile.getAbsolutePath());
        }
        // The full save path is passed for every format, m3u8 included.
        this.downloader.setSaveMp4Path(file.getAbsolutePath());

        VcPlayerLog.e(logTag, "startDownloadMedia  url = " + currentInfo.getUrl());
        // The return value is only logged, not acted on.
        int ret = downloader.startDownload(currentInfo.getUrl(), mediaInfo.getFormat(), mediaInfo.getDownloadIndex());

        VcPlayerLog.e(logTag, "startDownloadMedia ret = "+ret + " , url = "+currentInfo.getUrl());
    }

    /**
     * Refreshing is disabled by returning null from refreshPlayAuth. The first entry whose format,
     * quality and vid equal the data source's wins, and its save path is recomputed and stored
     * before onInfoReady. With no match, or an empty or null list, onInfoReady receives null and
     * reports no match.
     */
    private void fetchDownloadInfoBySource(AliyunDataSource dataSource) {
        Context context = contextRef.get();
        if (context != null) {
            final DownloadFlow downloadNetFlow = new DownloadFlow(context, dataSource) {
                @Override
                public AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean isEncript) {

                    // 不刷新
                    return null;
                }
            };
            downloadNetFlow.setOnDownloadFlowListener(new DownloadFlow.OnDownloadFlowListener() {
                @Override
                public void onFail(final int code, final String msg) {
                    VcPlayerLog.d(logTag, "getDownloadNetFlow onFail : " + msg);
                    // 错误回调
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                            infoListener.onError(mediaInfo, code, msg);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    List<DownloadInfo> downloadMediaInfos = downloadNetFlow.getDownloadInfos();
                    DownloadInfo finalInfo = null;
                    if (downloadMediaInfos != null && !downloadMediaInfos.isEmpty()) {
                        for (DownloadInfo info : downloadMediaInfos) {
                            AliyunDownloadMediaInfo outMediaInfo = info.getMediaInfo();
                            if (outMediaInfo != null
                                    && !TextUtils.isEmpty(outMediaInfo.getFormat()) && outMediaInfo.getFormat().equals(dataSource.getFormat())
                                    && !TextUtils.isEmpty(outMediaInfo.getQuality()) && outMediaInfo.getQuality().equals(dataSource.getQuality())
                                    && !TextUtils.isEmpty(outMediaInfo.getVid()) && outMediaInfo.getVid().equals(dataSource.getVideoId())
                            ) {
                                outMediaInfo.setSavePath(AliyunDownloadManager.createSavePath(outMediaInfo, config.getDownloadDir()));
                                infoStore.save(outMediaInfo);
                                finalInfo = info;
                                break;
                            }
                        }
                    }
                    VcPlayerLog.d(logTag, "getDownloadNetFlow onSuccess : " + finalInfo);
                    onInfoReady(finalInfo);
                }
            });
            downloadNetFlow.setRuninMainThread(false);
            downloadNetFlow.get();
        }
    }

    /**
     * Works like fetchDownloadInfoBySource, except that a match must also have the same encryption
     * flag. Inside onSuccess, the name playAuth refers to this method's parameter, so matching
     * uses the auth that run passed in, even if refreshPlayAuth has since replaced the field.
     */
    private void fetchDownloadInfoByAuth(final AliyunPlayAuth playAuth) {
        final DownloadFlow downloadNetFlow = new DownloadFlow(playAuth, DownloadFlow.FlowType.start) {

            @Override
            public AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean isEncript) {
                if (refreshCallback != null) {
                    // A renewed auth replaces the task's own, so later isSameSource checks
                    // compare against it; a failed refresh (null) keeps the old one.
                    AliyunPlayAuth renewed = refreshCallback.refreshPlayAuth(vid, quality, format, title, isEncript);
                    if (renewed != null) {
                        DownloadTask.this.playAuth = renewed;
                    }
                    return renewed;
                }

                return null;
            }
        };
        downloadNetFlow.setOnDownloadFlowListener(new DownloadFlow.OnDownloadFlowListener() {
            @Override
            public void onFail(final int code, final String msg) {
                VcPlayerLog.d(logTag, "getDownloadNetFlow onFail : " + msg);
                // 错误回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                        infoListener.onError(mediaInfo, code, msg);
                    }
                });
            }

            @Override
            public void onSuccess() {
                List<DownloadInfo> downloadMediaInfos = downloadNetFlow.getDownloadInfos();
                DownloadInfo finalInfo = null;
                if (downloadMediaInfos != null && !downloadMediaInfos.isEmpty()) {
                    for (DownloadInfo info : downloadMediaInfos) {
                        AliyunDownloadMediaInfo outMediaInfo = info.getMediaInfo();
                        if (outMediaInfo != null
                                && !TextUtils.isEmpty(outMediaInfo.getFormat()) && outMediaInfo.getFormat().equals(playAuth.getFormat())
                                && !TextUtils.isEmpty(outMediaInfo.getQuality()) && outMediaInfo.getQuality().equals(playAuth.getQuality())
                                && !TextUtils.isEmpty(outMediaInfo.getVid()) && outMediaInfo.getVid().equals(playAuth.getVideoId())
                                && outMediaInfo.isEncripted() == playAuth.getIsEncripted()
                        ) {
                            outMediaInfo.setSavePath(AliyunDownloadManager.createSavePath(outMediaInfo, config.getDownloadDir()));
                            infoStore.save(outMediaInfo);
                            finalInfo = info;
                            break;
                        }
                    }
                }
                VcPlayerLog.d(logTag, "getDownloadNetFlow onSuccess : " + finalInfo);
                onInfoReady(finalInfo);
            }
        });
        downloadNetFlow.setRuninMainThread(false);
        downloadNetFlow.get();
    }

    /**
     * Sets Error status even after stopTask, but reports to infoListener only while running is
     * still true.
     */
    private DownloadBridge.ErrorListener errorListener = new DownloadBridge.ErrorListener() {
        @Override
        public void onError(String sourceUrl, final int code, final String msg) {
            final AliyunDownloadMediaInfo mediaInfo = currentInfo.getMediaInfo();
            if (mediaInfo != null) {
                // 修改状态
                mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                // 通知错误状态
                if (running) {
                    infoListener.onError(mediaInfo, code, msg);
                }
            }
        }
    };

    /**
     * Sets progress to 100 and status to Complete, and reports whether or not the task is still
     * running.
     */
    private DownloadBridge.CompletionListener completionListener = new DownloadBridge.CompletionListener() {
        @Override
        public void onCompletion(String sourceUrl) {
            final AliyunDownloadMediaInfo mediaInfo = currentInfo.getMediaInfo();
            mediaInfo.setProgress(100);// 完成后，进度设为100
            mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Complete);
            infoListener.onCompletion(mediaInfo);
        }
    };

    /**
     * The stored progress only grows, while infoListener receives the reported value as it is.
     * Because DownloadBridge already passes its running maximum, the two normally agree.
     */
    private DownloadBridge.ProgressListener progressListener = new DownloadBridge.ProgressListener() {
        @Override
        public void onProgress(String sourceUrl, int progress) {
            final AliyunDownloadMediaInfo mediaInfo = currentInfo.getMediaInfo();
            if (mediaInfo != null) {
                if (progress > mediaInfo.getProgress()) {
                    // 只有大于才改变状态，防止反复
                    mediaInfo.setProgress(progress);
                }
                infoListener.onProgress(mediaInfo, progress);
            }
        }
    };

    private DownloadBridge.StartListener startListener = new DownloadBridge.StartListener() {
        @Override
        public void onStart(String sourceUrl) {
            final AliyunDownloadMediaInfo mediaInfo = currentInfo.getMediaInfo();
            if (mediaInfo != null) {
                // 修改状态
                mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Start);
                infoListener.onStart(mediaInfo);
            }
        }
    };

    private DownloadBridge.StopListener stopListener = new DownloadBridge.StopListener() {
        @Override
        public void onStop(String sourceUrl) {
            // currentInfo is still null when stopTask runs before any entry was fetched. In that
            // case no stop is reported to infoListener.
            if (currentInfo == null) {
                return;
            }
            final AliyunDownloadMediaInfo mediaInfo = currentInfo.getMediaInfo();
            if (mediaInfo != null) {
                // 修改状态
                mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Stop);

                // 停止的回调
                infoListener.onStop(mediaInfo);
            }
        }
    };

    private DownloadBridge.M3u8IndexListener m3u8IndexListener = new DownloadBridge.M3u8IndexListener() {
        @Override
        public void onIndexUpdate(String sourceUrl, int index) {
            // Keeps the latest m3u8 index on the media info before telling infoListener, so the
            // entry records how far the index has advanced.
            final AliyunDownloadMediaInfo mediaInfo = currentInfo.getMediaInfo();
            if (mediaInfo != null) {
                //  保存对应的索引值
                mediaInfo.setDownloadIndex(index);
                // 通知index更新了
                infoListener.onM3u8IndexUpdate(mediaInfo, index);
            }
        }
    };


    /**
     * Any null argument gives false. A play-auth task compares against playAuth, which
     * refreshPlayAuth may have replaced, and a data-source task compares against its data source;
     * all three strings must be equal.
     */
    public boolean isSameSource(String vid, String quality, String format) {
        if (vid == null || quality == null || format == null) {
            return false;
        }
        if (playAuth != null) {
            return vid.equals(playAuth.getVideoId()) &&
                    quality.equals(playAuth.getQuality()) &&
                    format.equals(playAuth.getFormat());
        }
        if (dataSource != null) {
            return vid.equals(dataSource.getVideoId()) &&
                    quality.equals(dataSource.getQuality()) &&
                    format.equals(dataSource.getFormat());
        }
        return false;
    }

    /**
     * Clearing running first blocks a later onInfoReady and later errorListener reports. The stop
     * notice is posted even when no download has begun. If the bridge also reports its own stop,
     * infoListener.onStop can run twice.
     */
    public void stopTask() {
        this.running = false;
        if (downloader != null) {
            downloader.stopDownload();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentInfo!=null) {
                    stopListener.onStop(currentInfo.getUrl());
                }else {
                    stopListener.onStop(null);
                }
            }
        });
    }

    /**
     * Does nothing before onInfoReady has created the bridge, so in that case the placeholder
     * saved by createMediaInfo stays in the store.
     */
    public void deleteDownload() {
        if (downloader != null) {
            downloader.clearDownloads();
            infoStore.delete(this.mediaInfo);
        }
    }

    @Override
    public void run() {
        // running is checked only here, at the start, so a task stopped before run fetches
        // nothing. Results come back later through the DownloadFlow listener.
        if (running) {
            if (playAuth != null) {
                fetchDownloadInfoByAuth(playAuth);
            } else if (dataSource != null) {
                fetchDownloadInfoBySource(dataSource);
            }
        }
    }
}
