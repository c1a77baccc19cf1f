/*
 * Sends GET and POST requests through Retrofit APIs that return raw response strings. For posts,
 * it parses each string into an IResponseResult of the caller's Type and reports the outcome on
 * the main thread through BaseResponseCallBack. httpPost runs in a fixed order: onStart, then a
 * network check that ends the call with onFailed when offline, then building the API for the base
 * URL, then handleResponse, which subscribes and routes the reply to onSuccessful, onFailed or
 * onNetError. Overloads without a base URL use ApiConfig.BASE_URL.
 */
package com.solrolor.video.api.retrofit;

import android.support.annotation.NonNull;

import com.framework.util.JsonUtils;
import com.framework.util.NetworkUtils;
import com.solrolor.video.VideoApplication;
import com.solrolor.video.api.ApiConfig;
import com.solrolor.video.api.RequestParamsUtils;
import com.solrolor.video.api.callback.BaseResponseCallBack;
import com.solrolor.video.api.callback.IResponseResult;

import java.lang.reflect.Type;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetrofitHttpHandler {

    private RetrofitServiceManager retrofitManager;

    private RetrofitHttpHandler() {
        retrofitManager = RetrofitServiceManager.getInstance();
    }

    /**
     * Returns a new handler on every call; all of them share the single RetrofitServiceManager.
     */
    public static RetrofitHttpHandler getInstance() {
        return new RetrofitHttpHandler();
    }


    /**
     * Builds the full URL with RequestParamsUtils.appendParams and returns the Observable without
     * subscribing, so the caller chooses threads and handles the raw string; no network check or
     * callback is involved.
     */
    public <T> Observable<String> httpGet(String baseUrl, String url, T params) {
        RequestHttpApi api =
            retrofitManager.createApiOfStringConverter(RequestHttpApi.class, baseUrl);
        String newUrl = RequestParamsUtils.appendParams(url, params);
        return api.httpGet(newUrl);
    }

    /**
     * post请求
     */
    public void httpPost(String baseUrl, String url, Map<String, Object> params, BaseResponseCallBack callBack, @NonNull Type type) {
        // onStart fires before the network check, so an offline call gives onStart followed by
        // onFailed.
        if (callBack != null) {
            callBack.onStart();
        }
        // 检查网络
        if (checkNetAvailable(callBack)) {
            return;
        }
        RequestHttpApi api = retrofitManager.createApiOfStringConverter(RequestHttpApi.class, baseUrl);
        Observable<String> observable = api.httpPost(url, params);
        handleResponse(observable, callBack, type);
    }

    public void httpPost(String url, Map<String, Object> params, BaseResponseCallBack callBack, @NonNull Type type) {
        httpPost(ApiConfig.BASE_URL, url, params, callBack, type);
    }


    /**
     * Same flow as the Map overload; a Map argument selects that overload instead, because it is
     * more specific.
     */
    public <T> void httpPost(String baseUrl, String url, T params, BaseResponseCallBack callBack, @NonNull Type type) {
        if (callBack != null) {
            callBack.onStart();
        }
        // 检查网络
        if (checkNetAvailable(callBack)) {
            return;
        }
        RequestHttpApi api = retrofitManager.createApiOfStringConverter(RequestHttpApi.class, baseUrl);
        Observable<String> observable = api.httpPost(url, params);
        handleResponse(observable, callBack, type);
    }

    public <T> void httpPost(String url, T params, BaseResponseCallBack callBack, @NonNull Type type) {
        httpPost(ApiConfig.BASE_URL, url, params, callBack, type);
    }


    /**
     * 异步post表单请求
     */
    public void httpPostForm(String url, Map mParams, BaseResponseCallBack callBack, @NonNull Type type) {
        httpPostForm(ApiConfig.BASE_URL, url, mParams, callBack, type);
    }

    /**
     * 异步post表单请求
     */
    public void httpPostForm(String baseUrl, String url, Map mParams, BaseResponseCallBack callBack, @NonNull Type type) {
        // 检查网络
        if (checkNetAvailable(callBack)) {
            return;
        }
        // No onStart is sent here; only the network check comes before the form request.
        RequestHttpApi api = retrofitManager.createApiOfStringConverter(RequestHttpApi.class, baseUrl);
        Observable<String> observable = api.httpPostForm(url, mParams);
        handleResponse(observable, callBack, type);
    }

    /**
     * 统一处理请求回包
     *
     * @param observable
     * @param callBack
     */
    private void handleResponse(Observable<String> observable, final BaseResponseCallBack callBack, @NonNull final Type type) {
        // With a null callback or observable nothing subscribes, so the request is not executed
        // and no reply is handled.
        if (callBack != null && observable != null) {
            // Network work runs on the io scheduler, and every callback, including errors mapped
            // by ResultErrorSubscriber, is delivered on the Android main thread.
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultErrorSubscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // 不处理
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        callBack.onNetError(errorMsg);
                    }

                    @Override
                    public void onNext(String data) {
                        // type must describe an IResponseResult implementation, such as
                        // ResponseResult of a body class; a null result covers malformed, empty or
                        // null JSON alike.
                        IResponseResult result = JsonUtils.fromJson(data,type);
                        if (result == null) {
                            callBack.onFailed("数据解析异常");
                        } else if (result.isResponseError()) {
                            callBack.onFailed(result.getMessage());
                        } else {
                            callBack.onSuccessful(result);
                        }
                    }
                });
        }
    }

    /**
     * 检查网络
     *
     * @param callBack
     * @return true为无网络，false为有网络
     */
    private boolean checkNetAvailable(BaseResponseCallBack callBack) {
        // When offline it also reports onFailed, so callers only need to return; VideoApplication
        // must already be created, since getInstance throws otherwise.
        boolean netAvailable = NetworkUtils.isAvailable(VideoApplication.getInstance());
        if (!netAvailable && callBack != null) {
            callBack.onFailed("请检查网络是否可用");
        }
        return !netAvailable;
    }
}
