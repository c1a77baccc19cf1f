package com.solrolor.video.api.callback;

/**
 * RetrofitHttpHandler sends isResponseError results to onFailed with getMessage, and all others to
 * onSuccessful.
 */
public interface IResponseResult<T> {

    String getCode();

    /**
     * 服务器返回的提示信息
     * @return 错误提示信息
     */
    String getMessage();

    /**
     * 如果请求成功，返回响应的body数据
     * @return 响应的body数据
     */
    T getResponseBody();

    /**
     * 判断服务器是否返回了错误码
     * @return 是否为错误响应
     */
    boolean isResponseError();

    /**
     * 数量
     * @return
     */
    int getCount();
}
