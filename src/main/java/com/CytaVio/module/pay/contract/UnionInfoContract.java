/*
 * Declares card-info and card-delete requests and the view callbacks they answer. The view has
 * separate success callbacks for info, pay and delete, plus one shared fail callback with a
 * message.
 */
package com.CytaVio.module.pay.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.UnionInfoDao;

public class UnionInfoContract {

    public interface View extends BaseView<Presenter> {

        void unionInfoSuccess(UnionInfoDao unionInfoDao);

        void unionPaySuccess(String msg);

        void unionDeleteSuccess(String msg);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void unionInfoPay(Context context);

        void unionDelete(Context context, String cardId);
    }
}
