/*
 * Receives request progress from RetrofitHttpHandler: onStart first, then success, a failure
 * message, or a network-error message.
 */
package com.solrolor.video.api.callback;

public interface BaseResponseCallBack<T> {

    /**
     * 开始
     */
    void onStart();

    /**
     * 响应成功
     */
    void onSuccessful(IResponseResult<T> responseResult);

    /**
     * 失败
     */
    void onFailed(String errMsg);

    /**
     * 网络错误
     */
    void onNetError(String errMsg);

}
