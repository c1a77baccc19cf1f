/*
 * Response envelope filled by Gson, holding a code, a message, a count and a typed detail body,
 * exposed through IResponseResult.
 */
package com.solrolor.video.api.callback;

import android.text.TextUtils;

/**
 * Description: 响应对象结果
 */

public class ResponseResult<T> implements IResponseResult<T> {

    public String code;

    public String message;

    public int count;

    /**
     * Filled from the JSON field named detail and returned as the response body.
     */
    public T detail;

    @Override
    public String toString() {
        return "ResponseResult{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", count='" + count + '\'' +
                ", detail=" + detail +
                '}';
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public T getResponseBody() {
        return detail;
    }

    /**
     * Only the three listed codes mark an error; a null code or any other string, for example
     * "SUCCESS", counts as success, and TextUtils.equals accepts null.
     */
    @Override
    public boolean isResponseError() {
        return
            TextUtils.equals(getCode(),"RUN_ERROR")
                ||TextUtils.equals(getCode(),"BIZ_ERROR")
                ||TextUtils.equals(getCode(),"CHECK_ERROR");

    }

    @Override
    public int getCount() {
        return count;
    }
}
