/*
 * Builds a LocalMediaInfo from an AliyunLocalSource path and reports it through the BaseRequest
 * callback. When the path names an existing file, MediaMetadataRetriever supplies duration, width,
 * height, title and a cover frame. Any other non-empty path is treated as a URL, and only a title
 * is derived from it. Both branches set url to the source and format to "mp4", then notify
 * success; only an empty source path produces the no-input-file error.
 */
package com.aliyun.vodplayer.localmedia.meta;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.play.flow.BaseRequest;
import com.aliyun.vodplayer.playback.flow.localmedia.info.LocalMediaInfo;
import com.aliyun.vodplayer.utils.BitmapUtils;

import java.io.File;

public class LocalMediaRequest extends BaseRequest {

	private LocalMediaInfo mediaInfo;
	private AliyunLocalSource local;

	public LocalMediaRequest(AliyunLocalSource local, Callback callback) {
		super(callback);
		this.local = local;
	}

	@Override
	public void doRequest() {
		// An empty path is the only error case; any non-empty path, whether the file exists or
		// not, ends in notifySuccess.
		if (!TextUtils.isEmpty(local.getSource())) {
			mediaInfo = new LocalMediaInfo();
			File file = new File(local.getSource());
			// For a path that is not an existing file, no metadata is read, so duration, width and
			// height keep LocalMediaInfo's defaults.
			if (file.exists()) {
				readMediaInfo();
			} else {
				mediaInfo.coverPath = local.getCoverPath();
				mediaInfo.title = local.getTitle();
				if (TextUtils.isEmpty(mediaInfo.title)) {
					String url = local.getSource();
					// 需要去掉参数，否则文件名称会带上查询参数
					int queryIndex = url.indexOf('?');
					if (queryIndex < 0) {
						queryIndex = url.length();
					}
					String urlWithoutParams = url.substring(0, queryIndex);
					// 最后一个斜杠之后到结束为标题。
					int lastSlashIndex = urlWithoutParams.lastIndexOf('/');
					// With no slash at all, the title stays as the source gave it.
					if (lastSlashIndex >= 0) {
						mediaInfo.title = urlWithoutParams.substring(
								lastSlashIndex + 1, urlWithoutParams.length());
					}

				}
			}

			mediaInfo.url = local.getSource();
			// The format is fixed whatever container the file really uses.
			mediaInfo.format = "mp4";
			notifySuccess(mediaInfo);
		} else {
			notifyError(AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE.getCode(), AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE.getDescription());
		}

	}

	/**
	 * 获取本地数据信息
	 */
	private void readMediaInfo() {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// A RuntimeException from any step abandons the remaining steps, keeping fields set so
		// far; release still runs.
		try {
			String filePath = local.getSource();
			/**
			 * 获取媒体信息时间,宽高，标题等
			 */
			retriever.setDataSource(filePath);
			// 时长
			String timeData = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing or non-numeric duration (milliseconds per the Android API) falls back to
			// 0, because Integer.valueOf throws on null as well.
			int time = 0;
			try {
				time = Integer.valueOf(timeData);
			} catch (Exception e) {

			}
			mediaInfo.duration = time;

			// 高度
			int height = 0;
			String hstr = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (!TextUtils.isEmpty(hstr)) {
				try {
					height = Integer.valueOf(hstr);
				} catch (Exception e) {

				}
			}
			mediaInfo.height = height;

			// 宽度
			int width = 0;
			String wstr = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			if (!TextUtils.isEmpty(wstr)) {
				try {
					width = Integer.valueOf(wstr);
				} catch (Exception e) {

				}
			}
			mediaInfo.width = width;

			// 标题
			String title = local.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			}
			if (TextUtils.isEmpty(title)) {
				File file = new File(filePath);
				title = file.getName();
			}
			mediaInfo.title = title;

			// 封面图
			String coverPath = local.getCoverPath();
			// Only when no cover was supplied is a frame grabbed and written into the video's
			// folder, named after the title chosen above.
			if (TextUtils.isEmpty(coverPath)) {
				Bitmap bmp = retriever.getFrameAtTime();
				if (bmp != null) { // 获取首帧图片的话,保存到本地
					File file = new File(filePath);
					coverPath = BitmapUtils.bitmap2File(bmp, mediaInfo.title,
							file.getParentFile().getAbsolutePath());

				}
			}
			mediaInfo.coverPath = coverPath;
		} catch (RuntimeException ex) {
		} finally {
			try {
				// Releasing in finally frees the retriever after both success and failure.
				retriever.release();
			} catch (Exception e) {
				// Ignore failures while cleaning up.
			}
		}

	}
}
