/*
 * Prepares playback of a local media source by running a LocalMediaRequest and keeping the
 * LocalMediaInfo it returns. That info is then exposed as an AliyunMediaInfo and as a
 * QualitySelector that holds one PlayInfo. Both getters work before or after a failed prepare, but
 * until a success they return objects carrying only defaults. The quality is fixed, and
 * isForceQuality always reports true, so the flow offers exactly one rendition.
 */
package com.aliyun.vodplayer.localmedia;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.playback.PlaySources;
import com.aliyun.vodplayer.playback.QualitySelector;
import com.aliyun.vodplayer.play.flow.BasePlayFlow;
import com.aliyun.vodplayer.play.flow.BaseRequest;
import com.aliyun.vodplayer.playback.flow.localmedia.info.LocalMediaInfo;
import com.aliyun.vodplayer.localmedia.meta.LocalMediaRequest;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;
import com.aliyun.vodplayer.report.PlayCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地播放流程
 */
public class LocalSourceFlow extends BasePlayFlow {

	/**
	 * Set only by the request's success callback. It stays null before that or after an error, and
	 * both getters check for null.
	 */
	private LocalMediaInfo mediaInfo;
	private AliyunLocalSource localSource;

	public LocalSourceFlow(PlaySources sources) {
		super();
		// isAuthReady reports false when the sources carried no local source.
		localSource = sources.getLocalSource();
	}

	/**
	 * 本地视频设置的清晰度标识
	 */
	@Override
	public boolean isForceQuality() {
		return true;
	}

	@Override
	public void prepare() {
		// Both callbacks record to the play cache before notifying, and a null inherited listener
		// means the outcome is only stored.
		LocalMediaRequest request = new LocalMediaRequest(localSource,
				new BaseRequest.Callback<LocalMediaInfo>() {
					@Override
					public void onError(int code, String msg) {
						PlayCacheUtil.record("");
						if (listener != null) {
							listener.onError(code, msg);
						}
					}

					@Override
					public void onSuccess(LocalMediaInfo info) {
						PlayCacheUtil.record("");
						mediaInfo = info;
						if (listener != null) {
							listener.onSuccess();
						}
					}
				});
		// The request takes this flow's threading choice before it starts.
		request.setRunInThread(isRunInThread());
		request.execute();
	}

	@Override
	public String getQuality() {
		/**
		 * 原画清晰度标识:OD
		 */
		return "OD";
	}

	@Override
	public AliyunMediaInfo getMediaInfo() {
		AliyunMediaInfo info = new AliyunMediaInfo();
		// The single quality added uses getQuality, so the media info lists the same one entry the
		// play info describes.
		info.addQuality(getQuality(), 0L);
		info.setStatus("已完成");
		if (mediaInfo != null) {
			info.setDuration(mediaInfo.duration);
			info.setPostUrl(mediaInfo.coverPath);
			info.setTitle(mediaInfo.title);
		}
		return info;
	}

	@Override
	public QualitySelector getPlayInfo() {
		// Without a successful prepare, the PlayInfo keeps its defaults, yet the list still gets
		// exactly one entry.
		PlayInfo info = new PlayInfo();
		if (mediaInfo != null) {
			info.setActivityName(mediaInfo.activityName);
			info.setFormat(mediaInfo.format);
			info.setDuration(mediaInfo.duration);
			info.setUrl(mediaInfo.url);
			info.setWidth(mediaInfo.width);
			info.setHeight(mediaInfo.height);
		}
		List<PlayInfo> infos = new ArrayList<PlayInfo>();
		infos.add(info);
		PlayInfoList playInfos = new PlayInfoList(infos);
		return new QualitySelector(playInfos, "");
	}

	@Override
	protected boolean isAuthReady() {
		return localSource != null ? true : false;
	}

}
