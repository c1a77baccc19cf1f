/*
 * Fetches play authorization info for a media ID from the regional MTS endpoint. requestPlayInfo
 * merges the common credential parameters with PlayInfoParams, signs a GET URL, downloads the body
 * and parses it into a PlayAuthInfo. Every outcome travels as a Message: what 1 carries a
 * PlayAuthInfo in obj, and what 0 carries an error code in arg1 and text in obj. When runInThread
 * is set, the work runs on the player's executor or a new thread, and results are posted to a
 * main-looper Handler. Otherwise everything, callbacks included, runs on the caller's thread.
 */
package com.aliyun.vodplayer.playback.flow.medialist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.playback.VodPlayerImpl;
import com.aliyun.vodplayer.playinfo.PlayAuthInfo;
import com.aliyun.vodplayer.sign.CommonParams;
import com.aliyun.vodplayer.sign.UrlSigner;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaListRequest {

	private static final String TAG = MediaListRequest.class.getSimpleName();

	private String region;
	private String mediaId;
	private String authInfo;
	private String securityToken;
	private String playDomain;
	private String encryptRand;
	private String accessKeyId;
	private String accessKeySecret;

	/**
	 * Defaults to true. execute reads it to pick the thread, and obtainMessage and sendResult read
	 * it again to pick the delivery path.
	 */
	private boolean runInThread = true;

	public interface MediaListCallback {
		/**
		 * 加载视频信息失败
		 */
		void onError(int code, String msg);

		/**
		 * 加载视频信息成功
		 */
		void onSuccess(PlayAuthInfo playAuthInfo);
	}

	// 回调转发
	private MediaListCallback callbackForwarder = new MediaListCallback() {

		@Override
		public void onError(int code, String msg) {
			if (listener != null) {
				listener.onError(code, msg);
			}

		}

		@Override
		public void onSuccess(PlayAuthInfo playAuthInfo) {
			if (listener != null) {
				listener.onSuccess(playAuthInfo);
			}

		}

	};

	/**
	 * May be null; the forwarder then drops results silently.
	 */
	private MediaListCallback listener = null;

	/**
	 * Bound to the main looper, so in threaded mode the listener is called on the main thread even
	 * though the HTTP call ran on a worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MediaListRequest.this.dispatchMessage(msg);
		}
	};

	private void dispatchMessage(Message msg) {
		// Only what 1 and what 0 are dispatched; any other code is ignored.
		if (msg.what == 1) {
			callbackForwarder.onSuccess((PlayAuthInfo) msg.obj);
		} else if (msg.what == 0) {
			callbackForwarder.onError(msg.arg1, (String) msg.obj);

		}
	}

	public MediaListRequest(String region, String mediaId, String authInfo, String accessKeyId,
			String accessKeySecret, String securityToken, String playDomain, String encryptRand,MediaListCallback listener) {
		super();
		this.listener = listener;
		this.region = region;
		this.mediaId = mediaId;
		this.authInfo = authInfo;
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		this.playDomain = playDomain;
		this.encryptRand = encryptRand;
	}

	private void requestPlayInfo() {
		CommonParams common = new CommonParams(accessKeyId, accessKeySecret);
		PlayInfoParams playInfoParams = new PlayInfoParams(mediaId,
				authInfo, securityToken, playDomain,encryptRand);
		String endPoint = "https://mts." + region + ".aliyuncs.com/";

		UrlSigner urlSigner = new UrlSigner(accessKeyId, accessKeySecret);
		// The signature covers the common and PlayInfo parameters together, so both maps must be
		// final before signing.
		String url = urlSigner.signUrl(endPoint, "GET",
				common.getParams(), playInfoParams.toParams());

		// 签名后的地址带有令牌，日志只记录接入点
		VcPlayerLog.d(TAG, "mts url = " + endPoint);

		String respStr = null;
		try {
			respStr = HttpClientUtil.doHttpGet(url);
			VcPlayerLog.d(TAG, "mts response : " + respStr);

			// An empty or null body is reported as a data error rather than passed to the JSON
			// parser.
			if (TextUtils.isEmpty(respStr)) {
				Message msg = obtainMessage();
				msg.what = 0;
				msg.arg1 = AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode();
				msg.obj = AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription();
				sendResult(msg);
				return;
			}

			JSONObject respObject = new JSONObject(respStr);
			// A body holding both StatusCode and ResponseStr counts as a service error, and
			// ResponseStr becomes the message.
			if (respObject.has("StatusCode")
					&& respObject.has("ResponseStr")) {
				Message msg = obtainMessage();
				msg.what = 0;
				msg.arg1 = AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode();
				msg.obj = JsonUtil.getString(respObject,
						"ResponseStr");
				sendResult(msg);
				return;
			}

			// Any other body is handed whole to PlayAuthInfo.fromJson.
			PlayAuthInfo playAuthInfo = PlayAuthInfo.fromJson(respObject);
			Message msg = obtainMessage();
			msg.what = 1;
			msg.obj = playAuthInfo;
			sendResult(msg);

		} catch (JSONException e) {
			e.printStackTrace();

			// A body that is not valid JSON is reported as a data error whose text includes the
			// request URL and the raw response.
			Message msg = obtainMessage();
			msg.what = 0;
			msg.arg1 = AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode();
			msg.obj = url + "request failed, response :" + respStr;
			sendResult(msg);

		} catch (Exception e) {
			e.printStackTrace();

			// Every other exception, network failures among them, is reported with the no-network
			// code.
			Message msg = obtainMessage();
			msg.what = 0;
			msg.arg1 = AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode();
			msg.obj = url + " request failed , error :"
					+ e.getLocalizedMessage();
			sendResult(msg);
		}
	}

	/**
	 * Must agree with obtainMessage. Both read runInThread when the result is sent, not when
	 * execute was called.
	 */
	private void sendResult(Message msg) {
		if (runInThread) {
			handler.sendMessage(msg);
		} else {
			// In direct mode the listener runs synchronously on whatever thread produced the
			// result.
			dispatchMessage(msg);
		}
	}

	private Message obtainMessage() {
		if (runInThread) {
			// A message from the handler is already targeted at it, which sendMessage uses in
			// threaded mode.
			return handler.obtainMessage();
		}
		return new Message();
	}

	public void execute() {
		if (runInThread) {
			Runnable run = new Runnable() {

				@Override
				public void run() {
					requestPlayInfo();
				}
			};
			ExecutorService service = VodPlayerImpl.getThreadExecutor();
			// With no shared executor available, the request gets a new thread of its own.
			if (null == service) {
				new Thread(run).start();
			} else {
				service.execute(run);
			}
		} else {
			// Inline mode blocks on the HTTP call, and the callback fires before execute returns.
			requestPlayInfo();
		}
	}

	/**
	 * Set this before execute. The flag is read again when the result is sent.
	 */
	public void setRunInThread(boolean runInThread) {
		this.runInThread = runInThread;
	}

}
