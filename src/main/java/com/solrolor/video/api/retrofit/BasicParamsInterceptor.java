/*
 * Headers are gathered through Builder into one ordered map and written onto each outgoing request
 * before it continues down the OkHttp chain. Builder holds a single interceptor, so build returns
 * that same object each time.
 */
package com.solrolor.video.api.retrofit;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: 给每个请求加上公共请求头
 */
public class BasicParamsInterceptor implements Interceptor {

    /**
     * Insertion-ordered; putting a key again keeps the last value.
     */
    private final Map<String, String> mHeaderParams = new LinkedHashMap<>();

    private BasicParamsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A Request is immutable, so newBuilder copies it to let headers be changed.
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
            // a body that names its own type (e.g. a form post) keeps it
            if ("Content-Type".equalsIgnoreCase(entry.getKey())
                    && request.body() != null && request.body().contentType() != null) {
                continue;
            }
            // header() replaces any header of the same name the request already carries.
            builder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {

        private final BasicParamsInterceptor mInterceptor = new BasicParamsInterceptor();

        public Builder addHeaderParam(String key, String value) {
            mInterceptor.mHeaderParams.put(key, value);
            return this;
        }

        public BasicParamsInterceptor build() {
            return mInterceptor;
        }
    }
}
