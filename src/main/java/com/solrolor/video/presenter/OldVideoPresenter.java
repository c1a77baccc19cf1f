/*
 * requestVideo builds the c=video query, fetches the body as a string and parses it into a
 * ResponseResult<Video>; it is static, and VideoDownloadHelper also blocks on it for fresh auth.
 * loadData and queryDownloadVideoChoice run it on the io scheduler and deliver on the main thread.
 * Both sort outcomes through VideoSubscriber, which sends null or error results to onError.
 * loadData caches the video for getLessons and getComment. queryDownloadVideoChoice registers a
 * one-shot PrepareListener, hands the fresh PlayAuth to the download manager and passes the
 * prepared list to the view.
 */
package com.solrolor.video.presenter;

import android.text.TextUtils;

import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.framework.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.solrolor.video.api.ApiConfig;
import com.solrolor.video.api.callback.CallBack;
import com.solrolor.video.api.callback.ResponseResult;
import com.solrolor.video.api.retrofit.ResultErrorSubscriber;
import com.solrolor.video.api.retrofit.RetrofitHttpHandler;
import com.solrolor.video.helper.VideoDownloadHelper;
import com.solrolor.video.model.LessonModel;
import com.solrolor.video.model.Video;
import com.solrolor.video.presenter.contract.VideoContract;
import com.solrolor.video.utils.ToastUtils;
import com.solrolor.video.utils.UIUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 视频详情(PlayAuth、课节、评论)与可下载视频的查询
 */
public class OldVideoPresenter {

    /**
     * Built once; the anonymous TypeToken subclass keeps the generic argument at runtime.
     */
    private static final Type VIDEO_RESULT_TYPE = new TypeToken<ResponseResult<Video>>() {
    }.getType();

    private VideoContract.IView mView;

    /**
     * 最近一次获取到的视频详情
     */
    private Video mVideo;

    public OldVideoPresenter(VideoContract.IView view) {
        this.mView = view;
    }

    /**
     * 视频详情接口: GET api.php?c=video&vid=..; 解析失败时为null
     */
    public static Observable<ResponseResult<Video>> requestVideo(String vid) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("c", "video");
        params.put("vid", vid);
        return RetrofitHttpHandler.getInstance().httpGet(ApiConfig.BASE_URL, ApiConfig.URL_SUFFIX, params)
                .map(data -> JsonUtils.<ResponseResult<Video>>fromJson(data, VIDEO_RESULT_TYPE));
    }

    public void loadData(String vid, CallBack<Video> callBack) {
        requestVideo(vid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VideoSubscriber() {
                    @Override
                    protected void onVideo(Video video) {
                        // Cached before the callback runs, so the callback can already read
                        // getLessons and getComment.
                        mVideo = video;
                        callBack.onSuccessful(video);
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        callBack.onFailed(errorMsg);
                    }
                });
    }

    public List<LessonModel> getLessons() {
        // Returns the cached list itself when present, or a new empty list, so callers never see
        // null.
        return mVideo == null || mVideo.Lessons == null ? new ArrayList<>() : mVideo.Lessons;
    }

    public List<String> getComment() {
        return mVideo == null || mVideo.Comments == null ? new ArrayList<>() : mVideo.Comments;
    }

    /**
     * 查询可下载的视频: 先向服务器获取新的PlayAuth, 再由下载管理器准备, 准备好的列表交给View
     */
    public void queryDownloadVideoChoice(String videoId) {
        requestVideo(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VideoSubscriber() {
                    @Override
                    protected void onVideo(Video video) {
                        VideoDownloadHelper downloadHelper = VideoDownloadHelper.getInstance();
                        // Registered before preparing, so the listener is in place when the
                        // manager reports back.
                        downloadHelper.addDownloadListener(new PrepareListener(videoId));
                        // Uses the PlayAuth from this fresh response, not the one in the cached
                        // mVideo.
                        downloadHelper.prepareDownload(videoId, video.PlayAuth);
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Runs on the main thread through observeOn, where a toast can be shown.
                        ToastUtils.showShortToast(UIUtil.getContext(), errorMsg);
                    }
                });
    }

    /**
     * 视频详情接口的回包: 接口错误把服务器的提示交给onError
     */
    private abstract static class VideoSubscriber extends ResultErrorSubscriber<ResponseResult<Video>> {

        /**
         * Completion needs no handling; each outcome is settled in onNext.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(ResponseResult<Video> result) {
            // A null result, from a body that did not parse, is reported with a fixed parse-error
            // message.
            if (result == null) {
                onError("数据解析异常");
            } else if (result.isResponseError()) {
                onError(result.getMessage());
            } else {
                onVideo(result.getResponseBody());
            }
        }

        /**
         * Called only for a non-null result that is not an error.
         */
        protected abstract void onVideo(Video video);
    }

    /**
     * 只等一次准备结果(或该视频的错误), 之后自行移除
     */
    private class PrepareListener implements AliyunDownloadInfoListener {

        /**
         * Lets onError tell this video's failures from other videos' failures.
         */
        private final String mVideoId;

        PrepareListener(String videoId) {
            mVideoId = videoId;
        }

        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            // No vid check here: the first onPrepared this listener receives is taken as its
            // answer, and it removes itself, so one query reaches the view once.
            VideoDownloadHelper.getInstance().removeDownloadListener(this);
            mView.queryVideoChoice(infos);
        }

        @Override
        public void onError(AliyunDownloadMediaInfo info, int code, String msg) {
            // TextUtils.equals is null-safe; failures of other videos leave the listener waiting.
            if (TextUtils.equals(info.getVid(), mVideoId)) {
                VideoDownloadHelper.getInstance().removeDownloadListener(this);
                ToastUtils.showShortToast(UIUtil.getContext(), msg);
            }
        }

        /**
         * The remaining callbacks concern running downloads and are ignored here.
         */
        @Override
        public void onStart(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
        }
    }
}
