/*
 * Pairs the view and presenter for phone-and-password login; phonePwdLogin takes a Context, the
 * phone number and the password, and the view receives a LoginDao or a message.
 */
package com.CytaVio.module.login.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.LoginDao;

/**
 * Login with phone number and password: the view gets the login answer or a failure message.
 */
public class KPhonePwdLoginContract {

    public interface View extends BaseView<Presenter> {

        void loginSuccess(LoginDao loginDao);

        void loginFailed(String failedMsg);
    }

    public interface Presenter extends BasePresenter {

        void phonePwdLogin(Context context, String phoneNum, String pwd);
    }
}
