package com.aliyun.vodplayer.downloader;

import android.content.Context;

import com.aliyun.vodplayer.download.DownloadFlow;
import com.aliyun.vodplayer.download.DownloadInfoStore;
import com.aliyun.vodplayer.download.DownloadTask;
import com.aliyun.vodplayer.download.model.DownloadInfo;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the download engine: prepares the downloadable renditions of a video, runs one
 * DownloadTask per started rendition and passes every task event on to the listeners.
 */
public class AliyunDownloadManager {

    /**
     * One instance per process, created on the first getInstance call.
     */
    private static AliyunDownloadManager instance;

    private Context context;
    /**
     * The download dir stays null until setDownloadConfig supplies a config that has one.
     */
    private AliyunDownloadConfig config = new AliyunDownloadConfig();
    private AliyunRefreshPlayAuthCallback refreshCallback;
    /**
     * Copy-on-write, so a listener can be added or removed while an event is being delivered.
     */
    private List<AliyunDownloadInfoListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The tasks started and not yet stopped, completed or failed.
     */
    private List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Data sources of the vids last prepared by data source; a rendition of such a vid is
     * downloaded by data source, any other by PlayAuth.
     */
    private Map<String, AliyunDataSource> dataSources = new HashMap<>();
    /**
     * Cached pool, so every started task gets its own thread and there is no cap on how many run
     * at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private AliyunDownloadManager(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloadManager(context);
        }
        return instance;
    }

    /**
     * One file per vid, quality and format, named with the format as extension.
     */
    public static String createSavePath(AliyunDownloadMediaInfo info, String dir) {
        // Example: vid abc, quality HD and format mp4 in /sdcard/dl give /sdcard/dl/abc_HD.mp4.
        // Saved records are matched by this path.
        return new File(dir, info.getVid() + "_" + info.getQuality() + "." + info.getFormat()).getAbsolutePath();
    }

    public void setDownloadConfig(AliyunDownloadConfig config) {
        // Tasks started before this call were given the previous config object.
        this.config = config;
    }

