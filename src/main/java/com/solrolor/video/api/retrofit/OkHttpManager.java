/*
 * Builds the OkHttp clients that Retrofit uses, once: a holder class creates the single instance
 * on the first getInstance call, and its constructor fills the two static client fields from one
 * configured builder. Every request gets fixed headers from BasicParamsInterceptor, 15-second
 * connect and 30-second read and write timeouts, no retry on connection failure, and followed
 * redirects.
 */
package com.solrolor.video.api.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Description: http配置（连接超时，请求头）
 */

public class OkHttpManager {

    /**
     * 超时时间
     */
    private static final int TIME_OUT = 15;

    /**
     * Read and write timeout in seconds.
     */
    private static final int READ_TIME_OUT = 30;

    /**
     * 缓存的大小 50M
     */
    private static final long SIZE_OF_CACHE = 50 * 1024L * 1024L;

    private static OkHttpClient okHttpClient;

    private static OkHttpClient downloadOkHttpClient;

    /**
     * 获取OkhttpManager实例
     *
     * @return
     */
    public static OkHttpManager getInstance() {
        return OkHttpManagerHolder.instance;
    }

    private OkHttpManager() {
        BasicParamsInterceptor mBasicParamsInterceptor = new BasicParamsInterceptor.Builder()
                .addHeaderParam("AppVersion", "")
                .addHeaderParam("OsVersion", "")
                .addHeaderParam("Content-Type", "application/json")
                .addHeaderParam("DeviceID", "")
                .addHeaderParam("Mac", "")
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.addInterceptor(mBasicParamsInterceptor);

        // Each build call returns a separate client with the same settings, so the download and
        // default clients share configuration but are different objects.
        downloadOkHttpClient = builder.build();
        okHttpClient = builder.build();
    }

    /**
     * 获取okhttpClient
     *
     * @return
     */
    public OkHttpClient getDefaultClient() {
        return okHttpClient;
    }

    public OkHttpClient getDownloadClient() {
        return downloadOkHttpClient;
    }

    private static class OkHttpManagerHolder {
        static OkHttpManager instance = new OkHttpManager();
    }

}
