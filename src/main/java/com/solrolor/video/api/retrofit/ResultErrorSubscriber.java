/*
 * Base RxJava subscriber that turns any stream error into one user-facing message passed to the
 * abstract onError(String). It walks the cause chain, classifies the chosen exception by type,
 * logs a short label, then calls the subclass hook once and logs the exception itself. Subclasses
 * supply onNext, onCompleted and the string handler.
 */
package com.solrolor.video.api.retrofit;

import com.google.gson.JsonParseException;
import com.solrolor.video.utils.LogUtil;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class ResultErrorSubscriber<T> extends Subscriber<T> {

    private static final String CONNECT_TO_SERVER_FAILED = "服务器开小差了,稍后请重试!";

    private static final int UNAUTHORIZED = 401;

    private static final int FORBIDDEN = 403;

    private static final int NOT_FOUND = 404;

    private static final int REQUEST_TIMEOUT = 408;

    private static final int INTERNAL_SERVER_ERROR = 500;

    private static final int BAD_GATEWAY = 502;

    private static final int SERVICE_UNAVAILABLE = 503;

    private static final int GATEWAY_TIMEOUT = 504;

    @Override
    public void onError(Throwable e) {
        // A null throwable produces no callback at all.
        if (e == null) {
            return;
        }

        // 沿cause链向下，取最深一层仍带有cause的异常
        Throwable throwable = e;
        // Example: for A caused by B caused by C, where C has no cause, e ends as B; an exception
        // with no cause is classified as itself.
        while (throwable.getCause() != null) {
            e = throwable;
            throwable = throwable.getCause();
        }

        if (e instanceof UnknownHostException) {
            onError(CONNECT_TO_SERVER_FAILED);
        } else if (e instanceof HttpException) {
            HttpException httpE = (HttpException) e;
            LogUtil.e("HTTP错误;httpErrorCode : " + httpE.code());

            // Every status, listed or not, falls through to the same server-unavailable message;
            // only the code logged above differs.
            switch (httpE.code()) {
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                case GATEWAY_TIMEOUT:
                case REQUEST_TIMEOUT:
                case FORBIDDEN:
                case NOT_FOUND:
                case UNAUTHORIZED:
                default:
                    onError(CONNECT_TO_SERVER_FAILED);
                    break;
            }
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                ) {
            LogUtil.e("数据解析错误");
            // Parse failures are the only case with their own message.
            onError("数据解析错误");
        } else if (e instanceof TimeoutException) {
            LogUtil.e("网络超时");
            onError(CONNECT_TO_SERVER_FAILED);
        } else {
            LogUtil.e("未知错误");
            onError(CONNECT_TO_SERVER_FAILED);
        }
        LogUtil.d(e);
    }

    protected abstract void onError(String errorMsg);
}
