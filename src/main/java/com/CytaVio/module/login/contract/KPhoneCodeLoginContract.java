/*
 * Pairs the view and presenter for SMS-code login; the view has no failure callback for sending
 * the code, only sendPhoneCodeFinish, while codeLogin reports through loginSuccess with a LoginDao
 * or through loginFailed.
 */
package com.CytaVio.module.login.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.LoginDao;

/**
 * Login with phone number and SMS code: fetchPhoneCode sends the code (its failure is shown by
 * the presenter itself), codeLogin logs in with it.
 */
public class KPhoneCodeLoginContract {

    public interface View extends BaseView<Presenter> {

        void sendPhoneCodeFinish(String msg);

        void loginSuccess(LoginDao loginDao);

        void loginFailed(String failedMsg);
    }

    public interface Presenter extends BasePresenter {

        void fetchPhoneCode(Context context, String phone);

        void codeLogin(Context context, String phoneNum, String phoneCode);
    }
}
