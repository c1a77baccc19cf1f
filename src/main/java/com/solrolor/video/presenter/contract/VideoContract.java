/*
 * Declares one view callback that receives the list of download media options found for a video.
 */
package com.solrolor.video.presenter.contract;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import java.util.List;

public interface VideoContract {

    interface IView {

        void queryVideoChoice(List<AliyunDownloadMediaInfo> downloadMediaInfos);
    }

}
