/*
 * Generic reply envelope. Gson fills Code, Msg and the still-encrypted Data, the interceptor later
 * stores the plaintext through setDecodeData, and consumers read getDecodeData. setCode and setMsg
 * let a reply be built or adjusted in code.
 */
package com.CytaVio.remote.retrofit.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * 接口返回的外层数据：{"Code":0, "Msg":"", "Data":"<3DES密文>"}。
 * LInterceptorUtil 解密 Data 后写入 DecodeData，再交给 RxHelper 处理。
 * 网络异常时的替代数据（{"Result":false,"Msg":...}）没有 Code，Code 保持 -1，按失败处理。
 */
public class BaseData<T> {

    @SerializedName("Code")
    int Code = -1;

    @SerializedName("Msg")
    String Msg;

    @SerializedName("Data")
    T Data;

    /**
     * Has a serialized name too, so a body that already contains this key fills it directly during
     * parsing.
     */
    @SerializedName("DecodeData")
    String DecodeData;

    public BaseData() {
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public T getData() {
        return Data;
    }

    /**
     * 解密后的数据；没有解密数据且有 Msg 时（如网络异常），返回 {"Msg":Msg} 以便提示
     */
    public String getDecodeData() {
        // Synthesises JSON only when there is no decrypted data and Code is not 0. For example,
        // Code -1 with Msg "timeout" yields {"Msg":"timeout"}, while Code 0 with no data returns
        // null.
        if (DecodeData == null && Code != 0 && Msg != null) {
            try {
                return new JSONObject().put("Msg", Msg).toString();
            } catch (Exception e) {
                // put declares a checked JSONException; if it is ever thrown the caller gets null,
                // the same as having no message.
                return null;
            }
        }
        return DecodeData;
    }

    public void setDecodeData(String decodeData) {
        DecodeData = decodeData;
    }

}
