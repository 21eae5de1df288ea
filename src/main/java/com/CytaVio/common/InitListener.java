/*
 * Passed to Lgame.init; the example game starts login from initSuccess and only logs fail.
 */
package com.CytaVio.common;

/**
 * SDK初始化回调：initSuccess 收到 "success" 或服务器下发的 H5 登录链接。
 */
public interface InitListener {

    void fail(String msg);

    void initSuccess(String msg);
}
