/*
 * Pairs the view and presenter for changing the password with an SMS code; verify takes only the
 * phone. Every callback carries a single message string, so the outcome of each step is known only
 * from which method the presenter calls.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Changing the password with the bound phone: verify sends the SMS code, phoneChangesPwd sets
 * the new password (note the order: pwd, phone, verify). Both failures go to fail.
 */
public class PhoneChangesPwdContract {

    public interface View extends BaseView<Presenter> {

        void phoneChangesPwdSuccess(String successMsg);

        void verifySuccess(String verifyMsg);

        void fail(String failMsg);
    }

    public interface Presenter extends BasePresenter {

        void phoneChangesPwd(Context context, String pwd, String phone, String verify);

        void verify(Context context, String phone);
    }
}
