/*
 * Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): only the members this SDK
 * calls. It does no network, no sign-in and no billing.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

/**
 * 小米初始化结果。
 */
public interface OnInitProcessListener {

    void finishInitProcess(List<String> loginMethod, int gameConfig);

    void onMiSplashEnd();
}
