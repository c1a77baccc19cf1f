/*
 * Wraps the manager from AliyunDownloadManager.getInstance and routes the app's download calls
 * through it. The instance is made on the first getInstance call. Its constructor registers a
 * callback that fetches a new PlayAuth by blocking on OldVideoPresenter.requestVideo.
 * setDownloadDirAndPassword gives the manager its directory and secret file path. prepareDownload,
 * start, stop and remove pass straight through, and their results come back only to listeners
 * added with addDownloadListener.
 */
package com.solrolor.video.helper;

import android.content.Context;

import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.solrolor.video.api.callback.ResponseResult;
import com.solrolor.video.model.Video;
import com.solrolor.video.presenter.OldVideoPresenter;
import com.solrolor.video.utils.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description: 视频下载(对AliyunDownloadManager的封装)
 */
public class VideoDownloadHelper {

    /**
     * 加密视频下载所需的密钥文件, 随应用打包在assets中
     */
    private static final String SECRET_FILE_NAME = "encryptedApp.dat";

    private AliyunDownloadManager mDownloadManager;

    private VideoDownloadHelper() {
        mDownloadManager = AliyunDownloadManager.getInstance(UIUtil.getContext());
        // 每次开始下载前向服务器重新获取PlayAuth(在下载线程中调用, 同步请求)
        mDownloadManager.setRefreshAuthCallBack((vid, quality, format, title, encript) -> {
            // toBlocking().first() holds the calling thread until one result arrives;
            // onErrorReturn turns a failed request into null so the check below handles it.
            ResponseResult<Video> result = OldVideoPresenter.requestVideo(vid).onErrorReturn(e -> null).toBlocking().first();
            // No auth is handed back when the request failed, the JSON did not parse, the server
            // reported an error or there is no detail.
            if (result == null || result.isResponseError() || result.detail == null) {
                return null;
            }
            // The refreshed auth carries the quality, format, title and encryption flag the
            // manager asked for, with the flag written as 1 or 0.
            return new AliyunPlayAuth.AliyunPlayAuthBuilder()
                    .setVid(vid)
                    .setPlayAuth(result.detail.PlayAuth)
                    .setQuality(quality)
                    .setFormat(format)
                    .setTitle(title)
                    .setIsEncripted(encript ? 1 : 0)
                    .build();
        });
    }

    public static VideoDownloadHelper getInstance() {
        return VideoDownloadHelperHolder.instance;
    }

    /**
     * 设置下载目录(应用私有目录下的download), 并把密钥文件从assets复制出来
     */
    public void setDownloadDirAndPassword() {
        Context context = UIUtil.getContext();
        File downloadDir = new File(context.getFilesDir(), "download");
        // mkdirs returns false when the directory already exists; the result is not needed.
        downloadDir.mkdirs();
        File secretFile = new File(context.getFilesDir(), SECRET_FILE_NAME);
        // Copied only while no file is there, so later calls reuse the first copy.
        if (!secretFile.isFile()) {
            try (InputStream in = context.getAssets().open(SECRET_FILE_NAME);
                 OutputStream out = new FileOutputStream(secretFile)) {
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 at the end of the stream; only len bytes are written, since the
                // last read may fill just part of the buffer.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // Rethrown unchecked, so callers need no catch but the setup still stops.
                throw new IllegalStateException("cannot copy " + SECRET_FILE_NAME, e);
            }
        }
        AliyunDownloadConfig config = new AliyunDownloadConfig();
        config.setDownloadDir(downloadDir.getAbsolutePath());
        config.setSecretImagePath(secretFile.getAbsolutePath());
        mDownloadManager.setDownloadConfig(config);
    }

    public void addDownloadListener(AliyunDownloadInfoListener listener) {
        mDownloadManager.addDownloadInfoListener(listener);
    }

    public void removeDownloadListener(AliyunDownloadInfoListener listener) {
        mDownloadManager.removeDownloadInfoListener(listener);
    }

    /**
     * 查询可下载的清晰度/格式, 结果通过监听的onPrepared返回
     */
    public void prepareDownload(String vid, String playAuth) {
        // Only vid and PlayAuth are set; quality and format stay unset on this auth.
        mDownloadManager.prepareDownloadMedia(new AliyunPlayAuth.AliyunPlayAuthBuilder()
                .setVid(vid)
                .setPlayAuth(playAuth)
                .build());
    }

    public void startDownload(AliyunDownloadMediaInfo info) {
        mDownloadManager.startDownloadMedia(info);
    }

    public void stopDownload(AliyunDownloadMediaInfo info) {
        mDownloadManager.stopDownloadMedia(info);
    }

    public void removeDownload(AliyunDownloadMediaInfo info) {
        mDownloadManager.removeDownloadMedia(info);
    }

    /**
     * @return 该视频已下载完成的本地文件路径, 没有则返回""
     */
    public String queryLocalVideoByVid(String vid) {
        String path = mDownloadManager.getCompletedSavePath(vid);
        // A recorded path whose file has since been deleted also yields "".
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        return path;
    }

    private static class VideoDownloadHelperHolder {
        /**
         * Class initialization runs once and is thread-safe, so the auth callback is registered
         * once however many threads call getInstance.
         */
        static VideoDownloadHelper instance = new VideoDownloadHelper();
    }
}
