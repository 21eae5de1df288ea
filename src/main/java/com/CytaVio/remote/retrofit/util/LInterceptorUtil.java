/*
 * OkHttp interceptor that replaces every response body with normalized JSON. For HTTP 200 it reads
 * the body and strips a BOM. A Code other than 0 or 3 that carries a message becomes an error
 * BaseData. Otherwise the Data field is decoded with LDes3, trying two second arguments in turn,
 * and the plaintext is stored as decodeData. Other HTTP codes call ApiManager refresh and get a
 * fixed failure body, for example "network error500" for a 500.
 */
package com.CytaVio.remote.retrofit.util;

import android.text.TextUtils;

import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.ApiManager;
import com.CytaVio.remote.retrofit.bean.BaseData;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.rsa.LDes3;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:接口拦截处理
 */

public class LInterceptorUtil implements Interceptor{

    private static final MediaType MEDIA_TYPE =
            MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request=chain.request();
        Response response=chain.proceed(request);

        String str="";
        if (response.code()==200) {
            str = coverStreamtoStr(response.body().byteStream());
        }else {
            ApiManager.getInstance().refresh();
            str="{\"Result\": false, \"Msg\": \" network error"+response.code()+"\"}";
        }

        // The original body is closed because the rebuilt response carries a new body in its
        // place.
        if (response.body()!=null) {
            response.body().close();
        }
        ResponseBody responseBody = ResponseBody.create(MEDIA_TYPE, str);
        response = response.newBuilder().body(responseBody).build();
        if(responseBody != null){
            responseBody.close();
        }
        return response;
    }

    /**
     * 流转换成字符串，并做相关字符过滤处理
     */
    private String coverStreamtoStr(InputStream is){

        BaseData baseData;

        String str=TransformUtil.inputStreamToString(is);

        //剔除BOM头
        str=TransformUtil.clearBom(str);


        try {
            JSONObject jsonObject=new JSONObject(str);
            int code=jsonObject.getInt("Code");
            // Codes 0 and 3 go on to decoding. RxHelper later treats 0 as success and 3 as an
            // error after notifying the SDK.
            if (code==0 || code==3){

            }else{
                String msg=jsonObject.getString("Msg");
                if(!TextUtils.isEmpty(msg)){
                    BaseData errorData=new BaseData();
                    errorData.setCode(code);
                    errorData.setMsg(msg);
                    // decodeData is set to {"Msg": msg} so that RxHelper can parse it into BaseDao
                    // and read the message.
                    errorData.setDecodeData(new JSONObject().put("Msg", msg).toString());
                    Gson gson=new Gson();
                    str=gson.toJson(errorData);

                    return str;
                }

            }

        } catch (JSONException e) {

        }

        // This point is reached when the body is not JSON, has no Code, or has an empty Msg. The
        // whole body is then parsed into BaseData.
        Gson gson=new Gson();
        baseData=gson.fromJson(str,BaseData.class);

        String decodeData="";
        try {
            // The first attempt uses SECRETTOKEN plus appKey, and on any exception EncryptToken
            // plus appKey is tried. If both fail, decodeData stays an empty string.
            decodeData= LDes3.decode(baseData.getData().toString(), AppConfig.SECRETTOKEN+AppConfig.appKey);
        } catch (Exception e2) {
            try {
                decodeData= LDes3.decode(baseData.getData().toString(), AppConfig.EncryptToken+AppConfig.appKey);
            } catch (Exception e) {

            }
        }
        LLog.e("解密后 = "+decodeData);

        // The decoded text is written back and BaseData is serialized again, because RxHelper
        // reads this body through getCode and getDecodeData.
        baseData.setDecodeData(decodeData);
        str=gson.toJson(baseData);


        return str;
    }
}
