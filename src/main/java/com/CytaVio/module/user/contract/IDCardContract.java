/*
 * Pairs the view and presenter for real-name verification; IDCard takes a Context, the person's
 * name and the ID number, userReal takes only a Context, and loadUserRealSuccess hands back the
 * stored name and ID number as two strings.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;

/**
 * Real-name verification: IDCard submits name and ID number, userReal loads what the account
 * has already verified.
 */
public class IDCardContract {

    public interface View extends BaseView<Presenter> {

        void IDCardSuccess(String successMsg);

        void IDCardFail(String failMsg);

        void loadUserRealSuccess(String name, String idcard);

        void loadUserRealFail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void IDCard(Context context, String userName, String IDCard);

        void userReal(Context context);
    }
}
