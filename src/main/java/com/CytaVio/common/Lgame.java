/*
 * A static facade that the game calls. Nearly every method delegates to the LSDK singleton,
 * PayData or PermissionsUtil, or to FuseSDK when AppConfig.isFusion is true. Two methods write
 * LSDK fields directly: setUserListener stores the listener, and onStart stores the current
 * activity. onPause, onRestart and onNewIntent do nothing unless a fusion channel is active, while
 * onResume, onStop and onDestroy always reach LSDK.
 */
package com.CytaVio.common;

import android.app.Activity;
import android.content.Intent;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.pay.PayData;
import com.CytaVio.sdk.FuseSDK;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.PermissionsUtil;

/**
 * 游戏接入 SDK 的入口（全部为静态方法，在主线程调用）。
 *
 * 接入顺序：主 Activity onCreate 里 onCreate → setUserListener → init，初始化成功后 login；
 * 之后随时 payment、setExtraData、getRealNameInfo/isReal、logout、exit、share；
 * 主 Activity 的生命周期和 onActivityResult、onRequestPermissionsResult 转给对应方法。
 */
public class Lgame {

    /**
     * 初始化，结果回调 InitListener.initSuccess（"success" 或 H5 登录链接），有更新或公告时在它们之后回调
     */
    public static void init(Activity activity, String appId, String appKey, InitListener initListener) {
        LSDK.getInstance().init(activity, appId, appKey, initListener);
    }

    public static void onCreate(Activity activity) {
        LSDK.getInstance().onCreate(activity);
    }

    /**
     * 融合渠道登录成功后是否显示“欢迎回来”（SDK 自己的登录页总会显示）
     */
    public static void setWelcome(boolean isShow) {
        LSDK.getInstance().setShowWelcome(isShow);
    }

    /**
     * 用户监听：注销、被踢下线时回调 onLogout
     */
    public static void setUserListener(UserApiListenerInfo userApiListenerInfo) {
        // Stored as a plain field, so a later call replaces the earlier listener; the example sets
        // it before init.
        LSDK.getInstance().userlistenerinfo = userApiListenerInfo;
    }

    /**
     * 登录，成功回调 LoginListener.loginSuccess(LoginMessageInfo)
     */
    public static void login(Activity activity, LoginListener loginListener) {
        LSDK.getInstance().login(activity, loginListener);
    }

    public static void logout(Activity activity) {
        // The activity argument is not used; logout is sent to LSDK as code 6 with the text
        // "logout".
        LSDK.getInstance().send(6, "logout");
    }

    /**
     * 支付：下单后打开收银台（融合渠道由 PayData 转给渠道支付）
     */
    public static void payment(Activity activity, PaymentInfo paymentInfo) {
        // A new PayData is built for every call, so this method keeps no payment state between
        // calls.
        new PayData(activity).pay(activity, paymentInfo);
    }

    /**
     * 上报角色信息
     */
    public static void setExtraData(Activity activity, ExtraDataInfo extraDataInfo) {
        LSDK.setExtData(activity, extraDataInfo);
    }

    /**
     * 实名状态：已登录时马上回调，未登录时等登录后回调（登录时须实名的，等实名页面结束后回调）
     */
    public static void isReal(Activity activity, IRealNameCallback realNameCallback) {
        // The activity argument is unused; only the callback reaches LSDK.
        LSDK.getInstance().isReal(realNameCallback);
    }

    /**
     * 实名信息：按当前状态马上回调，未登录为未实名
     */
    public static void getRealNameInfo(Activity activity, IRealNameCallback realNameCallback) {
        LSDK.getInstance().getRealNameInfo(activity, realNameCallback);
    }

    /**
     * 退出游戏确认框，确认回调 ExitSuccess，取消回调 fail
     */
    public static void exit(Activity activity, ExitListener exitListener) {
        LSDK.getInstance().exit(activity, exitListener);
    }

    /**
     * 分享，分享完成（需在 onActivityResult 里调用 Lgame.onActivityResult）回调 IShareCallback.shared
     */
    public static void share(Activity activity, IShareCallback shareCallback) {
        LSDK.getInstance().share(activity, shareCallback);
    }

    /**
     * 显示微信公众号二维码
     */
    public static void wxPublicAccount(Activity activity) {
        LSDK.getInstance().wxPublicAccount(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // shareCallBack runs for every result, fusion or not, so share completion depends on the
        // game forwarding onActivityResult here.
        LSDK.getInstance().shareCallBack(activity, requestCode);
        if (AppConfig.isFusion) {
            FuseSDK.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 记住当前的游戏 Activity，提示框和悬浮球挂在它上面
     */
    public static void onStart(Activity activity) {
        // Overwritten on every onStart, so the SDK uses the most recently started activity.
        LSDK.getInstance().mActivity = activity;
    }

    public static void onResume(Activity activity) {
        LSDK.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (AppConfig.isFusion) {
            FuseSDK.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        LSDK.getInstance().onStop(activity);
    }

    public static void onRestart(Activity activity) {
        if (AppConfig.isFusion) {
            FuseSDK.onRestart(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        LSDK.getInstance().onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        if (AppConfig.isFusion) {
            FuseSDK.onNewIntent(intent);
        }
    }
}
