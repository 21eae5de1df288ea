/*
 * Sends a request that binds a user name and password to the current user, then updates the shared
 * AppConfig flags and reports back to the view. The constructor hands this presenter to the view
 * through setPresenter. Every request's subscription goes into one CompositeSubscription, which
 * unsubscribe clears so replies stop reaching a view that has gone away.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.BindAccountContract;
import com.CytaVio.remote.bean.BindAccountDao;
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

public class BindAccountPresenter implements BindAccountContract.Presenter {
    BindAccountContract.View view;
    private Subscription subscription;

    public BindAccountPresenter(BindAccountContract.View view) {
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
    public void BindAccount(Context context, String userName, String password) {

         // The password is placed on both sides of AppConfig.SECRETTOKEN and the result goes
         // through SecurityUtils.getMD5Str, so only that derived string is put in the request.
         String pwd = password  + AppConfig.SECRETTOKEN + password;

        String enNewPassword = SecurityUtils.getMD5Str(pwd);

        // Needs a logged-in user, because getUser() is dereferenced with no null check.
        String uid = UserManager.getInstance().getUser().getUid();

        // Key string given to TransformUtil.getParams along with the map; the uid is also passed
        // to bindAccount next to the encoded params.
        String param = AppConfig.EncryptToken+AppConfig.appKey ;

        HashMap<String, Object> params = RequestParamsFactory.getBindAccountParamsData(context, userName, enNewPassword, uid);
        String strParam = TransformUtil.getParams(params,param);

        subscription = RetrofitUtil.getInstance().bindAccount(strParam,uid,new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>(){
            @Override
            public void onError(String e) {
                view.BindAccountFail(e);
            }

            @Override
            public void onNext(String dao) {
                BindAccountDao bindAccountDao = new Gson().fromJson(dao, BindAccountDao.class);
                // A oneKey value of 0 sets AppConfig.isOneKey to true; any other value, for
                // example 1, sets it to false.
                if (bindAccountDao.getOneKey() == 0){
                    AppConfig.isOneKey = true;
                }else{
                    AppConfig.isOneKey = false;

                }
                // The account name is stored whatever the oneKey value was.
                AppConfig.account  = userName;
                view.BindAccountSuccess(bindAccountDao.getMsg());

            }

        }));
        // The subscription field holds only the latest request, but the composite keeps them all,
        // so clear cancels every pending one.
        mSubscriptions.add(subscription);

    }
    private CompositeSubscription mSubscriptions;

}
