/*
 * Asks the server to send a login verification code to a phone number and tells the view when that
 * request succeeds. fetchPhoneCode builds the parameters and encodes them with the key
 * AppConfig.SECRETTOKEN + AppConfig.appKey. It sends them through a ProgressSubscriber, shows any
 * error as a Toast and passes the server's msg to sendPhoneCodeFinish. unsubscribe tears down both
 * the requests and the link to the view.
 */
package com.CytaVio.module.login.presenter;

import android.content.Context;
import android.widget.Toast;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.contract.KPhoneLoginContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class KPhoneLoginPresenter implements KPhoneLoginContract.Presenter {

    private KPhoneLoginContract.View mView;
    private CompositeSubscription mSubscriptions;

    private Subscription subscription;

    public KPhoneLoginPresenter(KPhoneLoginContract.View loginView) {
        mView = loginView;
        mView.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // The composite is set to null after it is cleared, unlike in the other presenters.
        // fetchPhoneCode ends by adding to it, so it must not be called again after unsubscribe.
        if (mSubscriptions != null) {
            mSubscriptions.clear();
            mSubscriptions = null;
        }
        if(subscription != null){
            subscription = null;
        }
        // Detaches the view in both directions, so an instance cannot be reused once it has been
        // unsubscribed.
        if(mView != null){
            mView.setPresenter(null);
            mView = null;
        }
    }

    @Override
    public void fetchPhoneCode(final Context context, String phone) {
        // Sends the same "5" type as KPhoneCodeLoginPresenter.fetchPhoneCode, so both screens
        // trigger the same kind of code.
        HashMap<String, Object> paramsMap = RequestParamsFactory.getVerifyParamsData(context, phone, "5");
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().verifyCode(data, new ProgressSubscriber<>(true, context,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {

                        Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        BaseDao baseDao = new Gson().fromJson(s, BaseDao.class);
                        mView.sendPhoneCodeFinish(baseDao.getMsg());

                    }
                }));
        mSubscriptions.add(subscription);
    }

}
