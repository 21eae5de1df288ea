/*
 * Fetches the current user's top-up records. getPayRecord puts the uid and a length into request
 * params, encodes them with EncryptToken plus appKey, and sends them to the orderLog endpoint. It
 * then parses the JSON reply with Gson into a PayRecordDao. A non-empty record array goes to
 * payRecordSuccess and an empty one to fail with a fixed message. Each request is added to
 * mSubscriptions, which unsubscribe clears while also detaching the presenter from the view.
 */
package com.CytaVio.module.pay.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.pay.contract.PayRecordContract;
import com.CytaVio.remote.bean.PayRecordDao;
import com.CytaVio.remote.bean.PayRecordDataDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 充值记录Presenter
 */
public class PayRecordPresenter implements PayRecordContract.Presenter {

    private Subscription subscription;
    /**
     * Package-private; it is set once in the constructor and the request callbacks report through
     * it.
     */
    PayRecordContract.View view;
    private CompositeSubscription mSubscriptions;

    public PayRecordPresenter(PayRecordContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels every request still held by the composite and leaves it usable for later
        // requests.
        mSubscriptions.clear();
        if (view != null) {
            view.setPresenter(null);
        }
        if (subscription != null) {
            subscription = null;
        }
    }

    @Override
    public void getPayRecord(Context context, int length) {
        // The uid is read at call time, so a user must be logged in when records are requested.
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getPayRecordParamsData(context, uid, length);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        // The field keeps only the latest request; the composite is what tracks all of them for
        // cancelling.
        subscription = RetrofitUtil.getInstance().orderLog(data, uid, new ProgressSubscriber<String>(false, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                PayRecordDao payRecordDao = new Gson().fromJson(dao, PayRecordDao.class);
                PayRecordDataDao[] PayRecordData = payRecordDao.getData();
                // The array is copied into an ArrayList because payRecordSuccess takes a list.
                ArrayList<PayRecordDataDao> payRecordDataDaos = new ArrayList<>();
                for (PayRecordDataDao payRecordDataDao : PayRecordData) {
                    payRecordDataDaos.add(payRecordDataDao);
                }
                // A zero-length data array produces the no-records message instead of an empty
                // list.
                if (payRecordDataDaos != null && payRecordDataDaos.size() > 0) {
                    view.payRecordSuccess(payRecordDataDaos);
                } else {
                    view.fail("暂无充值记录");
                }
            }
        }));
        mSubscriptions.add(subscription);
    }

}
