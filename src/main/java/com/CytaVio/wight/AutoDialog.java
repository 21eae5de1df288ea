/*
 * A dialog that shows which account is logging in. Two seconds after creation, it calls
 * AutoDialogListener.onLogin unless the user has cancelled. Back or the switch-account text calls
 * onCancel and sets isCancel. Back and onStop also remove the pending message, and isCancel makes
 * the delayed callback skip onLogin if the message still arrives.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.CytaVio.utils.MResources;

/**
 * 自动登录 弹框
 */

public class AutoDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTvAccount;
    private TextView mTvSwitchAccount;
    private AutoDialogListener mAutoDialogListener;

    private String mAccountName;

    private Handler handler;
    private boolean isCancel;

    /**
     * This constructor leaves the account name null, so the account text keeps whatever the layout
     * defines.
     */
    public AutoDialog(@NonNull Context context, int themeResId, AutoDialogListener autoDialogListener) {
        super(context, themeResId);
        mContext = context;
        mAutoDialogListener = autoDialogListener;
    }

    public AutoDialog(@NonNull Context context, int themeResId, String accountName, AutoDialogListener autoDialogListener) {
        super(context, themeResId);
        mContext = context;
        mAccountName = accountName;
        mAutoDialogListener = autoDialogListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mParentView = LayoutInflater.from(mContext).inflate(MResources.resourceId(mContext, "l_dialog_auto_login_k", "layout"), null);
        setContentView(mParentView);

        mTvAccount = (TextView) mParentView.findViewById(MResources.getId(mContext, "k_dialog_auto_login_account"));
        mTvSwitchAccount = (TextView) mParentView.findViewById(MResources.getId(mContext, "k_dialog_auto_login_switch_account"));
        mTvSwitchAccount.setOnClickListener(this);

        // The account line is filled in only for a non-empty name.
        if (!TextUtils.isEmpty(mAccountName)) {
            mTvAccount.setText("账号 " + mAccountName + " 登录中...");
        }

        delayMethod();
    }


    /**
     * 延时自动登入
     */
    private void delayMethod() {
        //延时到达后的回调
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //这里执行倒计时后的逻辑, 但是要看 用户是否已经触发 取消事件
                if (!isCancel){
                    mAutoDialogListener.onLogin();
                }
                return false;
            }
        });
        //2秒后发送消息
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //清除 发送还未处理到主线程的 Message
        if (handler != null){
            // Removing the pending message means onLogin can no longer run after back has been
            // pressed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mAutoDialogListener.onCancel();
        isCancel = true;
    }

    @Override
    protected void onStop() {
        // A Dialog's onStop runs when it is dismissed. Any dismissal therefore cancels the pending
        // login, but without calling onCancel.
        super.onStop();
        //清除未处理的 Message
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        isCancel = true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == MResources.resourceId(mContext, "k_dialog_auto_login_switch_account", "id")) {
            // This click neither dismisses the dialog nor removes the message. isCancel alone
            // stops onLogin when the delay ends.
            mAutoDialogListener.onCancel();
            isCancel = true;
        }
    }

    public interface AutoDialogListener {

        void onLogin();
        void onCancel();
    }
}
