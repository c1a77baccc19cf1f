/*
 * Runs playback preparation in two stages. A subclass first prepares its credentials in
 * prepareWith, and then the media list is requested with those credentials. On success the cache
 * key is recorded and a MediaListRequest is sent using the region, key pair, auth info, token,
 * domain and vid supplied by subclass getters. The returned PlayAuthInfo is kept along with the
 * client random used to build the encrypted random. getPlayInfo later combines both into a
 * QualitySelector. Any failure in either stage reaches the flow's listener through onError.
 */
package com.aliyun.vodplayer.play.flow;

import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.playback.flow.medialist.MediaListRequest;
import com.aliyun.vodplayer.playinfo.PlayAuthInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;
import com.aliyun.vodplayer.report.PlayCacheUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * 先完成鉴权准备，再请求媒体列表的播放流程
 */
public abstract class MediaListFlow extends BasePlayFlow {
    private static final String TAG = MediaListFlow.class.getSimpleName();

    /**
     * Null until the media list request succeeds. getPlayInfoList and getClientRand return null
     * before then.
     */
    private PlayAuthInfo mediaListInfo;

    /**
     * A fresh random is drawn for each request. It is stored both here and on the result, so the
     * later QualitySelector pairs the play info with the same random that was sent.
     */
    private String clientRand;

    private void requestMediaList(final Listener listener) {
        String region = getRegion();
        String akId = getAccessKeyId();
        String akSec = getAccessKeySecret();
        String authInfo = getAuthInfo();
        String token = getSecurityToken();
        String playDomain = getPlayDomain();
        String vid = getVid();
        // The encrypted form goes to the server, while the plain client random stays local for
        // later use with the returned play info.
        clientRand = TBMPlayer.getClientRand();
        String encryptRand = TBMPlayer.getEncryptRand(clientRand);
        MediaListRequest mediaListRequest = new MediaListRequest(region, vid, authInfo, akId, akSec, token,
                playDomain, encryptRand,
                new MediaListRequest.MediaListCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        VcPlayerLog.e(TAG, "MediaInfoRequest fail : code = " + code + ", msg = " + msg);
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(PlayAuthInfo mediaListInfo) {
                        VcPlayerLog.e(TAG, "MediaInfoRequest onSuccess : mediaListInfo = " + mediaListInfo);
                        MediaListFlow.this.mediaListInfo = mediaListInfo;
                        // The client random is attached to the result so getClientRand reads it
                        // from the same object as the play info list.
                        MediaListFlow.this.mediaListInfo.setClientRand(clientRand);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
        mediaListRequest.setRunInThread(isRunInThread());
        // In threaded mode the request runs on the player's executor and the callback is posted
        // to the main looper; otherwise both run on the caller's thread.
        mediaListRequest.execute();
    }

    /**
     * Uses the subclass's cache key, which is computed only after prepareWith has succeeded.
     */
    private void cacheKey() {
        PlayCacheUtil.setCacheKey(getCacheKey());
    }

    /**
     * The wrapper reads the listener field when the result arrives, not when the request starts,
     * so a listener replaced in between still gets the result.
     */
    private void loadMediaList() {
        requestMediaList(new Listener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    @Override
    public void prepare() {
        prepareWith(new Listener() {
            @Override
            public void onSuccess() {
                cacheKey();
                loadMediaList();
            }

            @Override
            public void onError(int code, String msg) {
                // On a credential failure the cache key is reset before the error is passed on, so
                // a key from an earlier source is not reused.
                PlayCacheUtil.setCacheKey("");
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /**
     * Implementations report success once the getters below can return usable values, or report an
     * error otherwise.
     */
    protected abstract void prepareWith(Listener listener);

    @Override
    public QualitySelector getPlayInfo() {
        PlayInfoList playInfoList = getPlayInfoList();
        String clientRand = getClientRand();
        VcPlayerLog.w(TAG, "playInfoList = " + playInfoList + " , clientRand = " + clientRand);
        return new QualitySelector(playInfoList, clientRand);
    }

    protected PlayInfoList getPlayInfoList() {
        VcPlayerLog.w(TAG, "mMediaListInfo = " + mediaListInfo);
        return mediaListInfo != null ? mediaListInfo.getPlayInfoList() : null;
    }

    protected String getClientRand() {
        VcPlayerLog.w(TAG, "mMediaListInfo = " + mediaListInfo);
        return mediaListInfo != null ? mediaListInfo.getClientRand() : null;
    }

    protected abstract String getVid();

    protected abstract String getCacheKey();

    protected abstract String getRegion();

    protected abstract String getAccessKeyId();

    protected abstract String getAccessKeySecret();

    protected abstract String getAuthInfo();

    protected abstract String getSecurityToken();

    protected abstract String getPlayDomain();
}
