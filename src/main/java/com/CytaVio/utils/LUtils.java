/*
 * Assorted helpers around the host app: reading manifest meta-data and package info, validating
 * URLs and phone numbers, checking connectivity, and a null check. getSDKParams builds on
 * getMeteData, and getCurrentAppName builds on getAppName. Failures are logged and turned into
 * null, "" or a permissive default instead of being thrown.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class LUtils {

    /**
     * 读取 AndroidManifest 中 application 下的 meta-data，不存在时返回 null。
     * 数字类的值会被系统解析成 Integer/Float，所以统一用 String.valueOf 取值。
     */
    public static String getMeteData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            // GET_META_DATA is required, otherwise appInfo.metaData is not filled in.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                Object value = metaData.get(key);
                // For example, android:value="123" comes back as an Integer and is returned as
                // "123".
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            LLog.e("LUtils.getMeteData 异常 --> " + e.getMessage());
        }
        return null;
    }

    /**
     * 读取渠道 SDK 参数（manifest meta-data 中的 XIAOMI_APPID、XIAOMI_APPKEY）
     */
    public static SDKParams getSDKParams(Context context) {
        SDKParams params = new SDKParams();
        // A key missing from the manifest is stored with a null value, which getString then
        // returns.
        params.put("XIAOMI_APPID", getMeteData(context, "XIAOMI_APPID"));
        params.put("XIAOMI_APPKEY", getMeteData(context, "XIAOMI_APPKEY"));
        return params;
    }

    /**
     * 游戏版本号(versionName)
     */
    public static String getGameVer(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName becomes "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            LLog.e("LUtils.getGameVer 异常 --> " + e.getMessage());
            return "";
        }
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            LLog.e("LUtils.getAppName 异常 --> " + e.getMessage());
            return "";
        }
    }

    /**
     * 当前应用名称（用作下载安装包的文件名），取不到时用包名
     */
    public static String getCurrentAppName(Context context) {
        String name = getAppName(context);
        // Falls back on the package name when the label is empty; context must be non-null,
        // because getPackageName is called on it directly.
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }

    /**
     * Returns its argument so the check can wrap an expression; a null argument throws a
     * NullPointerException with no message.
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * 是否为网址（http/https 开头）
     */
    public static boolean checkURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = url.trim().toLowerCase();
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics through the Activity's window manager; activity must
        // be non-null.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 手机号校验：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobiles) {
        // The pattern needs a 1, then a second digit from 3 to 9, then nine more digits, 11 in
        // all. "13812345678" passes, while "12345678901" fails on its second digit. Surrounding
        // spaces are trimmed before matching.
        return !TextUtils.isEmpty(mobiles) && Pattern.matches("^1[3-9]\\d{9}$", mobiles.trim());
    }

    /**
     * 用户名是否为手机号
     */
    public static boolean isPhoneLegal(String str) {
        return isMobileNO(str);
    }

    /**
     * 网络是否可用，context 为空时视为可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            // Every case where the state cannot be read counts as online, so only a known
            // disconnected state returns false.
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // 没有 ACCESS_NETWORK_STATE 权限时无法判断，视为可用
            return true;
        }
    }
}
