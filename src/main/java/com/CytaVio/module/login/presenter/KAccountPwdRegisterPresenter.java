/*
 * Registers a new account and treats the server's reply as a login. registerAndLogin hashes the
 * password, builds the register parameters and encodes them with the key AppConfig.SECRETTOKEN +
 * AppConfig.appKey. It then sends the request through a ProgressSubscriber and passes a parsed
 * LoginDao to the view's loginSuccess, or the error text to loginFailed. The requests are
 * collected in a CompositeSubscription that unsubscribe clears.
 */
package com.CytaVio.module.login.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.contract.KAccountPwdRegisterContract;
import com.CytaVio.remote.bean.LoginDao;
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

public class KAccountPwdRegisterPresenter implements KAccountPwdRegisterContract.Presenter {

    private KAccountPwdRegisterContract.View mView;
    private CompositeSubscription mSubscriptions;

    private Subscription subscription;

    public KAccountPwdRegisterPresenter(KAccountPwdRegisterContract.View loginView) {
        mView = loginView;
        mView.setPresenter(this);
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
    public void registerAndLogin(Context context, final String accountName, final String pwd) {
        final String pwdMD5 = SecurityUtils.getMD5Str(pwd + AppConfig.SECRETTOKEN + pwd);
        // Passes the fixed int 1 as the last argument and uses the same MD5 scheme as login, so
        // the hash stored at registration matches what accountPwdLogin sends later.
        HashMap<String, Object> paramsMap = RequestParamsFactory.getRegisterParamsData(context, accountName, pwdMD5, 1);
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().register(data, new ProgressSubscriber<>(true, context,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        mView.loginFailed(e);
                    }

                    @Override
                    public void onNext(String s) {
                        LoginDao loginDao = new Gson().fromJson(s, LoginDao.class);
                        // The plain typed password goes into the LoginDao, just as it does in
                        // KAccountPwdLoginPresenter, so the view's loginSuccess handles both flows
                        // the same way.
                        loginDao.setPassword(pwd);
                        mView.loginSuccess(loginDao);
                    }
                }));
        mSubscriptions.add(subscription);
    }
}
