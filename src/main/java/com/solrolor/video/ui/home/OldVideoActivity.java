/*
 * Plays one video and shows its lesson and comment lists, using a stored local copy when one
 * exists and otherwise fetching the video online. The params arrive as a JSON string under
 * "webview_data" and are parsed into mParams in getBundleExtras. If VideoDownloadHelper returns a
 * local URL for the vid, the player gets a local source and the lists are filled at once.
 * Otherwise OldVideoPresenter.loadData fetches the video and reports back through onSuccessful or
 * onFailed. The download button asks the presenter for download choices, which return through
 * queryVideoChoice and open VideoDownloadActivity; the player view follows the activity lifecycle
 * and is resized on rotation.
 */
package com.solrolor.video.ui.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.framework.base.BaseAppCompatActivity;
import com.framework.util.CommonUtils;
import com.framework.util.JsonUtils;
import com.solrolor.video.R;
import com.solrolor.video.VideoApplication;
import com.solrolor.video.api.callback.CallBack;
import com.solrolor.video.helper.VideoDownloadHelper;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.model.Video;
import com.solrolor.video.presenter.OldVideoPresenter;
import com.solrolor.video.presenter.contract.VideoContract;
import com.solrolor.video.ui.home.adapter.CommentAdapter;
import com.solrolor.video.ui.home.adapter.LessonAdapter;
import com.solrolor.video.utils.FullyLinearLayoutManager;
import com.solrolor.video.utils.ToastUtils;

import java.util.List;

public class OldVideoActivity extends BaseAppCompatActivity implements CallBack<Video>, VideoContract.IView {

