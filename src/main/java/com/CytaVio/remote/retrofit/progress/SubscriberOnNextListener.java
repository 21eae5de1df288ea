/*
 * Callback pair for one request: decrypted JSON text on success, or a message on failure.
 */
package com.CytaVio.remote.retrofit.progress;

/**
 * 接口结果回调：onNext 收到解密后的 JSON 字符串，onError 收到错误提示
 */
public interface SubscriberOnNextListener<T> {

    void onNext(String data);

    void onError(String msg);
}
