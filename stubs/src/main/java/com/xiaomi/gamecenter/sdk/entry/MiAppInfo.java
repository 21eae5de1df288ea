/*
 * Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): only the members this SDK
 * calls. It does no network, no sign-in and no billing.
 */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * 小米应用参数(AppId / AppKey)。
 */
public class MiAppInfo {

    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** 供 MiCommplatform 判断配置是否完整。 */
    public String getAppId() {
        return appId;
    }
}
