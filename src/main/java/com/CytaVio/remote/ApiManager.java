/*
 * Keeps one lazily built instance that holds the server host read from manifest meta-data, falling
 * back to DEFAULT_HOST, and builds endpoint addresses from it.
 */
package com.CytaVio.remote;

import android.content.Context;
import android.text.TextUtils;

import com.CytaVio.common.LApplication;
import com.CytaVio.utils.LUtils;

/**
 * 接口地址管理。
 * 服务器地址由游戏在 AndroidManifest 的 meta-data "okSdkHost" 中配置（以 '/' 结尾，如 http://host/），
 * 没有配置时使用占位地址 http://api.example/。第 n 号接口的地址为 host + "api/" + n。
 */
public class ApiManager {

    private static final String META_HOST = "okSdkHost";
    private static final String DEFAULT_HOST = "http://api.example/";

    private static volatile ApiManager mInstance;

    /**
     * volatile, so getHost and getApi see the latest value without taking the lock that refresh
     * holds.
     */
    private volatile String host;

    public static ApiManager getInstance() {
        if (mInstance == null) {
            synchronized (ApiManager.class) {
                if (mInstance == null) {
                    mInstance = new ApiManager();
                }
            }
        }
        return mInstance;
    }

    private ApiManager() {
        refresh();
    }

    /**
     * 重新读取服务器地址（接口请求失败时调用，可在任意线程）
     */
    public synchronized void refresh() {
        Context context = LApplication.getAppContext();
        // Without an application context, the default host is used.
        String value = context == null ? null : LUtils.getMeteData(context, META_HOST);
        if (TextUtils.isEmpty(value)) {
            host = DEFAULT_HOST;
        } else {
            // Example: a value "abc" is stored as "abc/", and getApi(12) then gives "abc/api/12";
            // a value already ending in '/' is kept as is.
            value = value.trim();
            host = value.endsWith("/") ? value : value + "/";
        }
    }

    /**
     * 服务器地址（以 '/' 结尾）
     */
    public String getHost() {
        return host;
    }

    /**
     * 第 id 号接口的完整地址
     */
    public String getApi(int id) {
        return host + "api/" + id;
    }
}
