/*
 * Pairs the view and presenter for binding a name and password; BindAccount takes a Context, the
 * chosen user name and the password, and the view receives a message either way.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Turning a one-key (guest) account into a named account with a password: the view gets the
 * server's message on success or a failure message.
 */
public class BindAccountContract {

    public interface View extends BaseView<Presenter> {

        void BindAccountSuccess(String msg);

        void BindAccountFail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void BindAccount(Context context, String userName, String password);
    }
}
