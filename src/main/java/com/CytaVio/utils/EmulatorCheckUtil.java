/*
 * Gathers independent signals of an emulated device: no Bluetooth adapter, no light sensor, a
 * desktop CPU vendor in /proc/cpuinfo, and known emulator build properties. Each check returns
 * true when the device looks emulated.
 */
package com.CytaVio.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 模拟器检测（结果随初始化参数上报，由服务器判断是否允许）
 */
public class EmulatorCheckUtil {

    /**
     * 没有蓝牙
     */
    public static boolean notHasBlueTooth() {
        try {
            // A thrown error counts as having no adapter, so this signal reports emulated on
            // failure.
            return BluetoothAdapter.getDefaultAdapter() == null;
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * 没有光线传感器
     */
    public static boolean notHasLightSensorManager(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A missing sensor service is treated the same as a missing light sensor.
            return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * CPU 为电脑的 CPU（intel/amd）
     */
    public static boolean checkIsNotRealPhone() {
        // An unreadable file yields "" here, so this check reports false rather than true on
        // failure.
        String cpuInfo = readCpuInfo().toLowerCase();
        // This is a plain substring match on the whole lowercased file; for example, a line
        // "vendor_id : GenuineIntel" contains "intel".
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    /**
     * 根据系统属性判断是否为模拟器
     */
    public static boolean isEmulator() {
        // Any single marker is enough, and the build values are compared case-sensitively.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk_");
    }

    private static String readCpuInfo() {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are appended without separators, which is enough because only substring
                // search follows.
                sb.append(line);
            }
        } catch (Exception e) {
            LLog.e("EmulatorCheckUtil.readCpuInfo 异常 --> " + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }
        return sb.toString();
    }
}
