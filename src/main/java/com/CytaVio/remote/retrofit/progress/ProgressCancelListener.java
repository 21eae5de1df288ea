/*
 * One-method callback that the loading dialog's owner calls when that dialog is cancelled.
 */
package com.CytaVio.remote.retrofit.progress;

/**
 * 加载框取消时取消请求
 */
public interface ProgressCancelListener {

    void onCancelProgress();
}
