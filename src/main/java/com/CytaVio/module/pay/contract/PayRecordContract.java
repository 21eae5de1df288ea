/*
 * Pairs a paged pay-record request with the two view callbacks it can lead to: a list of records
 * on success, or a message on failure.
 */
package com.CytaVio.module.pay.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.PayRecordDataDao;

import java.util.ArrayList;

public class PayRecordContract {

    public interface View extends BaseView<Presenter> {

        void payRecordSuccess(ArrayList<PayRecordDataDao> payRecordDaos);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void getPayRecord(Context context, int page);
    }
}
