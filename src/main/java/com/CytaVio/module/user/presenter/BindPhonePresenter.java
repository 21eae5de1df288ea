/*
 * Handles phone binding in two steps that share the view. First verify asks the server to send a
 * code to a phone. Then BindPhone sends the phone, the hashed password and that code for the
 * current user. Replies are parsed with Gson, and BindPhone records its result in
 * AppConfig.isBindPhone. Both methods report errors through the same view.fail, and pending
 * requests are tracked in a CompositeSubscription that unsubscribe clears.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.BindPhoneContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.bean.BindPhoneDao;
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

public class BindPhonePresenter implements BindPhoneContract.Presenter {
    BindPhoneContract.View view;
    private Subscription subscription;

    public BindPhonePresenter(BindPhoneContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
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
    public void BindPhone(Context context, String phone, String password, String verify) {

         // Built the same way as in BindAccountPresenter: password, then AppConfig.SECRETTOKEN,
         // then password again, passed through getMD5Str.
         String pwd = password  + AppConfig.SECRETTOKEN + password;

        String enNewPassword = SecurityUtils.getMD5Str(pwd);

        String uid = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken+AppConfig.appKey ;

        // The verify argument is the code the user entered after the verify() request; it is
        // passed through unchanged.
        HashMap<String, Object> params = RequestParamsFactory.getBindPhoneParamsData(context, phone, enNewPassword,verify, uid);
        String strParam = TransformUtil.getParams(params,param);

        subscription = RetrofitUtil.getInstance().bindPhone(strParam,uid,new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>(){
            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                BindPhoneDao bindPhoneDao = new Gson().fromJson(dao, BindPhoneDao.class);
                // A mobile value of 0 marks the phone as bound, and any other value clears
                // AppConfig.isBindPhone. The view is told of success with the server's message in
                // both cases.
                if (bindPhoneDao.getMobile() == 0){
                    AppConfig.isBindPhone = true;
                }else{
                    AppConfig.isBindPhone = false;
                }
                view.BindPhoneSuccess(bindPhoneDao.getMsg());

            }

        }));
        mSubscriptions.add(subscription);

    }

    @Override
    public void verify(Context context, String phone) {
        // No uid is read here, so this request does not depend on getUser(). The fixed "2" is
        // passed to getVerifyParamsData as it stands.
        HashMap<String, Object> params = RequestParamsFactory.getVerifyParamsData(context, phone, "2");
        // Unlike the other requests, the key here is AppConfig.SECRETTOKEN plus appKey, and
        // verifyCode is called without a uid.
        String strParam = TransformUtil.getParams(params,AppConfig.SECRETTOKEN+AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().verifyCode(strParam,new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>(){

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                // Only the message is used; the reply code is not checked, so any reply that
                // parses is reported as success.
                BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                view.verifySuccess(baseDao.getMsg());

            }

        }));
        mSubscriptions.add(subscription);

    }

    private CompositeSubscription mSubscriptions;

}
