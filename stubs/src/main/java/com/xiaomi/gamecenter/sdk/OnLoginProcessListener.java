/*
 * Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): only the members this SDK
 * calls. It does no network, no sign-in and no billing.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * 小米登录结果: code 0 成功, -18006 配置错误(见 MiCommplatform)。
 */
public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo info);
}
