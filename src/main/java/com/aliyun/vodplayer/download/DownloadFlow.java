/*
 * Works out which streams of one video can be downloaded and turns each into a DownloadInfo. A
 * caller sets the listener and threading flag, then calls get(). With a play auth it loads play
 * info straight away. With a data source it first fetches the video's download switch, which
 * limits the encryption kinds allowed. The loader's success stores the media info and quality
 * selector that getDownloadInfos reads. Subclasses supply refreshPlayAuth, which is used when the
 * flow type is start.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;

import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.download.model.DownloadInfo;
import com.aliyun.vodplayer.download.model.VideoConfig;
import com.aliyun.vodplayer.download.request.VideoDownloadUrlRequest;
import com.aliyun.vodplayer.play.flow.BasePlayFlow;
import com.aliyun.vodplayer.play.flow.BaseRequest;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadFlow {

    public enum FlowType {
        prepare,
        start
    }

    /**
     * Only the play-auth constructor sets this; the data-source constructor leaves it null, and
     * startLoader reads it only when playAuth is non-null.
     */
    private FlowType flowType;

    private boolean runInMainThread = true;
    private AliyunPlayAuth playAuth;

    /**
     * Passed to getPlayInfosByPriority to filter streams. The play-auth path resets it to
     * EncryptionNormal, while the data-source path narrows it from the download switch.
     */
    private QualitySelector.SelectionPriority encryptionMode = QualitySelector.SelectionPriority.EncryptionNormal;
    private AliyunDataSource dataSource;
    private BasePlayFlow loader;
    private QualitySelector playInfoProvider;
    private AliyunMediaInfo mediaInfo;
    private OnDownloadFlowListener listener;

    public DownloadFlow(AliyunPlayAuth playAuth, FlowType type) {
        this.playAuth = playAuth;
        this.flowType = type;
    }

    /**
     * Builds a separate data source from the given one's quality, keys, play key and video id,
     * with forced quality. playAuth stays null, so get() takes the config-fetch path.
     */
    public DownloadFlow(Context context, AliyunDataSource dataSource) {
        // 克隆dataSource
        AliyunDataSource.AliyunDataSourceBuilder builder = new AliyunDataSource.AliyunDataSourceBuilder(context);
        builder.setQuality(dataSource.getQuality());
        builder.setForceQuality(true);
        builder.setAccessKeySecret(dataSource.getAccessKeySecret());
        builder.setPlayKey(dataSource.getPlayKey());
        builder.setVideoId(dataSource.getVideoId());
        builder.setAccessKeyId(dataSource.getAccessKeyId());
        this.dataSource = builder.build();
    }

    private void startWithPlayAuth() {
        encryptionMode = QualitySelector.SelectionPriority.EncryptionNormal;
        startLoader();
    }

    private void fetchVideoConfig() {
        VideoDownloadUrlRequest request = new VideoDownloadUrlRequest(dataSource.getAccessKeyId(), dataSource.getAccessKeySecret(), dataSource.getVideoId(), new BaseRequest.Callback<VideoConfig>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(VideoConfig requestInfo) {
                String downloadMode = requestInfo.getDownloadSwitch();
                // A switch value other than these three strings leads to no loader start and no
                // listener callback.
                if (downloadMode.equals("off")) { //未开通功能
                    if (listener != null) {
                        listener.onFail(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getCode(), AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getDescription());
                    }
                } else if (downloadMode.equals("on-normal")) { // 只支持非加密视频
                    encryptionMode = QualitySelector.SelectionPriority.NormalOnly;
                    startLoader();
                } else if (downloadMode.equals("on-encryption")) { // 只支持加密视频
                    encryptionMode = QualitySelector.SelectionPriority.EncryptionOnly;
                    startLoader();
                }

            }
        });
        // The threading flag is read here and in startLoader, so setRuninMainThread must be called
        // before get() to take effect.
        request.setRunInThread(runInMainThread);
        request.execute();
    }

    private void startLoader() {
        // 确认dataSource参数
        if (playAuth != null) {
            // prepare uses the auth unchanged. start replaces the field with the subclass's
            // refreshed auth, built from the old one's vid, quality, format, title and encryption
            // flag (1 maps to true).
            if (flowType == FlowType.prepare) {
                loader = BasePlayFlow.fromPlayAuth(playAuth);
            } else if (flowType == FlowType.start) {
                // 每次都要刷新playauth
                playAuth = refreshPlayAuth(playAuth.getVideoId(), playAuth.getQuality(), playAuth.getFormat(), playAuth.getTitle(),
                        playAuth.getIsEncripted() == 1 ? true : false);
                loader = BasePlayFlow.fromPlayAuth(playAuth);
            }
        } else {
            // Akey方式
            loader = BasePlayFlow.fromDataSource(dataSource);
        }
        // A fresh listener is attached to each new loader, so callbacks always refer to the loader
        // just created.
        loader.setListener(new BasePlayFlow.Listener() {
            @Override
            public void onSuccess() {
                // Both fields are stored before the caller is notified, so the caller's onSuccess
                // can call getDownloadInfos directly.
                mediaInfo = loader.getMediaInfo();
                playInfoProvider = loader.getPlayInfo();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMsg);
                }
            }
        });
        loader.setRunInThread(runInMainThread);
        loader.prepare();
    }

    /**
     * 开始获取数据
     */
    public void get() {
        if (playAuth != null) {
            startWithPlayAuth();
        } else if (dataSource != null) {
            fetchVideoConfig();
        }
    }

    /**
     * Only valid after onSuccess, because playInfoProvider and mediaInfo are set there. Returns
     * null, not an empty list, when no stream matches encryptionMode.
     */
    public List<DownloadInfo> getDownloadInfos() {
        List<DownloadInfo> files = null;
        List<PlayInfo> allPlayInfos = playInfoProvider.getPlayInfosByPriority(encryptionMode);
        if (allPlayInfos == null || allPlayInfos.isEmpty()) {
            return files;
        }
        files = new ArrayList<DownloadInfo>();
        for (PlayInfo info : allPlayInfos) {
            String rand = info.getRand();
            String plainText = info.getPlaintext();
            // The client rand comes from the provider, so it is the same for every stream; only
            // each stream's rand, plaintext and complexity vary.
            String clientRand = playInfoProvider.getClientRand();
            String complexity = info.getComplexity();
            // The key and circle count are derived together from the client rand and this stream's
            // rand. The first combines them with the plaintext, the second with the complexity.
            String key = TBMPlayer.getKey(clientRand, rand, plainText);
            int circleCount = TBMPlayer.getCircleCount(clientRand, rand, complexity);
            DownloadInfo downloadFile = new DownloadInfo();
            downloadFile.setCircleCount(circleCount);
            downloadFile.setKey(key);
            downloadFile.setUrl(info.getUrl());
            // This local shadows the field; the video-level cover, title and vid below come from
            // this.mediaInfo. Each entry starts at progress 0, no save path, in Prepare status.
            AliyunDownloadMediaInfo mediaInfo = new AliyunDownloadMediaInfo();
            mediaInfo.setProgress(0);
            mediaInfo.setSavePath(null);
            mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Prepare);
            mediaInfo.setQuality(QualitySelector.getQualityName(info));
            mediaInfo.setFormat(info.getFormat());
            mediaInfo.setDuration(info.getDuration());
            mediaInfo.setSize(info.getSize());
            mediaInfo.setCoverUrl(this.mediaInfo.getPostUrl());
            mediaInfo.setTitle(this.mediaInfo.getTitle());
            mediaInfo.setVid(this.mediaInfo.getVideoId());
            // The boolean encryption flag is stored as 1 or 0.
            mediaInfo.setEncripted(info.isEncrypted() ? 1 : 0);
            VcPlayerLog.d("aa", "downloadNetFlow ..title = " + mediaInfo.getTitle());
            downloadFile.setMediaInfo(mediaInfo);
            files.add(downloadFile);
        }
        return files;
    }

    public void setRuninMainThread(boolean inThread) {
        this.runInMainThread = inThread;
    }

    public void setOnDownloadFlowListener(OnDownloadFlowListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadFlowListener {
        void onSuccess();

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Called on each startLoader run when the flow type is start and a play auth exists; the
     * returned auth is used directly to build the loader.
     */
    public abstract AliyunPlayAuth refreshPlayAuth(String vid, String definition, String format, String title, boolean encryptedPlay);
}
