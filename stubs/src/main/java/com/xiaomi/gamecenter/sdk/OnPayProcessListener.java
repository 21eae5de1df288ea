/*
 * Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): only the members this SDK
 * calls. It does no network, no sign-in and no billing.
 */
package com.xiaomi.gamecenter.sdk;

/**
 * 小米支付结果: code 0 成功, 其它为失败或取消(见 MiCommplatform)。
 */
public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
