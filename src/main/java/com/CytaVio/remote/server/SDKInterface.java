package com.CytaVio.remote.server;

import com.CytaVio.remote.retrofit.bean.BaseData;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * SDK 接口
 */
public interface SDKInterface {

    /**
     * 通用接口：POST JSON（{Gid, Data, Type, Version[, Uid]}），返回 {Code, Msg, Data}
     */
    @POST
    Observable<BaseData<String>> getUsersByRx(@Url String url, @Body JSONObject body);

    /**
     * 下载补丁文件
     */
    @Streaming
    @GET
    Call<ResponseBody> downLoadPatchFile(@Url String fileUrl);

    /**
     * 下载安装包/图片
     */
    @Streaming
    @GET
    Call<ResponseBody> downLoadApkFile(@Url String fileUrl);
}
