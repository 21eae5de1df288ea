/*
 * Retrofit converter factory with two different roles. Every response type is read by a Gson
 * TypeAdapter from one shared Gson instance, while only JSONObject parameters get a request
 * converter, which sends their toString text with a JSON media type.
 */
package com.CytaVio.remote.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 数据转换：请求体 JSONObject 以 JSON 文本发送；返回数据（已由 LInterceptorUtil 解密）用 Gson 解析。
 */
public class DecodeConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;

    public static DecodeConverterFactory create() {
        // Default Gson settings; the JSON key names come from the @SerializedName annotations on
        // the beans.
        return new DecodeConverterFactory(new Gson());
    }

    private DecodeConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returns a converter for any type, so factories registered after this one never see
        // response bodies.
        return new DecodeResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null makes Retrofit ask the next factory. The identity check accepts exactly
        // JSONObject, so subclasses are declined.
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<JSONObject, RequestBody>() {
            @Override
            public RequestBody convert(JSONObject value) throws IOException {
                // Serialises the whole object in memory; the UTF-8 charset in MEDIA_TYPE decides
                // the bytes written.
                return RequestBody.create(MEDIA_TYPE, value.toString());
            }
        };
    }
}
