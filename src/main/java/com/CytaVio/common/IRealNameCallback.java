package com.CytaVio.common;

/**
 * 实名认证状态回调。
 */
public interface IRealNameCallback {

    /**
     * 未实名
     */
    void notRealName(String uid);

    /**
     * 已实名，flag 为成年标记：0 成年，其他为未成年
     */
    void realName(String uid, int flag);
}
