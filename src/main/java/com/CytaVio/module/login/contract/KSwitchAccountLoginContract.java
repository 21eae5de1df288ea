/*
 * Pairs one view with one presenter that offers three login routes; fastLogin needs only a
 * Context, while the other two take credentials. All routes share loginSuccess and loginFailed.
 * The two redirect callbacks, usePhoneLogin and useAccountLogin, receive a LoginDao rather than a
 * message.
 */
package com.CytaVio.module.login.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.LoginDao;

/**
 * Shared by the first login page and the switch-account page: login with a saved account, a
 * saved phone or the one-key (fast) login. When the fast login finds an account that must log in
 * another way, the view is sent to usePhoneLogin or useAccountLogin.
 */
public class KSwitchAccountLoginContract {

    public interface View extends BaseView<Presenter> {

        void loginSuccess(LoginDao loginDao);

        void loginFailed(String failedMsg);

        void usePhoneLogin(LoginDao loginDao);

        void useAccountLogin(LoginDao loginDao);
    }

    public interface Presenter extends BasePresenter {

        void accountPwdLogin(Context context, String accountName, String pwd);

        void phoneCodeLogin(Context context, String phoneNum, String code);

        void fastLogin(Context context);
    }
}
