/*
 * Single factory for Retrofit service interfaces: every create call builds a fresh Retrofit with
 * the RxJava call adapter, the default OkHttp client from OkHttpManager, and either a Gson or a
 * string converter. Overloads without a URL use ApiConfig.BASE_URL. The single instance comes from
 * a holder class that is initialized on the first getInstance call.
 */
package com.solrolor.video.api.retrofit;

import com.solrolor.video.api.ApiConfig;
import com.solrolor.video.api.convert.StringConverterFactory;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: RetrofitManager单例类，配置Retrofit
 */

public class RetrofitServiceManager {

    /**
     * 获取RetrofitManager实例
     *
     * @return
     */
    public static RetrofitServiceManager getInstance() {
        return RetrofitManagerHolder.instance;
    }

    private RetrofitServiceManager() {
    }

    /**
     * 根据传入的Class获取对应的Retrofit Api.
     *
     * @param clz
     * @param <T>
     * @return
     */
    public <T> T createApi(Class<T> clz, Converter.Factory converterFactory, String baseUrl) {
        // Nothing is cached, so each call repeats this setup; Retrofit.Builder.baseUrl throws
        // IllegalArgumentException for a malformed URL.
        Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(OkHttpManager.getInstance().getDefaultClient());

        return builder.build().create(clz);
    }

    public <T> T createApiOfGSonConverter(Class<T> clz) {
        return createApiOfGSonConverter(clz, ApiConfig.BASE_URL);
    }


    public <T> T createApiOfGSonConverter(Class<T> clz, String url) {
        return createApi(clz, GsonConverterFactory.create(), url);
    }


    /**
     * RetrofitHttpHandler uses this variant and parses the returned strings itself with JsonUtils.
     */
    public <T> T createApiOfStringConverter(Class<T> clz, String url) {
        return createApi(clz, StringConverterFactory.create(), url);
    }


    public <T> T createApiOfStringConverter(Class<T> clz) {
        return createApiOfStringConverter(clz, ApiConfig.BASE_URL);
    }

    private static class RetrofitManagerHolder {
        static RetrofitServiceManager instance = new RetrofitServiceManager();
    }
}
