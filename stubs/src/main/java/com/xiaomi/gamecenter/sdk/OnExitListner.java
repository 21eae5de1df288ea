/*
 * Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): only the members this SDK
 * calls. It does no network, no sign-in and no billing. The misspelt name is the one the caller uses.
 */
package com.xiaomi.gamecenter.sdk;

/**
 * 小米退出结果: code 10001 = 确认退出。
 */
public interface OnExitListner {

    void onExit(int code);
}
