/*
 * An Application subclass that keeps a static Context for SDK code such as HotPatch. In onCreate
 * it sets debug logging, loads a cached patch, installs a crash-log handler, requests device ids
 * and migrates stored accounts. The patch step, OAID and migration are each wrapped so that a
 * failure is only logged and the next step still runs. The patch load comes before the other steps
 * so that patched classes take over before those steps load them.
 */
package com.CytaVio.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.init.PatchLogic;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MiitHelper;
import com.CytaVio.utils.SharedPreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 的 Application（游戏在 AndroidManifest 中使用它或继承它）。
 * 保存全局 Context，并在启动时：加载本地补丁、记录崩溃日志、获取 OAID、把旧版登录记录迁移到切换账号。
 */
public class LApplication extends Application {

    /**
     * Set in attachBaseContext, so code that runs before onCreate already gets a non-null context;
     * it is null only before the application attaches.
     */
    private static Context mContext;

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // 可调试包才输出日志
        LLog.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // 补丁须在被修复的类加载前注入
        try {
            new PatchLogic(this).loadPatchDexFileFromCache();
        } catch (Throwable e) {
            LLog.e("LApplication -> 加载本地补丁失败: " + e);
        }
        // The crash handler is installed before the OAID request and account migration, so any
        // uncaught exception from later code is written to the log.
        initCrashLog();
        initOaid();
        try {
            SharedPreUtil.reStoreOldAccountToNewAccount();
        } catch (Throwable e) {
            LLog.e("LApplication -> 迁移旧登录记录失败: " + e);
        }
    }

    /**
     * 获取 OAID/VAID/AAID（异步回调）
     */
    private void initOaid() {
        // MiitHelper reports ids through callbacks that store them in AppConfig; until those
        // arrive, the AppConfig fields keep their initial empty strings.
        try {
            new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnOAIDIsSupport(@NonNull String isSupport) {
                    AppConfig.IS_SUPPORT_OAID = isSupport;
                }

                @Override
                public void OnOAIDValid(@NonNull String oaid) {
                    AppConfig.OAID = oaid;
                }

                @Override
                public void OnVAIDValid(@NonNull String vaid) {
                    AppConfig.VAID = vaid;
                }

                @Override
                public void OnAAIDValid(@NonNull String aaid) {
                    AppConfig.AAID = aaid;
                }
            }).getDeviceIds(this);
        } catch (Throwable e) {
            LLog.e("LApplication -> 获取OAID失败: " + e);
        }
    }

    /**
     * 未捕获的异常追加写入 <外部存储>/<包名>/crash_log_file_name.log，
     * 初始化成功后由 InitData 上传并删除；之后交给原来的处理器。
     */
    private void initCrashLog() {
        // The previous handler is captured before the replacement, so after the log is written the
        // crash still reaches it and normal crash behaviour is kept.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // The log folder sits under external storage and is named after the package;
                    // mkdirs creates it on the first crash.
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The file is opened in append mode, so each crash adds a block with a time
                    // stamp, the thread name and the stack trace instead of overwriting earlier
                    // ones.
                    PrintWriter pw = new PrintWriter(new FileOutputStream(new File(dir, "crash_log_file_name.log"), true));
                    pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                            + " [" + thread.getName() + "]");
                    ex.printStackTrace(pw);
                    pw.close();
                } catch (Throwable ignored) {
                }
                // Write errors are swallowed so they never replace the original exception; when
                // there was no earlier handler, nothing more happens.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
}
