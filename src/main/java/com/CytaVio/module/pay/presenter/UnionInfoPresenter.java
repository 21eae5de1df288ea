/*
 * Loads and deletes the current user's saved bank cards on behalf of the card-list view.
 * unionInfoPay requests the list, parses it into a UnionInfoDao and hands the whole object to
 * unionInfoSuccess. unionDelete sends one card string and passes the server message from a BaseDao
 * to unionDeleteSuccess. Both methods send errors to fail and add their requests to
 * mSubscriptions, which unsubscribe clears.
 */
package com.CytaVio.module.pay.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.pay.contract.UnionInfoContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.bean.UnionInfoDao;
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

public class UnionInfoPresenter implements UnionInfoContract.Presenter {

    private Subscription subscription;
    UnionInfoContract.View view;
    private CompositeSubscription mSubscriptions;

    public UnionInfoPresenter(UnionInfoContract.View view) {
        this.view = view;
        // Calling setPresenter here is what gives the fragment its presenter, since the fragment
        // constructor only creates this object.
        this.view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void unionInfoPay(Context context) {
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getUnionInfoParamsData(context, uid);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().unionInfo(data, uid, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                UnionInfoDao unionInfoDao = new Gson().fromJson(dao, UnionInfoDao.class);
                // The parsed object is passed on unchanged, so the view decides what a null or
                // empty card list means.
                view.unionInfoSuccess(unionInfoDao);
            }
        }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void unionDelete(Context context, String card) {
        String uid = UserManager.getInstance().getUser().getUid();
        // The card string identifies which card the server removes; which row to drop is tracked
        // by the view.
        HashMap<String, Object> params = RequestParamsFactory.getUnionDeleteParamsData(context, uid, card);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().unionDelete(data, uid, new ProgressSubscriber<String>(true , context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                view.unionDeleteSuccess(baseDao.getMsg());
            }
        }));
        mSubscriptions.add(subscription);
    }

    /**
     * Nothing starts here, so the view's subscribe call on resume has no effect; loading begins
     * only with unionInfoPay.
     */
    @Override
    public void subscribe() {
        
    }

    @Override
    public void unsubscribe() {
        // Cancels the list and delete requests still pending, so their callbacks stop reaching a
        // destroyed view.
        mSubscriptions.clear();
    }
}
