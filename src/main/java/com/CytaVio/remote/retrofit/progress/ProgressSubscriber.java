/*
 * Rx subscriber that shows an optional loading dialog while a request runs and passes the outcome
 * to a listener as strings. onStart shows the dialog. onNext, onCompleted, onError and
 * onCancelProgress each dismiss it, guarded by isShow and by the dialog's current state, so
 * repeated calls do nothing extra. Error text is mapped to user-facing messages by matching
 * substrings, and a no-network message overrides every other message.
 */
package com.CytaVio.remote.retrofit.progress;

import android.content.Context;
import android.text.TextUtils;

import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.Loading.ShapeLoadingDialog;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T>
        implements ProgressCancelListener {
    private SubscriberOnNextListener<T> mListener;
    private Context mContext;
    private Boolean isShow = false;
    private ShapeLoadingDialog loadingDialog = null;//加载框可自己定义


    /**
     * The dialog is built only when ishow is true and context is non-null. Otherwise loadingDialog
     * stays null and showing or dismissing does nothing. The theme is looked up by name as a style
     * resource.
     */
    public ProgressSubscriber(Boolean ishow, Context context, SubscriberOnNextListener<T> listener) {
        this.isShow = ishow;
        this.mContext = context;
        this.mListener = listener;
        if (isShow && null != mContext) {
            loadingDialog = new ShapeLoadingDialog.Builder(context)
                    .setTheme(MResources.resourceId(mContext,"OkGame_Dialog_theme","style"))
                    .build();
            // Neither a touch outside nor the back key closes the dialog, so it stays until this
            // subscriber dismisses it.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
    }

    private void showProgressDialog() {
        if (isShow && null != loadingDialog && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void dismissProgressDialog() {
        if (isShow && null != loadingDialog && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgressDialog();
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        String excMsg = "";
        // Only Exception instances go through the substring matching. An Error, such as those made
        // in RxHelper, passes its message through unchanged.
        if (e instanceof Exception) {
            String errorMsg = e.toString();
            if (TextUtils.isEmpty(errorMsg)) {
                excMsg = "未知错误";
            } else {
                // The first matching check wins. For example, text like
                // "java.net.SocketTimeoutException: timeout" matches both this check and the
                // "timeout" check, and this one decides the message.
                if (errorMsg.contains("SocketTimeoutException")) {
                    excMsg = "请求连接超时";
                } else if (errorMsg.contains("JsonSyntaxException")) {
                    excMsg = "网络波动了下下，请重试";
                } else if (errorMsg.contains("IllegalStateException")) {
                    excMsg = "非法数据状态异常";
                } else if (errorMsg.contains("timeout")) {
                    excMsg = "请求连接超时";
                }  else if (errorMsg.contains("HTTP 404 Not Found")){
                    excMsg = "请求接口访问异常-404";
                } else if (errorMsg.contains("No address associated with hostname")){
                    excMsg = "网络连接异常，请检查设备网络状态。";
                }else if (errorMsg.contains("ConnectException")){
                    excMsg = "网络连接异常，请检查设备网络状态";
                }else {
                    excMsg = "异常信息 -> " + errorMsg;
                }
            }
            LLog.e(excMsg + " --->  " + errorMsg);
        } else {
            excMsg = e.getMessage();
        }
        // This check runs last so that, with no network, its message replaces any mapped one.
        if(!LUtils.isNetworkAvailable(mContext)){
            excMsg="无法访问网络，请检查网络连接状态";
        }

        if (null != mListener) {
            mListener.onError(excMsg);
        }
    }

    @Override
    public void onNext(T t) {
        dismissProgressDialog();
        if (null != mListener) {
            // The value is cast to String, so T must be String at runtime, as it is for streams
            // built with RxHelper.handleFunc.
            mListener.onNext((String) t);
        }
    }

    @Override
    public void onCancelProgress() {
        dismissProgressDialog();
        // Unsubscribing after a cancel stops any later events from reaching the listener.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
