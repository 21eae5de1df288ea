/*
 * Pairs the view and presenter that list this device's accounts; loadAllAccounts takes a Context
 * and answers through the view with a list of AccountDao or a message.
 */
package com.CytaVio.module.login.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.AccountDao;

import java.util.List;

/**
 * Finding back the accounts of this device: the view gets every account found or a failure
 * message.
 */
public class ForgetAccountContract {

    public interface View extends BaseView<Presenter> {

        void loadedAllAccountSuccess(List<AccountDao> accountDaoList);

        void loadedAllAccountFail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void loadAllAccounts(Context context);
    }
}
