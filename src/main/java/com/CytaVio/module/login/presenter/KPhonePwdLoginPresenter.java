/*
 * Logs in with a phone number and password. The password is salted and MD5-hashed, packed into
 * request parameters and sent through RetrofitUtil.login. The parsed LoginDao, or the error
 * message, is handed back to the view. The constructor links view and presenter both ways, and
 * every request's Subscription is kept in one CompositeSubscription so that unsubscribe can cancel
 * whatever is still pending.
 */
package com.CytaVio.module.login.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.contract.KPhonePwdLoginContract;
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

public class KPhonePwdLoginPresenter implements KPhonePwdLoginContract.Presenter {
    private KPhonePwdLoginContract.View mView;
    private CompositeSubscription mSubscriptions;
    private Subscription subscription;

    public KPhonePwdLoginPresenter(KPhonePwdLoginContract.View baseView) {
        this.mView = baseView;
        this.mView.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes every pending login and empties the composite, which stays usable
        // for later calls.
        mSubscriptions.clear();
    }

    @Override
    public void phonePwdLogin(Context context,String phoneNum,final String pwd){
        // The plain password is wrapped on both sides by the secret token before hashing, e.g.
        // "abc" becomes "abc" + token + "abc", so the request carries the hash rather than pwd
        // itself.
        String needPwd = pwd + AppConfig.SECRETTOKEN + pwd;
        String pwdMD5 = SecurityUtils.getMD5Str(needPwd);
        HashMap<String,Object> params = RequestParamsFactory.getLoginParamsData(context,phoneNum, pwdMD5);
        String dataParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().login(dataParams, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String message) {
                mView.loginFailed(message);
            }
            @Override
            public void onNext(String data) {
                LoginDao dao = new Gson().fromJson(data, LoginDao.class);
                // The plain pwd, not its hash, is put on the parsed dao before it reaches the
                // view.
                dao.setPassword(pwd);
                mView.loginSuccess(dao);
            }
        }));
        mSubscriptions.add(subscription);
    }
}
