/*
 * Links a request to add a bank card, passed as a UnionCardDao, to a view that gets a message on
 * success or on failure.
 */
package com.CytaVio.module.pay.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.UnionCardDao;

public class UnionCardContract {

    public interface View extends BaseView<Presenter> {

        void addUnionCardSuccess(String msg);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void addUnionCard(Context context, UnionCardDao unionCardDao);
    }
}
