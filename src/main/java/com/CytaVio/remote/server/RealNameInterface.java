/*
 * Retrofit service for the anti-addiction heartbeat. The caller's map is sent as form fields, and
 * the raw ResponseBody is returned for the caller to parse.
 */
package com.CytaVio.remote.server;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 实名在线时长上报（防沉迷），返回 {status, code, msg}，code==1 时踢下线
 */
public interface RealNameInterface {

    @FormUrlEncoded
    @POST("realname/tick")
    Call<ResponseBody> timerTick(@FieldMap Map<String, String> params);
}
