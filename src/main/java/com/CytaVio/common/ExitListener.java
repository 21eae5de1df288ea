/*
 * This callback pair is used by Lgame.exit; the example game finishes its activity only in
 * ExitSuccess.
 */
package com.CytaVio.common;

/**
 * 退出游戏回调：确认退出时回调 ExitSuccess，取消或失败时回调 fail。
 */
public interface ExitListener {

    void ExitSuccess(String msg);

    void fail(String msg);
}
