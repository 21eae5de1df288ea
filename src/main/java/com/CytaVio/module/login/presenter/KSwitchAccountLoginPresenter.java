/*
 * Runs the logins offered when switching accounts: account and password, phone and verification
 * code, and fast login, which sends only parameters built from the context. Each method builds
 * parameters through RequestParamsFactory and encodes them with TransformUtil.getParams, keyed by
 * SECRETTOKEN plus appKey. It then calls the matching RetrofitUtil endpoint and reports either a
 * parsed LoginDao through loginSuccess or a message through loginFailed. All requests collect in
 * one CompositeSubscription. The constructor links the view to this presenter, and unsubscribe
 * both cancels the pending requests and unlinks the view.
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

public class KSwitchAccountLoginPresenter implements KSwitchAccountLoginContract.Presenter {
    private KSwitchAccountLoginContract.View mView;
    private CompositeSubscription mSubscriptions;
    /**
     * Holds only the most recent request, because each call overwrites it, so cancelling goes
     * through mSubscriptions.
     */
    private Subscription subscription;

    public KSwitchAccountLoginPresenter(KSwitchAccountLoginContract.View baseView) {
        this.mView = baseView;
        this.mView.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
        // After pending requests are cancelled, the view's presenter reference is cleared so that
        // the view no longer points at this presenter.
        if (mView != null)
            mView.setPresenter(null);
    }

    @Override
    public void accountPwdLogin(Context context, String accountName, final String pwd){
        // Uses the same salting as the phone login: the password is wrapped by the token on both
        // sides and MD5-hashed, so the request carries the hash rather than pwd.
        String needPwd = pwd + AppConfig.SECRETTOKEN + pwd;
        String pwdMD5 = SecurityUtils.getMD5Str(needPwd);
        HashMap<String,Object> params = RequestParamsFactory.getLoginParamsData(context,accountName, pwdMD5);
        String dataParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().login(dataParams, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String message) {
                mView.loginFailed(message);
            }
            @Override
            public void onNext(String data) {
                LoginDao dao = new Gson().fromJson(data, LoginDao.class);
                dao.setPassword(pwd);
                mView.loginSuccess(dao);
            }
        }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void phoneCodeLogin(Context context, String phoneNum, final String code){
        // The code goes to the server unhashed, and the fourth argument is always the fixed string
        // "1".
        HashMap<String,Object> params = RequestParamsFactory.getCodeLoginParamsData(context, phoneNum, code, "1");
        String dataParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().codeLogin(dataParams, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String message) {
                mView.loginFailed(message);
            }
            @Override
            public void onNext(String data) {
                LoginDao dao = new Gson().fromJson(data, LoginDao.class);
                // The verification code is stored in the dao's password slot, because this flow
                // has no password to keep.
                dao.setPassword(code);
                mView.loginSuccess(dao);
            }
        }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void fastLogin(Context context){
        HashMap<String,Object> params = RequestParamsFactory.getFastLoginParamsData(context);
        String dataParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().fastLogin(dataParams, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String message) {
                mView.loginFailed(message);
            }
            @Override
            public void onNext(String data) {
                LoginDao dao = new Gson().fromJson(data, LoginDao.class);
                // Fast login has no credential, so the password is set to an empty string and the
                // dao is marked with isFastLogin "1" so the view can tell it apart.
                dao.setPassword("");
                dao.setIsFastLogin("1");
                mView.loginSuccess(dao);
            }
        }));
        mSubscriptions.add(subscription);
    }
}
