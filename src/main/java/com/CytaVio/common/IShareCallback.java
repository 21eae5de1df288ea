/*
 * This callback is passed to Lgame.share, and shared receives one of the five Type values.
 */
package com.CytaVio.common;

/**
 * 分享结果回调，type 为分享到的平台。
 */
public interface IShareCallback {

    enum Type {
        WeChat, Moments, WeiBo, QQ, QQZone
    }

    void shared(Type type);
}
