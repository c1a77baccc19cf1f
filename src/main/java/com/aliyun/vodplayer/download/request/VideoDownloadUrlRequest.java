/*
 * Asks the VOD service for a video's config, on the player's background executor or on the
 * caller's thread. The call is signed with the given access key pair. The response is reported
 * through the base class callbacks, either as a parsed VideoConfig or as an error code with a
 * message.
 */
package com.aliyun.vodplayer.download.request;

import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.download.model.VideoConfig;
import com.aliyun.vodplayer.play.flow.BaseRequest;
import com.aliyun.vodplayer.sign.CommonParams;
import com.aliyun.vodplayer.sign.UrlSigner;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadUrlRequest extends BaseRequest {
    private static final String TAG = VideoDownloadUrlRequest.class.getSimpleName();

    private String vid = null;
    private String accessKey = null;
    private String accessSecret = null;

    public VideoDownloadUrlRequest(String accessKey, String accessSecret, String vid, Callback listener) {
        super(listener);
        this.vid = vid;

        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
    }

    @Override
    public void doRequest() {
        // Common parameters carry the key pair, and the config parameters carry the vid. The
        // signer merges both sets into one signed GET URL.
        CommonParams baseParams = new CommonParams(accessKey, accessSecret);
        VideoConfigParams configParams = new VideoConfigParams(vid);
        UrlSigner urlSigner = new UrlSigner(accessKey, accessSecret);
        Map<String, String> queryBaseParams = baseParams.getParams();
        // Adds the API version to the shared base parameters before signing, so the signature
        // covers it.
        queryBaseParams.put("Version", "2017-03-21");
        String url = urlSigner.signUrl("https://vod.cn-shanghai.aliyuncs.com/", "GET", queryBaseParams, configParams.getParams());
        VcPlayerLog.d(TAG, "vod.cn-shanghai.aliyuncs.com download url = " + url);
        String responseStr = null;
        try {
            responseStr = HttpClientUtil.doHttpGet(url);
            VcPlayerLog.d(TAG, "vod.cn-shanghai.aliyuncs.com download url response = " + responseStr);
            // An empty or null body is reported as a data error using the code's own description.
            if (TextUtils.isEmpty(responseStr)) {
                notifyError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription());
            } else {
                JSONObject responseJson = new JSONObject(responseStr);
                // A body with both StatusCode and ResponseStr is the service's error shape;
                // ResponseStr becomes the error message.
                if (responseJson.has("StatusCode") && responseJson.has("ResponseStr")) {
                    notifyError(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), JsonUtil.getString(responseJson, "ResponseStr"));
                } else {
                    notifySuccess(VideoConfig.parse(responseJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), url + " request failed , response :" + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(), url + " request failed , error :"
                    + e.getLocalizedMessage());
        }
    }
}
