/*
 * Serves the view of KSwitchAccountLoginContract with three ways to log in. These are a hashed
 * account password, a phone verification code and a fast login built from the Context alone. Each
 * one builds a parameter map, encodes it with the key AppConfig.SECRETTOKEN + AppConfig.appKey,
 * sends it through a ProgressSubscriber and parses the reply into LoginDao. The fast login then
 * chooses one of three view callbacks based on loginStatus. The requests share one
 * CompositeSubscription, and unsubscribe also detaches the view, so the presenter cannot be used
 * after that.
 */
package com.CytaVio.module.login.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.contract.KSwitchAccountLoginContract;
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

public class KLoginFirstPresenter implements KSwitchAccountLoginContract.Presenter {

    private KSwitchAccountLoginContract.View mView;
    private CompositeSubscription mSubscriptions;

    private Subscription subscription;

    public KLoginFirstPresenter(KSwitchAccountLoginContract.View loginView) {
        mView = loginView;
        mView.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Clears the pending requests first so that no callback can run after mView is set to null
        // below.
        mSubscriptions.clear();
        if (subscription != null) {
            subscription = null;
        }
        // Detaches in both directions, so the view drops its presenter and the presenter drops its
        // view. Any later request would dereference a null mView in its callback, so the instance
        // is single-use after this.
        if (mView != null) {
            mView.setPresenter(null);
            mView = null;
        }
    }

    @Override
    public void accountPwdLogin(Context mContext, final String accountName, final String pwd) {
        final String pwdMD5 = SecurityUtils.getMD5Str(pwd + AppConfig.SECRETTOKEN + pwd);
        HashMap<String, Object> paramsMap = RequestParamsFactory.getLoginParamsData(mContext, accountName, pwdMD5);
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().login(data, new ProgressSubscriber<>(true, mContext,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        mView.loginFailed(e);
                    }

                    @Override
                    public void onNext(String s) {
                        LoginDao loginDao = new Gson().fromJson(s, LoginDao.class);
                        loginDao.setPassword(pwd);
                        mView.loginSuccess(loginDao);
                    }
                }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void phoneCodeLogin(Context mContext, final String accountName, final String verifyCode) {
        // The type argument "1" differs from the "0" that KPhoneCodeLoginPresenter passes to the
        // same getCodeLoginParamsData call.
        HashMap<String, Object> paramsMap = RequestParamsFactory.getCodeLoginParamsData(mContext, accountName, verifyCode, "1");
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().codeLogin(data, new ProgressSubscriber<>(true, mContext,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        mView.loginFailed(e);
                    }

                    @Override
                    public void onNext(String s) {
                        LoginDao loginDao = new Gson().fromJson(s, LoginDao.class);
                        // The verification code is stored as the LoginDao password because this
                        // flow has no typed password to carry.
                        loginDao.setPassword(verifyCode);
                        mView.loginSuccess(loginDao);
                    }
                }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void fastLogin(Context mContext) {
        HashMap<String,Object> params = RequestParamsFactory.getFastLoginParamsData(mContext);
        final String data = TransformUtil.getParams(params,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().fastLogin(data,new ProgressSubscriber<>(true, mContext,
                new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {
                mView.loginFailed(e);
            }

            @Override
            public void onNext(String s) {
                LoginDao loginDao = new Gson().fromJson(s, LoginDao.class);
                // Every reply from this path is marked with "1" as its fast-login flag before any
                // branch runs, so all three view callbacks receive the flag.
                loginDao.setIsFastLogin("1");
                int loginStatus = loginDao.getLoginStatus();
                // A loginStatus of 0 logs in at once, 1 sends the user to phone login, and any
                // other value sends the user to account login.
                if(loginStatus == 0) {
                    // Math.random() lies in [0,1), so the factor is in [1,10) and code is in
                    // [100000,1000000). After the cast the result is always a six-digit int; for
                    // example, 0.5 gives 5.5 * 100000 = 550000.
                    double code = (((Math.random()*9 + 1) * 100000));
                    int randomPwd = (int)code;

                    loginDao.setPassword(randomPwd+"");
                    mView.loginSuccess(loginDao);
                } else if(loginStatus == 1){
                    mView.usePhoneLogin(loginDao);
                }else {
                    mView.useAccountLogin(loginDao);
                }
            }
        }));
        mSubscriptions.add(subscription);
    }

}
