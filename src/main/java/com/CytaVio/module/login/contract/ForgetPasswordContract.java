/*
 * Pairs the view and presenter for the forgotten-password flow; verify needs only the account
 * name, while forgetPassword takes the name, the received code and the new password. Success
 * callbacks carry a message string.
 */
package com.CytaVio.module.login.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Resetting a forgotten password: verify sends the SMS code to the account's phone, then
 * forgetPassword sets the new password with that code. Both failures go to fail.
 */
public class ForgetPasswordContract {

    public interface View extends BaseView<Presenter> {

        void forgetPasswordSuccess(String msg);

        void verifySuccess(String msg);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void forgetPassword(Context context, String accountName, String verifyCode, String pwd);

        void verify(Context context, String accountName);
    }
}
