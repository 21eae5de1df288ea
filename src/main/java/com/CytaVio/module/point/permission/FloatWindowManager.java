package com.CytaVio.module.point.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.CytaVio.utils.LLog;

import java.lang.reflect.Method;

/**
 * 小米(MIUI)、魅族(Flyme)等系统的悬浮窗权限检查。
 * FloatView 以 TYPE_APPLICATION 挂在游戏 Activity 上，本身不需要该权限，这里只检查并记录结果，不去申请。
 */
public class FloatWindowManager {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW，是隐藏常量 */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private static volatile FloatWindowManager instance;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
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
     * @return 其他系统，或已有权限时为 true
     */
    public boolean checkMIUIAndMeiZu(Context context) {
        boolean isMiui = isMIUI();
        boolean isMeizu = isMeizu();
        if (!isMiui && !isMeizu) {
            return true;
        }
        boolean granted = checkFloatPermission(context);
        LLog.i("FloatWindowManager", (isMiui ? "MIUI" : "Flyme") + " 悬浮窗权限: " + granted);
        return granted;
    }

    private boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                LLog.e(e);
            }
        }
        // 更早的系统安装时即授予
        return true;
    }

    private boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    private String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
