/*
 * Changes the logged-in user's password from the old and new values. Both passwords are hashed and
 * combined with the current uid into a parameter map. The map is serialized with EncryptToken plus
 * appKey as the key and sent through RetrofitUtil.pwdChangesPwd. The response msg or the error
 * text goes back to the view, and the Subscription is tracked in mSubscriptions so unsubscribe()
 * can cancel it.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.PwdChangesPwdContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.SecurityUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * description ：密码找回密码
 */
public class PwdChangesPwdPresenter implements PwdChangesPwdContract.Presenter {

    @Override
    public void subscribe() {
    }

    PwdChangesPwdContract.View view;
    private CompositeSubscription mSubscriptions;
    private Subscription subscription;

    public PwdChangesPwdPresenter(PwdChangesPwdContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void pwdChangesPwd(Context context, String Oldpwd, String newPwd) {
        // Both passwords use the same MD5(pwd + SECRETTOKEN + pwd) scheme as the phone reset
        // presenter, so the two paths hash the same password to the same value.
        String OldpwdEncrypt = SecurityUtils.getMD5Str(Oldpwd + AppConfig.SECRETTOKEN + Oldpwd);
        String pwdNewEncrypt = SecurityUtils.getMD5Str(newPwd + AppConfig.SECRETTOKEN + newPwd);
        // This requires UserManager to hold a user at call time. The uid goes both into the params
        // and as a separate argument to the call.
        String userIdStr = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getPwdChangesPwdParamsData(
                context, OldpwdEncrypt,pwdNewEncrypt,userIdStr);

        // The phone-reset and code requests are keyed on SECRETTOKEN, but this user-bound request
        // is keyed on EncryptToken.
        String paramStr = TransformUtil.getParams(params, AppConfig.EncryptToken+ AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().pwdChangesPwd(paramStr,userIdStr,
                new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {

                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String dao) {
                        // Every response that parses is sent to pwdChangesPwdSuccess with its msg,
                        // whatever other fields BaseDao carries.
                        BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                        view.pwdChangesPwdSuccess(baseDao.getMsg());
                    }
                }));
        mSubscriptions.add(subscription);
    }
}
