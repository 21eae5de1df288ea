/*
 * Drives a forgot-password screen with two server calls that share one encoding path. verify asks
 * for a code to be sent to an account, and forgetPassword sends the account, that code and a new
 * hashed password. Both build a parameter map, encode it with the key AppConfig.SECRETTOKEN +
 * AppConfig.appKey, run it through a ProgressSubscriber and report to the view through fail or the
 * matching success callback. The requests are collected in a CompositeSubscription, which
 * unsubscribe clears.
 */
package com.CytaVio.module.login.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.contract.ForgetPasswordContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.utils.SecurityUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter {

    /**
     * Package-private, unlike the private view fields of the sibling presenters; the constructor
     * sets it and the callbacks read it.
     */
    ForgetPasswordContract.View view;
    private CompositeSubscription mSubscriptions;

    private Subscription subscription;

    public ForgetPasswordPresenter(ForgetPasswordContract.View view){
        this.view = view;
        view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void forgetPassword(Context context, String accountName, String verifyCode, String pwd) {
        // The new password is hashed before it goes into the request. For an input p the MD5 is
        // taken over p + SECRETTOKEN + p, so only pwdMD5 reaches the parameter map.
        final String pwdMD5 = SecurityUtils.getMD5Str(pwd + AppConfig.SECRETTOKEN + pwd);
        HashMap<String, Object> paramsMap = RequestParamsFactory.getForgetPwdParamsData(context, accountName, verifyCode, pwdMD5);
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().forgetPasswork(data, new ProgressSubscriber<>(true, context,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String s) {
                        // No field of BaseDao is checked here, so every reply that reaches onNext
                        // is treated as success and only its msg is passed on.
                        BaseDao baseDao = new Gson().fromJson(s, BaseDao.class);
                        view.forgetPasswordSuccess(baseDao.getMsg());
                    }
                }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void verify(Context mContext, String accountName) {
        // The fixed type argument "4" is what sets this code request apart from the "5" that the
        // phone-login presenters send to the same verifyCode call.
        HashMap<String, Object> paramsMap = RequestParamsFactory.getVerifyParamsData(mContext, accountName, "4");
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().verifyCode(data, new ProgressSubscriber<>(true, mContext,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String s) {
                        BaseDao baseDao = new Gson().fromJson(s, BaseDao.class);
                        view.verifySuccess(baseDao.getMsg());
                    }
                }));
        // Overwrites the single subscription field, but the composite still holds the earlier
        // request, so clear cancels both.
        mSubscriptions.add(subscription);
    }
}