    @BindView(R.id.video_view)
    AliyunVodPlayerView mAliyunVodPlayerView;
    @BindView(R.id.tv_keyword)
    TextView mTvKeyword;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_info_title)
    TextView mTvInfoTitle;
    @BindView(R.id.tv_info_name)
    TextView mTvInfoName;
    @BindView(R.id.tv_info_desc)
    TextView mTvInfoDesc;
    @BindView(R.id.tv_info_tip)
    TextView mTvInfoTip;
    @BindView(R.id.tv_num)
    TextView mTvNum;
    @BindView(R.id.tv_lesson_num)
    TextView mTvLessonNum;
    @BindView(R.id.tv_lesson_progress)
    TextView mTvLessonProgress;
    @BindView(R.id.rv_lessons)
    RecyclerView mRvLessons;
    @BindView(R.id.chk_comment_star)
    CheckedTextView mChkCommentStar;
    @BindView(R.id.rv_comments)
    RecyclerView mRvComments;
    @BindView(R.id.activity_skin)
    LinearLayout mActivitySkin;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;

    private LessonAdapter mLessonAdapter;
    private CommentAdapter mCommentAdapter;
    private String mData;
    private ParamsModel mParams;
    private OldVideoPresenter mPresenter;
    /**
     * Set only in initViewsAndEvents when a local URL is found; read by the prepared listener and
     * by the list setup to tell the two playback paths apart.
     */
    private boolean isPlayLocalVideo;

    /**
     * Stores the JSON string under the same "webview_data" key that getBundleExtras reads back.
     */
    public static Bundle getBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("webview_data", data);
        return bundle;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video1;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mData = extras.getString("webview_data");
        // Only a non-empty string is parsed; otherwise mParams stays null and initViewsAndEvents
        // works from the checkIsNull result instead.
        if (!CommonUtils.isEmpty(mData)){
            mParams = JsonUtils.fromJson(mData, ParamsModel.class);
        }
    }

    @Override
    protected void initViewsAndEvents() {
        mPresenter = new OldVideoPresenter(this);
        String vid = CommonUtils.checkIsNull(mParams, new ParamsModel()).vid;
        // The vid read here decides the playback path: a non-empty local URL means a downloaded
        // copy exists.
        String local_video_url = VideoDownloadHelper.getInstance().queryLocalVideoByVid(vid);
        if (!TextUtils.isEmpty(local_video_url)){
            isPlayLocalVideo = true;
            AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            asb.setSource(local_video_url);
            asb.setTitle(CommonUtils.checkIsNull(mParams, new ParamsModel()).title);
            mAliyunVodPlayerView.setLocalSource(asb.build());
        }else {
            // The activity passes itself as the callback, so the fetched video lands in
            // onSuccessful and a failure in onFailed.
            mPresenter.loadData(vid, this);
        }
        // 准备完成监听
        mAliyunVodPlayerView.setOnPreparedListener(() -> {
            if (isPlayLocalVideo) {
                ToastUtils.showShortToast(VideoApplication.getInstance(), "本地视频准备成功");
            } else {
                ToastUtils.showShortToast(VideoApplication.getInstance(), "在线视频准备成功");
            }
        });
        // 打开SDK日志
        mAliyunVodPlayerView.enableNativeLog();

        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        // Nested scrolling is turned off for both lists so that scrolling is left to the enclosing
        // NestedScrollView.
        mRvLessons.setNestedScrollingEnabled(false);
        mRvLessons.setLayoutManager(linearLayoutManager);
        mLessonAdapter = new LessonAdapter();
        mRvLessons.setAdapter(mLessonAdapter);

        FullyLinearLayoutManager linearLayoutManager1 = new FullyLinearLayoutManager(this);
        mRvComments.setNestedScrollingEnabled(false);
        mRvComments.setLayoutManager(linearLayoutManager1);
        mCommentAdapter = new CommentAdapter();
        mRvComments.setAdapter(mCommentAdapter);

        // On the local path loadData is never called, so onSuccessful will not run and the lists
        // must be filled here instead.
        if (isPlayLocalVideo) {
            mLessonAdapter.setNewData(mPresenter.getLessons());
            mCommentAdapter.setNewData(mPresenter.getComment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks guard the player calls in the lifecycle methods against a player field
        // that is not bound.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before super.onDestroy, while the view is still bound to the
        // activity.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.destroy();
        }
        super.onDestroy();
    }

    @OnClick(R.id.tv_download)
    public void onViewClick() {
        // Reads the id from the player's current media info, so this works for either playback
        // path once media has been set.
        String videoId = mAliyunVodPlayerView.getMediaInfo().getVideoId();
        // Without an id there is nothing to query, so the user sees a toast and no request is
        // made.
        if (TextUtils.isEmpty(videoId)) {
            ToastUtils.showShortToast(this, "VideoId不存在");
            return;
        }
        // 查询可下载的视频
        mPresenter.queryDownloadVideoChoice(videoId);
    }

    /**
     * 屏幕方向改变时调整播放器布局
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAliyunVodPlayerView != null) {
            // Reads the orientation from the resources' current configuration rather than from
            // newConfig; only portrait and landscape are handled, and any other value leaves the
            // layout unchanged.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //取消全屏显示
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //显示底部HOME栏
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                ViewGroup.LayoutParams aliVcVideoViewLayoutParams = mAliyunVodPlayerView.getLayoutParams();
                // Height follows a 16:9 ratio of the screen width: for a width of 1080 it is 1080
                // * 9 / 16 = 607.5, cast down to 607.
                aliVcVideoViewLayoutParams.height = (int) (ScreenUtils.getWight(this) * 9.0f / 16);
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Small);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //设置全屏显示
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //隐藏下边HOME栏
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                ViewGroup.LayoutParams aliVcVideoViewLayoutParams = mAliyunVodPlayerView.getLayoutParams();
                // In landscape both dimensions match the parent, so the player fills the whole
                // screen while the window is fullscreen.
                aliVcVideoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Full);
            }
        }
    }

    /***************************************************************
     * VIEW || CALL BACK
     ****************************************************************/

    /**
     * 获取视频详情成功，设置播放信息
     */
    @Override
    public void onSuccessful(Video video) {
        // The cover is set before the auth info so it can show while the online stream is still
        // preparing.
        mAliyunVodPlayerView.setCoverUri(video.VideoMeta.CoverURL);
        AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        aliyunPlayAuthBuilder.setVid(video.VideoMeta.VideoId);
        aliyunPlayAuthBuilder.setPlayAuth(video.PlayAuth);
        // The quality string is passed to the builder unchanged together with the vid and play
        // auth from the fetched video.
        aliyunPlayAuthBuilder.setQuality("OD");
        mAliyunVodPlayerView.setAuthInfo(aliyunPlayAuthBuilder.build());
        // The lists are filled only after a successful fetch on the online path, mirroring the
        // fill done at once for local playback.
        mLessonAdapter.setNewData(mPresenter.getLessons());
        mCommentAdapter.setNewData(mPresenter.getComment());
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShortToast(this, errorMsg);
    }

    @Override
    public void queryVideoChoice(List<AliyunDownloadMediaInfo> downloadMediaInfos) {
        // 跳转到视频下载
        if (downloadMediaInfos == null || downloadMediaInfos.isEmpty()) {
            return;
        }
        ToastUtils.showShortToast(this, "视频选择个数:" + downloadMediaInfos.size());

        // The chosen media infos are turned into one JSON string and handed to
        // VideoDownloadActivity through its own getBundle.
        readyGo(VideoDownloadActivity.class, VideoDownloadActivity.getBundle(AliyunDownloadMediaInfo.getJsonFromInfos(downloadMediaInfos)));

    }
}
