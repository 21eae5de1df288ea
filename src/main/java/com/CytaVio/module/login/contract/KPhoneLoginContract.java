/*
 * Pairs a one-call presenter with a one-callback view; fetchPhoneCode takes a Context and the
 * phone number, and sendPhoneCodeFinish receives a message string.
 */
package com.CytaVio.module.login.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * First step of the phone login: send the SMS code. The view is told once it has been sent; a
 * failure is shown by the presenter itself.
 */
public class KPhoneLoginContract {

    public interface View extends BaseView<Presenter> {

        void sendPhoneCodeFinish(String msg);
    }

    public interface Presenter extends BasePresenter {

        void fetchPhoneCode(Context context, String phone);
    }
}
