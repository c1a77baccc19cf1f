/*
 * Supplies Retrofit with a response converter only for String return types and a JSON request
 * converter for any body type; the private constructor leaves create() as the only way in.
 */
package com.solrolor.video.api.convert;

import com.framework.util.JsonUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Description: 响应体按字符串返回, 请求体(@Body)按JSON发送
 */
public class StringConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    private StringConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != String.class) {
            // Null tells Retrofit to ask the next registered factory for non-String types.
            return null;
        }
        // string() reads the whole body and decodes it with the charset from its content type, or
        // UTF-8 if none is given.
        return (Converter<ResponseBody, String>) ResponseBody::string;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Accepts any type, so this factory claims every body parameter that reaches it.
        return (Converter<Object, RequestBody>) value -> RequestBody.create(MEDIA_TYPE_JSON, JsonUtils.toJson(value));
    }
}
