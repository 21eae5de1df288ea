/*
 * Holds a lazily created singleton with one check: whether overlay drawing is allowed. It asks the
 * system only on two specific manufacturers and only from Android 6.0 on, and logs the answer.
 */
package com.CytaVio.module.point.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.CytaVio.utils.LLog;

/**
 * 小米(MIUI)、魅族(Flyme)系统的悬浮窗权限检查。
 * FloatView 以 TYPE_APPLICATION 挂在游戏 Activity 上，本身不需要该权限，这里只检查并记录结果，不去申请。
 */
public class FloatWindowManager {

    private static volatile FloatWindowManager instance;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance.
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在 MIUI 和魅族系统上检查悬浮窗权限
     *
     * @return 其他系统、Android 6.0 以下，或已有权限时为 true
     */
    public boolean checkMIUIAndMeiZu(Context context) {
        boolean isMiuiOrMeizu = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
        // The version test must come first, because Settings.canDrawOverlays exists only from API
        // 23. Example: a matching manufacturer on API 22 returns true without any check.
        if (!isMiuiOrMeizu || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean granted = Settings.canDrawOverlays(context);
        LLog.i("FloatWindowManager", Build.MANUFACTURER + " 悬浮窗权限: " + granted);
        return granted;
    }
}
