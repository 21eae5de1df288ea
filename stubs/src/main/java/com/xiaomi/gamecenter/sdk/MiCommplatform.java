/*
 * Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk.MiCommplatform): only the
 * members this SDK calls. It does no network, no sign-in and no billing:
 * - login answers success with a fixed test account derived from the AppId and the package name
 *   (or -18006 when Init was not given an AppId, or "cancelled" once after a test's own call);
 * - pay always answers "cancelled" (unpaid);
 * - exit answers "exit confirmed" (10001).
 * Every answer reaches its listener on the main thread.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform(stub)";

    /** 登录成功 / 支付成功 */
    private static final int MI_XIAOMI_SUCCESS = 0;
    /** 支付取消 */
    private static final int MI_XIAOMI_PAYMENT_ERROR_CANCEL = -18004;
    /** 登录: 应用配置错误 */
    private static final int MI_XIAOMI_LOGIN_ERROR_CONFIG = -18006;
    /** 登录: 玩家关掉了登录 (替身自定的码) */
    private static final int MI_XIAOMI_LOGIN_CANCEL = -12;
    /** 退出: 确认退出 */
    private static final int MI_XIAOMI_EXIT = 10001;

    private static MiCommplatform instance;
    private static MiAppInfo appInfo;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<RoleData> submittedRoles = Collections.synchronizedList(new ArrayList<RoleData>());
    private Activity mainActivity;
    private int loginCount;
    private boolean cancelNextLogin;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /**
     * 记下应用参数, 在主线程回调初始化完成。
     */
    public static void Init(Context context, MiAppInfo info, final OnInitProcessListener listener) {
        appInfo = info;
        Log.i(TAG, "Init appId=" + (info == null ? null : info.getAppId()));
        getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The login method list and the game config of 0 are fixed values here, whatever
                // the device. Init never reports failure, and it ignores the context and the
                // AppKey.
                listener.finishInitProcess(Collections.singletonList("xiaomi"), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    /**
     * 测试用: 下一次登录回答“玩家取消”。
     */
    public synchronized void cancelNextLoginForTest() {
        cancelNextLogin = true;
    }

    /**
     * 测试用: submitRoleData 收到的角色信息。
     */
    public List<RoleData> getSubmittedRolesForTest() {
        synchronized (submittedRoles) {
            return new ArrayList<>(submittedRoles);
        }
    }

    public void miLogin(final Activity activity, final OnLoginProcessListener listener) {
        final String appId = appInfo == null ? null : appInfo.getAppId();
        if (TextUtils.isEmpty(appId)) {
            Log.i(TAG, "miLogin: not initialised with an AppId");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.finishLoginProcess(MI_XIAOMI_LOGIN_ERROR_CONFIG, null);
                }
            });
            return;
        }
        // 同一应用、同一包名总得到同一个测试账号; 每次登录换一个 session
        String seed = appId + "|" + activity.getPackageName();
        long number = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")))
                .getMostSignificantBits() & Long.MAX_VALUE;
        // Unlike a real account uid, this one is a hash of the AppId and the package name. Masking
        // it to 63 bits keeps number non-negative, so the uid always has ten digits, from
        // 1000000000 to 9999999999, and the nickname takes its last four.
        final String uid = String.valueOf(1000000000L + number % 9000000000L);
        final int count;
        final boolean cancel;
        synchronized (this) {
            count = ++loginCount;
            cancel = cancelNextLogin;
            cancelNextLogin = false;
        }
        final MiAccountInfo account = new MiAccountInfo(uid, "stub-session-" + uid + "-" + count,
                "小米测试用户" + uid.substring(uid.length() - 4));
        Log.i(TAG, "miLogin -> " + account);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(cancel ? MI_XIAOMI_LOGIN_CANCEL : MI_XIAOMI_SUCCESS, cancel ? null : account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo + " -> " + MI_XIAOMI_PAYMENT_ERROR_CANCEL);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(MI_XIAOMI_PAYMENT_ERROR_CANCEL);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        // Answers 10001 on the next main-loop turn without showing any confirmation dialog, so the
        // player never gets the choice to stay, unlike the real SDK.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(MI_XIAOMI_EXIT);
            }
        });
    }

    public void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
        Log.i(TAG, "onMainActivityCreate " + activity);
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory " + mainActivity);
        mainActivity = null;
    }

    public void submitRoleData(Activity activity, RoleData data) {
        submittedRoles.add(data);
        Log.i(TAG, "submitRoleData " + data);
    }
}
