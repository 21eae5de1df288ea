/*
 * Collects device identifiers and environment details as strings for reporting. Every getter
 * absorbs its own failures: a missing context, a missing permission, null system values or thrown
 * errors all become "" rather than an exception. The context is fetched once in the constructor
 * and shared by the getters that need system services or resources.
 */
package com.CytaVio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.CytaVio.common.LApplication;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（上报给服务器）。没有权限或取不到的值返回 ""，不会抛出异常。
 */
public class DeviceInfo {

    private Context mContext;

    public DeviceInfo() {
        // This may be null; the getters that use it check first and return "".
        mContext = LApplication.getAppContext();
    }

    /**
     * 设备唯一标识：ANDROID_ID，取不到时为空
     */
    public String getUuid() {
        if (mContext == null) {
            return "";
        }
        try {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID is mapped to "" to keep the no-null contract.
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            LLog.e("DeviceInfo.getUuid 异常 --> " + e.getMessage());
            return "";
        }
    }

    /**
     * wlan0 的 MAC 地址
     */
    public String getMac() {
        try {
            // Only the interface named wlan0 (case-insensitive) is read; if none exists, the loop
            // ends and "" is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte prints as two uppercase hex digits joined by ':', and %X treats a
                    // byte as unsigned, e.g. 0x0A, 0xFF gives "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            LLog.e("DeviceInfo.getMac 异常 --> " + e.getMessage());
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public String getSerialId() {
        String serial = Build.SERIAL;
        // The placeholder Build.UNKNOWN is reported as "", the same as an empty serial.
        return TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    public String getImei1() {
        return getImei(0);
    }

    public String getImei2() {
        return getImei(1);
    }

    /**
     * 需要 READ_PHONE_STATE 权限，Android 10 起普通应用取不到
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getImei(int slot) {
        // The permission is checked before TelephonyManager is touched, so a missing grant returns
        // "" without reaching the service.
        if (mContext == null || mContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei;
            // The slot-indexed getDeviceId exists only from API 23; older systems expose a single
            // ID, so slot 1 there is always "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(slot);
            } else {
                imei = slot == 0 ? tm.getDeviceId() : "";
            }
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            LLog.e("DeviceInfo.getImei 异常 --> " + e.getMessage());
            return "";
        }
    }

    /**
     * 系统版本，如 "10"
     */
    public String getSystemId() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * 机型，如 "Xiaomi MI 9"
     */
    public String getSystemInfo() {
        // Brand and model are joined by a space; trim drops the stray space when either part is
        // empty.
        return (Build.BRAND + " " + Build.MODEL).trim();
    }

    /**
     * 分辨率，如 "1080*2340"
     */
    public String getScreen() {
        if (mContext == null) {
            return "";
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 网络类型：WIFI、MOBILE(子类型名) 或 ""
     */
    @SuppressLint("MissingPermission")
    public String getNetWorkType() {
        if (mContext == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that is present but not connected counts as none.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtype = info.getSubtypeName();
                // Mobile networks append the subtype name, e.g. "MOBILE LTE"; without a subtype
                // the result is just "MOBILE".
                return TextUtils.isEmpty(subtype) ? "MOBILE" : "MOBILE " + subtype;
            }
            // Any other connected type reports the platform's type name as is.
            return info.getTypeName() == null ? "" : info.getTypeName();
        } catch (Throwable e) {
            LLog.e("DeviceInfo.getNetWorkType 异常 --> " + e.getMessage());
            return "";
        }
    }
}
