/*
 * Submits a new bank card for the current user. addUnionCard builds params from the uid and the
 * given card, encodes them with EncryptToken plus appKey, and sends them to the unionCard
 * endpoint. The reply is parsed as a BaseDao and only its msg reaches addUnionCardSuccess, while
 * errors go to fail. unsubscribe clears the tracked requests but leaves the view and its presenter
 * link in place.
 */
package com.CytaVio.module.pay.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.pay.contract.UnionCardContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.bean.UnionCardDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class UnionCardPresenter implements UnionCardContract.Presenter {
    private Subscription subscription;
    UnionCardContract.View view;
    private CompositeSubscription mSubscriptions;

    public UnionCardPresenter(UnionCardContract.View view) {
        this.view = view;
        // The view receives this presenter through setPresenter before the subscription container
        // exists, so the view must not start a request from inside setPresenter.
        this.view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Only pending requests are cancelled; the view reference is kept, unlike the pay
        // presenter.
        mSubscriptions.clear();
    }

    @Override
    public void addUnionCard(Context context, UnionCardDao unionCardDao) {
        String uid = UserManager.getInstance().getUser().getUid();
        // The whole card object is passed to the params factory, which decides which of its fields
        // are sent.
        HashMap<String, Object> params = RequestParamsFactory.getUnionCardParamsData(context, uid, unionCardDao);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().unionCard(data, uid, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                // Only the server message is used; the view gets no card data back on success.
                BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                view.addUnionCardSuccess(baseDao.getMsg());
            }
        }));
        mSubscriptions.add(subscription);
    }

}
