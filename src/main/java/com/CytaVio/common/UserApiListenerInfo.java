/*
 * A base listener whose methods only log. A subclass such as the example's overrides them and can
 * call super to keep the log line.
 */
package com.CytaVio.common;

import com.CytaVio.utils.LLog;

/**
 * 游戏设置的用户监听，SDK注销（用户中心注销、悬浮球注销、被踢下线）时回调 onLogout，
 * 订单查询到已支付时回调 onPaySuccess。
 * 游戏继承本类并重写需要的方法。
 */
public class UserApiListenerInfo {

    public void onLogout(Object obj) {
        LLog.i("UserApiListenerInfo -> onLogout : " + obj);
    }

    public void onPaySuccess(String billNo) {
        LLog.i("UserApiListenerInfo -> onPaySuccess : " + billNo);
    }
}
