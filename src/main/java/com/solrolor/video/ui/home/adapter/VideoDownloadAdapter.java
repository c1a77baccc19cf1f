/*
 * Lists download entries with their cover, title, progress and status, and keeps them current from
 * download events. Each bound row view registers a listener with the shared VideoDownloadHelper.
 * Every event finds the matching entry in the adapter's data, copies its save path, progress and
 * status into it, and redraws the whole list. The start, stop, remove and play buttons are only
 * registered as child clicks, so whoever owns the adapter handles them.
 */
package com.solrolor.video.ui.home.adapter;

import android.widget.ImageView;

import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrolor.video.R;
import com.solrolor.video.VideoApplication;
import com.solrolor.video.helper.VideoDownloadHelper;
import com.solrolor.video.utils.ToastUtils;

import java.util.List;

/**
 * Description: DES：视频下载Adapter
 */

public class VideoDownloadAdapter extends BaseQuickAdapter<AliyunDownloadMediaInfo, BaseViewHolder> {

    private VideoDownloadHelper mDownloadHelper;

    public VideoDownloadAdapter(VideoDownloadHelper downloadHelper) {
        super(R.layout.adapter_item_download);
        this.mDownloadHelper = downloadHelper;
    }

    @Override
    protected void convert(BaseViewHolder helper, AliyunDownloadMediaInfo item) {
        // 列表中的"开始","暂停","删除","播放"按钮暴露给外部处理, 具体参照adapter_item_download.xml
        ImageView imageView = helper.getView(R.id.cover);
        Glide.with(mContext).load(item.getCoverUrl()).into(imageView);
        helper.setText(R.id.title, item.getTitle());
        helper.setProgress(R.id.progressbar, item.getProgress());
        helper.setText(R.id.status, item.getStatus().toString());
        helper.addOnClickListener(R.id.start);
        helper.addOnClickListener(R.id.stop);
        helper.addOnClickListener(R.id.remove);
        helper.addOnClickListener(R.id.play);

        // The row view's tag holds the listener added the last time the row was bound. Rebinding a
        // recycled row drops that listener before adding a new one, so each row view keeps at most
        // one. One event therefore runs once per row view that has been bound.
        DownLoadListener downLoadListener = (DownLoadListener) helper.getConvertView().getTag();
        if (downLoadListener != null) {
            mDownloadHelper.removeDownloadListener(downLoadListener);
        }
        downLoadListener = new DownLoadListener();
        mDownloadHelper.addDownloadListener(downLoadListener);
        helper.getConvertView().setTag(downLoadListener);
    }

    /**
     * 列表中的item根据vid+format+quality确定
     */
    private void updateInfo(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        // Items match on vid, quality and format together. The first match is updated in place,
        // and an event for an entry not in the list changes nothing.
        AliyunDownloadMediaInfo tmpInfo = null;
        for (AliyunDownloadMediaInfo mediaInfo : this.getData()) {
            if (mediaInfo.getVid().equals(aliyunDownloadMediaInfo.getVid())
                    && mediaInfo.getQuality().equals(aliyunDownloadMediaInfo.getQuality())
                    && mediaInfo.getFormat().equals(aliyunDownloadMediaInfo.getFormat())) {
                tmpInfo = mediaInfo;
                break;
            }
        }

        if (tmpInfo != null) {
            tmpInfo.setSavePath(aliyunDownloadMediaInfo.getSavePath());
            tmpInfo.setProgress(aliyunDownloadMediaInfo.getProgress());
            tmpInfo.setStatus(aliyunDownloadMediaInfo.getStatus());
        }
    }

    private class DownLoadListener implements AliyunDownloadInfoListener {

        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
        }

        @Override
        public void onStart(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            updateInfo(aliyunDownloadMediaInfo);
            // notifyDataSetChanged redraws every row, not just the changed one, so the new
            // progress and status appear on screen.
            notifyDataSetChanged();
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int percent) {
            updateInfo(aliyunDownloadMediaInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            updateInfo(aliyunDownloadMediaInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            updateInfo(aliyunDownloadMediaInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onError(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int code, String msg) {
            updateInfo(aliyunDownloadMediaInfo);
            notifyDataSetChanged();
            // The download's error message is also shown as a short toast using the application
            // context.
            ToastUtils.showShortToast(VideoApplication.getInstance(), msg);
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
            updateInfo(aliyunDownloadMediaInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int index) {
        }
    }
}
