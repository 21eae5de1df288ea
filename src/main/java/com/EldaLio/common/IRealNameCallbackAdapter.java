package com.EldaLio.common;

import com.CytaVio.common.IRealNameCallback;

/**
 * 融合SDK给游戏的实名状态回调：notRealName(uid) 未实名；realName(uid, flag)，flag 1 为未成年、0 为成年。
 * 与 CytaVio 的 IRealNameCallback 形状相同，FuseSDK.fetchRealNameStatus / showRealNamePage 把结果转成这里的取值后回调。
 */
public interface IRealNameCallbackAdapter extends IRealNameCallback {
}
