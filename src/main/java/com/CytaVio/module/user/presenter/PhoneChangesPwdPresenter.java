/*
 * Resets a password through the user's phone. verify() asks the server for a verification code,
 * and phoneChangesPwd() then sends the phone, that code and a hashed new password. Both methods
 * build a parameter map with RequestParamsFactory and turn it into one string with TransformUtil,
 * keyed by SECRETTOKEN plus appKey. Each request runs through a RetrofitUtil call wrapped in a
 * ProgressSubscriber. Errors go to view.fail, and a parsed BaseDao passes only its msg to the
 * view. Every Subscription is added to mSubscriptions, so unsubscribe() cancels all in-flight
 * requests at once.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.PhoneChangesPwdContract;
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

/**
 * description ：手机号重置密码数据处理
 */
public class PhoneChangesPwdPresenter implements PhoneChangesPwdContract.Presenter {

    /**
     * Empty: nothing loads when the view subscribes, and requests start only when the view calls
     * the contract methods.
     */
    @Override
    public void subscribe() {
    }

    PhoneChangesPwdContract.View view;
    private CompositeSubscription mSubscriptions;
    /**
     * Holds only the latest request; earlier ones are reachable only through mSubscriptions.
     */
    private Subscription subscription;

    public PhoneChangesPwdPresenter(PhoneChangesPwdContract.View view) {
        this.view = view;
        // The presenter registers itself with the view before mSubscriptions is created, so the
        // view must not start a request from inside setPresenter.
        view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes every tracked request and empties the set but keeps it usable, so
        // the same presenter can issue new requests afterwards.
        mSubscriptions.clear();
    }

    @Override
    public void phoneChangesPwd(Context context, String pwd, String phone, String verify) {
        // The hash is MD5 of the password, then SECRETTOKEN, then the password again; for pwd
        // "abc" it hashes "abc" + SECRETTOKEN + "abc". Only this hash goes into the params.
        String encryptPwd = SecurityUtils.getMD5Str(pwd + AppConfig.SECRETTOKEN + pwd);
        HashMap<String, Object> params = RequestParamsFactory.getForgetPwdParamsData(
                context, phone, verify, encryptPwd);

        String paramStr = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().forgetPasswork(paramStr,
                new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {

                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String dao) {
                        BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                        view.phoneChangesPwdSuccess(baseDao.getMsg());
                    }
                }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void verify(Context context, String phone) {
        // The literal "4" is the code-type argument for this flow; the unbinding presenter passes
        // "3" for its own code request.
        HashMap<String, Object> params = RequestParamsFactory.getVerifyParamsData(context, phone, "4");
        String paramStr = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().verifyCode(paramStr,
                new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String dao) {
                        BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                        view.verifySuccess(baseDao.getMsg());
                    }
                }));
        mSubscriptions.add(subscription);
    }

}
