/*
 * Fetches play info for one video. The constructor copies the id, keys and play key from the data
 * source. execute runs fetchPlayInfo on the shared executor, on a new thread, or on the caller's
 * thread. fetchPlayInfo signs and sends the GET, classifies the reply and wraps the outcome in a
 * Message. postResult either posts that message to a handler on the main looper or dispatches it
 * at once, and dispatchMessage forwards it through internalCallback to the caller's Callback.
 */
package com.aliyun.vodplayer.playinfo.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.playback.VodPlayerImpl;
import com.aliyun.vodplayer.playinfo.model.PlayInfoResponse;
import com.aliyun.vodplayer.sign.CommonParams;
import com.aliyun.vodplayer.sign.UrlSigner;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VOD getVideoPlayInfo 接口请求类
 */
public class PlayInfoRequest {

    private static final String TAG = PlayInfoRequest.class.getSimpleName();

    public interface Callback {
        /**
         * 播放信息请求失败回调
         */
        void onError(int errorCode, String errorMsg);

        /**
         * 播放信息请求成功回调
         */
        void onSuccess(PlayInfoResponse videoPlayInfo);
    }

    private boolean runInThread = true;

    /**
     * Forwards to callback, and drops results when no callback was given.
     */
    private Callback internalCallback = new Callback() {
        @Override
        public void onError(int errorCode, String errorMsg) {
            if (callback != null) {
                callback.onError(errorCode, errorMsg);
            }
        }

        @Override
        public void onSuccess(PlayInfoResponse videoPlayInfo) {
            if (callback != null) {
                callback.onSuccess(videoPlayInfo);
            }
        }
    };

    private Callback callback = null;

    /**
     * Empty strings remain when the data source is null.
     */
    private String videoId = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String playKey = "";

    /**
     * Stores the listener, then copies the data source's values once, so later changes to the data
     * source do not affect this request.
     */
    public PlayInfoRequest(AliyunDataSource aliyunDataSource, Callback listener) {
        callback = listener;
        if (aliyunDataSource != null) {
            videoId = aliyunDataSource.getVideoId();
            accessKeyId = aliyunDataSource.getAccessKeyId();
            accessKeySecret = aliyunDataSource.getAccessKeySecret();
            playKey = aliyunDataSource.getPlayKey();
        }
    }

    // msg.what: 1 表示成功, 0 表示失败
    private void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            internalCallback.onSuccess((PlayInfoResponse) msg.obj);
        } else if (msg.what == 0) {
            internalCallback.onError(msg.arg1, (String) msg.obj);
        }
    }


    /**
     * Bound to the main looper, so posted results are delivered on the UI thread whichever thread
     * fetched them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PlayInfoRequest.this.dispatchMessage(msg);
        }
    };

    private void fetchPlayInfo() {

        CommonParams commonParams = new CommonParams(accessKeyId, accessKeySecret);
        PlayInfoParams playInfoParams = new PlayInfoParams(videoId, playKey);

        UrlSigner urlSigner = new UrlSigner(accessKeyId, accessKeySecret);
        //设定请求url
        Map<String, String> commons = commonParams.getParams();
        // Added to the common parameters before signUrl receives them.
        commons.put("Version", "2017-03-21");
        String vodUrl = "https://vod.cn-shanghai.aliyuncs.com/";
        vodUrl = urlSigner.signUrl(vodUrl, "GET", commons, playInfoParams.buildParams());
        VcPlayerLog.d(TAG, "vod.cn-shanghai url = " + vodUrl);

        String responseStr = null;
        try {
            responseStr = HttpClientUtil.doHttpGet(vodUrl);
            // 响应中含有密钥，只记录长度
            VcPlayerLog.d(TAG, "vod.cn-shanghai response length = " + (responseStr == null ? 0 : responseStr.length()));
            // A null or empty body is reported as a data error, using that error code's own
            // description as the message.
            if (TextUtils.isEmpty(responseStr)) {
                Message msg = newMessage();
                msg.what = 0;
                msg.arg1 = AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode();
                msg.obj = AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription();
                postResult(msg);
            } else {

                JSONObject jsonObject = new JSONObject(responseStr);
                // A body carrying both StatusCode and ResponseStr is treated as a server error
                // reply, and ResponseStr becomes the message.
                if (jsonObject.has("StatusCode") && jsonObject.has("ResponseStr")) {
                    Message msg = newMessage();
                    msg.what = 0;
                    msg.arg1 = AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode();
                    msg.obj = JsonUtil.getString(jsonObject, "ResponseStr");
                    postResult(msg);
                } else {
                    PlayInfoResponse videoPlayInfo = PlayInfoResponse.parse(jsonObject);
                    Message msg = newMessage();
                    msg.what = 1;
                    msg.obj = videoPlayInfo;
                    postResult(msg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = newMessage();
            msg.what = 0;
            msg.arg1 = AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode();
            msg.obj = vodUrl + "request failed, response :" + responseStr;
            postResult(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = newMessage();
            msg.what = 0;
            msg.arg1 = AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode();
            msg.obj = vodUrl + " request failed , error :" + e.getLocalizedMessage();
            postResult(msg);
        }
    }

    /**
     * In threaded mode, the handler moves delivery to the main thread. Otherwise the callback runs
     * on the current thread before fetchPlayInfo returns.
     */
    private void postResult(Message msg) {
        if (runInThread) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    /**
     * Threaded mode obtains the message from the handler. The direct path never queues it, so a
     * plain Message is enough.
     */
    private Message newMessage() {
        return runInThread ? handler.obtainMessage() : new Message();
    }

    public void execute() {
        if (runInThread) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    fetchPlayInfo();
                }
            };

            // 使用全局的线程池来执行
            ExecutorService executor = VodPlayerImpl.getThreadExecutor();
            // When no shared executor is available, a fresh thread is started for this one
            // request.
            if (executor == null) {
                new Thread(runnable).start();
            } else {
                executor.execute(runnable);
            }
        } else {
            fetchPlayInfo();
        }

    }

    /**
     * Read both when starting and when posting each result, so it must be set before execute.
     */
    public void setRunInThread(boolean runInThread) {
        this.runInThread = runInThread;
    }

}
