/*
 * Pairs the view and presenter for phone binding; verify takes only the phone, BindPhone takes the
 * phone, a password and the received code in that order, and every callback carries a message
 * string.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Binding a phone to the current account: verify sends the SMS code, BindPhone binds with it.
 * Both failures go to fail.
 */
public class BindPhoneContract {

    public interface View extends BaseView<Presenter> {

        void BindPhoneSuccess(String msg);

        void verifySuccess(String msg);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void BindPhone(Context context, String phone, String password, String verify);

        void verify(Context context, String phone);
    }
}
