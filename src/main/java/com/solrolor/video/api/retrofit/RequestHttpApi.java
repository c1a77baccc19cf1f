/*
 * Three Retrofit calls; each takes its full address per call through @Url and returns the response
 * body as a String Observable.
 */
package com.solrolor.video.api.retrofit;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Description: 通用请求接口, 地址由调用方给出, 回包为字符串
 */
public interface RequestHttpApi {

    @GET
    Observable<String> httpGet(@Url String url);

    /**
     * 请求体为params的JSON
     */
    @POST
    Observable<String> httpPost(@Url String url, @Body Object params);

    @FormUrlEncoded
    @POST
    Observable<String> httpPostForm(@Url String url, @FieldMap Map<String, Object> params);
}
