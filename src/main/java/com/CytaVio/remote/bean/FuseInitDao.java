/*
 * Carries the AppId and AppKey decoded from the init response's FuseInit key; FuseSDK.init takes
 * this type and passes both values to Lgame.init.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 融合初始化参数
 */
public class FuseInitDao {

    @SerializedName("AppId")
    String appId;
    @SerializedName("AppKey")
    String AppKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String AppKey) {
        this.AppKey = AppKey;
    }

    @Override
    public String toString() {
        return "FuseInitDao{" +
                "appId='" + appId + '\'' +
                ", AppKey='" + AppKey + '\'' +
                '}';
    }
}
