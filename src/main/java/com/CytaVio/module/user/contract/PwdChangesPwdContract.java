/*
 * Pairs the view and presenter for changing the password; pwdChangesPwd takes a Context, then the
 * old password before the new one, and the view receives a message either way.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Changing the password with the old one: the view gets the server's message or a failure
 * message.
 */
public class PwdChangesPwdContract {

    public interface View extends BaseView<Presenter> {

        void pwdChangesPwdSuccess(String successMsg);

        void fail(String failMsg);
    }

    public interface Presenter extends BasePresenter {

        void pwdChangesPwd(Context context, String oldPwd, String newPwd);
    }
}
