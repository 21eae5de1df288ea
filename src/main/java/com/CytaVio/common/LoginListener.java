/*
 * Passed to Lgame.login; the example game casts the success data to LoginMessageInfo and reads the
 * user code from it.
 */
package com.CytaVio.common;

/**
 * 登录回调：登录成功时 data 为 {@link LoginMessageInfo}。
 */
public interface LoginListener {

    void fail(String msg);

    void loginSuccess(Object data);
}
