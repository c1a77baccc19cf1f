/*
 * Opens from a Bundle made by getBundle. getBundleExtras turns its JSON list into
 * AliyunDownloadMediaInfo objects, and initViewsAndEvents hands them to the adapter, so it needs
 * getBundleExtras to have run first. Row buttons drive the shared VideoDownloadHelper: start, stop
 * and remove pass the row's info on, and remove also drops the row. Play opens OldVideoActivity
 * with a ParamsModel holding only the vid and title.
 */
package com.solrolor.video.ui.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.framework.base.BaseAppCompatActivity;
import com.framework.util.JsonUtils;
import com.solrolor.video.R;
import com.solrolor.video.helper.VideoDownloadHelper;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.ui.home.adapter.VideoDownloadAdapter;

import java.util.List;

/**
 * Description: DES：视频下载列表（开始、暂停、删除、播放）
 */
public class VideoDownloadActivity extends BaseAppCompatActivity {

    @BindView(R.id.rv_downloads)
    RecyclerView mRvDownloads;

    private List<AliyunDownloadMediaInfo> mDownloadMediaInfos;
    private VideoDownloadAdapter mAdapter;

    /**
     * @param json 可下载视频列表, AliyunDownloadMediaInfo.getJsonFromInfos的结果
     */
    public static Bundle getBundle(String json) {
        Bundle bundle = new Bundle();
        // The key must match the one getBundleExtras reads.
        bundle.putString("download_data", json);
        return bundle;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video_download;
    }

    @Override
    protected View getLoadingTargetView() {
        // No loading target view is given to the base activity.
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mDownloadMediaInfos = AliyunDownloadMediaInfo.getInfosFromJson(extras.getString("download_data"));
    }

    @Override
    protected void initViewsAndEvents() {
        VideoDownloadHelper downloadHelper = VideoDownloadHelper.getInstance();
        mRvDownloads.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same helper the buttons use.
        mAdapter = new VideoDownloadAdapter(downloadHelper);
        mRvDownloads.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The clicked row's info, looked up by its adapter position.
            AliyunDownloadMediaInfo info = mAdapter.getData().get(position);
            switch (view.getId()) {
                case R.id.start:
                    downloadHelper.startDownload(info);
                    break;
                case R.id.stop:
                    downloadHelper.stopDownload(info);
                    break;
                case R.id.remove:
                    downloadHelper.removeDownload(info);
                    // Taken out of the list after the manager removes it; notifyItemRemoved then
                    // animates just that row away and shifts the later positions.
                    mAdapter.getData().remove(position);
                    mAdapter.notifyItemRemoved(position);
                    break;
                case R.id.play:
                    // 视频页面按vid查到已下载的文件后播放本地文件
                    ParamsModel params = new ParamsModel();
                    params.vid = info.getVid();
                    params.title = info.getTitle();
                    readyGo(OldVideoActivity.class, OldVideoActivity.getBundle(JsonUtils.toJson(params)));
                    break;
            }
        });
        mAdapter.setNewData(mDownloadMediaInfos);
    }
}