    public void setRefreshAuthCallBack(AliyunRefreshPlayAuthCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void addDownloadInfoListener(AliyunDownloadInfoListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadInfoListener(AliyunDownloadInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fetches the renditions the PlayAuth gives access to; the listeners get onPrepared with them.
     */
    public void prepareDownloadMedia(final AliyunPlayAuth playAuth) {
        // Preparing by PlayAuth drops any data source kept for the vid, so later starts of that
        // vid go through the refresh callback.
        dataSources.remove(playAuth.getVideoId());
        // This flow always hands back the PlayAuth it was given.
        prepare(new DownloadFlow(playAuth, DownloadFlow.FlowType.prepare) {
            @Override
            public AliyunPlayAuth refreshPlayAuth(String vid, String definition, String format, String title, boolean encryptedPlay) {
                return playAuth;
            }
        }, playAuth.getVideoId());
    }

    /**
     * Fetches the renditions the access key may download (download switch, then play info).
     */
    public void prepareDownloadMedia(AliyunDataSource dataSource) {
        // Kept so that startDownloadMedia can build a data source for the chosen rendition.
        dataSources.put(dataSource.getVideoId(), dataSource);
        prepare(new DownloadFlow(context, dataSource) {
            @Override
            public AliyunPlayAuth refreshPlayAuth(String vid, String definition, String format, String title, boolean encryptedPlay) {
                return null;
            }
        }, dataSource.getVideoId());
    }

    /**
     * Both outcomes reach the listeners through innerListener. A failure sends a bare info that
     * carries only the vid and the Error status.
     */
    private void prepare(final DownloadFlow flow, final String vid) {
        flow.setOnDownloadFlowListener(new DownloadFlow.OnDownloadFlowListener() {
            @Override
            public void onSuccess() {
                List<AliyunDownloadMediaInfo> infos = new ArrayList<>();
                List<DownloadInfo> downloadInfos = flow.getDownloadInfos();
                if (downloadInfos != null) {
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        infos.add(downloadInfo.getMediaInfo());
                    }
                }
                // The list is empty when the flow returned no infos.
                innerListener.onPrepared(infos);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
                info.setVid(vid);
                info.setStatus(AliyunDownloadMediaInfo.Status.Error);
                innerListener.onError(info, errorCode, errorMsg);
            }
        });
        flow.get();
    }

    /**
     * Starts the download of one rendition on the executor (from the beginning), unless it is
     * already being downloaded.
     */
    public void startDownloadMedia(final AliyunDownloadMediaInfo info) {
        // One task per vid, quality and format; a second start while one is running is ignored.
        if (findTask(info) != null) {
            return;
        }
        DownloadTask task;
        // The vid's last prepare decides the source: a data source if it was prepared with one,
        // PlayAuth otherwise.
        AliyunDataSource dataSource = dataSources.get(info.getVid());
        if (dataSource != null) {
            // A new source per rendition, with the keys of the prepared source and the quality,
            // format, title and size of this rendition.
            AliyunDataSource.AliyunDataSourceBuilder builder = new AliyunDataSource.AliyunDataSourceBuilder(context);
            builder.setVideoId(info.getVid());
            builder.setAccessKeyId(dataSource.getAccessKeyId());
            builder.setAccessKeySecret(dataSource.getAccessKeySecret());
            builder.setPlayKey(dataSource.getPlayKey());
            builder.setQuality(info.getQuality());
            builder.setFormat(info.getFormat());
            builder.setTitle(info.getTitle());
            builder.setSize(info.getSize());
            task = new DownloadTask(context, builder.build(), config);
        } else {
            // The PlayAuth text comes from the refresh callback when the task starts; the fields
            // of the rendition are kept on it, so the task still knows its source afterwards.
            task = new DownloadTask(context, buildPlayAuth(info, null), config, new AliyunRefreshPlayAuthCallback() {
                @Override
                public AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean encript) {
                    // With no callback set, or when the callback returns null, the task is given
                    // null.
                    AliyunPlayAuth fresh = refreshCallback == null ? null : refreshCallback.refreshPlayAuth(vid, quality, format, title, encript);
                    // Only the PlayAuth text is taken from the callback's result; the other fields
                    // come from info.
                    return fresh == null ? null : buildPlayAuth(info, fresh.getPlayAuth());
                }
            });
        }
        // The listener is set and the task is listed before it runs, so the task's first events
        // find it in tasks.
        task.setInfoListener(innerListener);
        tasks.add(task);
        // Wait is set and reported before execute, so listeners see onWait before any event from
        // the task itself.
        task.getMediaInfo().setStatus(AliyunDownloadMediaInfo.Status.Wait);
        innerListener.onWait(task.getMediaInfo());
        executor.execute(task);
    }

    /**
     * playAuth is null when the task is created and is filled in later from the refresh callback.
     */
    private static AliyunPlayAuth buildPlayAuth(AliyunDownloadMediaInfo info, String playAuth) {
        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        builder.setVid(info.getVid());
        builder.setPlayAuth(playAuth);
        builder.setQuality(info.getQuality());
        builder.setFormat(info.getFormat());
        builder.setTitle(info.getTitle());
        builder.setSize(info.getSize());
        builder.setIsEncripted(info.isEncripted());
        return builder.build();
    }

    /**
     * Only a listed task is stopped; for a rendition with no task this call does nothing.
     */
    public void stopDownloadMedia(AliyunDownloadMediaInfo info) {
        DownloadTask task = findTask(info);
        if (task != null) {
            task.stopTask();
            tasks.remove(task);
        }
    }

    /**
     * Stops the download, deletes its file(s) and its saved record.
     */
    public void removeDownloadMedia(AliyunDownloadMediaInfo info) {
        // Works even with no running task, because the file and the record are found by path and
        // by vid, quality and format.
        DownloadTask task = findTask(info);
        if (task != null) {
            task.stopTask();
            task.deleteDownload();
            tasks.remove(task);
        }
        File saved = new File(createSavePath(info, config.getDownloadDir()));
        // Segments are deleted first, while the playlist still exists to be read.
        if ("m3u8".equalsIgnoreCase(info.getFormat())) {
            deleteListedFiles(saved);
        }
        // The result is ignored, so a file that is already gone is not an error here.
        saved.delete();
        new DownloadInfoStore(config.getDownloadDir()).delete(info);
    }

    /**
     * Deletes the segment files a saved m3u8 playlist lists (names beside the playlist), which
     * stay on disk when no task of the download is left to clear them.
     */
    private static void deleteListedFiles(File playlist) {
        // Blank lines and lines starting with # are skipped; every other line is taken as a file
        // name beside the playlist.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(playlist), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    new File(playlist.getParentFile(), line.trim()).delete();
                }
            }
        } catch (IOException e) {
            // No playlist saved: no segments to delete.
        }
    }

    /**
     * Read from disk on every call.
     */
    public List<AliyunDownloadMediaInfo> getSavedDownloadInfos() {
        return new DownloadInfoStore(config.getDownloadDir()).load();
    }

    /**
     * The save path of a completed download of the vid, or null when there is none.
     */
    public String getCompletedSavePath(String vid) {
        for (AliyunDownloadMediaInfo info : getSavedDownloadInfos()) {
            // Returns the first Complete record of the vid, whatever its quality or format. A null
            // vid matches nothing.
            if (vid != null && vid.equals(info.getVid()) && info.getStatus() == AliyunDownloadMediaInfo.Status.Complete) {
                return info.getSavePath();
            }
        }
        return null;
    }

    /**
     * Linear search by vid, quality and format.
     */
    private DownloadTask findTask(AliyunDownloadMediaInfo info) {
        for (DownloadTask task : tasks) {
            if (task.isSameSource(info.getVid(), info.getQuality(), info.getFormat())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Given to every task: keeps the saved record up to date, then tells every listener.
     */
    private AliyunDownloadInfoListener innerListener = new AliyunDownloadInfoListener() {
        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onPrepared(infos);
            }
        }

        @Override
        public void onStart(AliyunDownloadMediaInfo info) {
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onStart(info);
            }
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onProgress(info, percent);
            }
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo info) {
            // The record is saved before the listeners run, so a listener that reads the records
            // sees the new state.
            save(info);
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onStop(info);
            }
        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo info) {
            // The task leaves the list before the listeners are told, so a start made from the
            // callback creates a new task.
            tasks.remove(findTask(info));
            save(info);
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onCompletion(info);
            }
        }

        @Override
        public void onError(AliyunDownloadMediaInfo info, int code, String msg) {
            tasks.remove(findTask(info));
            save(info);
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onError(info, code, msg);
            }
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo info) {
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onWait(info);
            }
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
            // Saved on every segment, so a restarted download can resume from the stored index.
            save(info);
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onM3u8IndexUpdate(info, index);
            }
        }

        /**
         * Updates the saved record of the rendition; a removed one is not saved again.
         */
        private void save(AliyunDownloadMediaInfo info) {
            // A new store each time, so a change of download dir takes effect at once.
            DownloadInfoStore store = new DownloadInfoStore(config.getDownloadDir());
            String savePath = createSavePath(info, config.getDownloadDir());
            // Matched by save path, so a rendition that has no record yet is not added here.
            for (AliyunDownloadMediaInfo saved : store.load()) {
                if (createSavePath(saved, config.getDownloadDir()).equals(savePath)) {
                    store.save(info);
                    return;
                }
            }
        }
    };
}
