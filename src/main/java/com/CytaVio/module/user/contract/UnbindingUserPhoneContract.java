/*
 * Pairs the view and presenter for unbinding a phone; verify takes only the phone,
 * unBindingUserPhone takes the phone and the received code, and only unBindingUserPhoneSuccess
 * carries a second string besides the message.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Unbinding the phone of the current account: verify sends the SMS code, unBindingUserPhone
 * unbinds with it and answers the message and the account's user name. Both failures go to fail.
 */
public class UnbindingUserPhoneContract {

    public interface View extends BaseView<Presenter> {

        void unBindingUserPhoneSuccess(String msg, String userName);

        void verifySuccess(String msg);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void unBindingUserPhone(Context context, String phone, String verify);

        void verify(Context context, String phone);
    }
}
