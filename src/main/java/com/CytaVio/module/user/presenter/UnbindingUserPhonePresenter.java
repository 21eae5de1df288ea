/*
 * Unbinds a phone number from the logged-in account in two steps. verify() requests a code for the
 * phone, then unBindingUserPhone() sends the phone, code and uid. The code request is keyed on
 * SECRETTOKEN and the unbinding request on EncryptToken, and both run through RetrofitUtil with a
 * ProgressSubscriber. The unbinding response also sets the static AppConfig.isBindPhone and
 * AppConfig.isOneKey flags before the view hears of success. All Subscriptions go into
 * mSubscriptions, so unsubscribe() cancels them together.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.UnbindingUserPhoneContract;
import com.CytaVio.remote.bean.BaseDao;
import com.CytaVio.remote.bean.UnbundlingDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * description ：解绑手机号View处理类
 */
public class UnbindingUserPhonePresenter implements UnbindingUserPhoneContract.Presenter {

    @Override
    public void subscribe() {
    }

    UnbindingUserPhoneContract.View view;
    private CompositeSubscription mSubscriptions;
    /**
     * This is overwritten by each request; cancelling relies on mSubscriptions, which keeps every
     * one.
     */
    private Subscription subscription;

    public UnbindingUserPhonePresenter(UnbindingUserPhoneContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void unBindingUserPhone(Context context, String phone, String verify) {
        // This requires UserManager to hold a user at call time. The uid is sent both in the
        // params and as a separate argument to unbindPhone.
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getUnBundlingPhoneParamsData(
                context, phone, verify
                ,uid);
        String paramStr = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().unbindPhone(paramStr,uid,
                new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {

                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String dao) {
                        UnbundlingDao unbundlingDao = new Gson().fromJson(dao, UnbundlingDao.class);
                        // A mobile value of 0 sets isBindPhone true, and any other value sets it
                        // false; for example, a response with mobile 1 clears the flag.
                        if (unbundlingDao.getMobile() == 0) {
                            AppConfig.isBindPhone = true;
                        } else {
                            AppConfig.isBindPhone = false;
                        }

                        // oneKey follows the same rule: 0 sets isOneKey true and anything else
                        // sets it false. Both flags are written before the view callback, so the
                        // view reads the updated values.
                        if (unbundlingDao.getOneKey() == 0) {
                            AppConfig.isOneKey = true;
                        } else {
                            AppConfig.isOneKey = false;
                        }
                        // Besides msg, the view receives the name field from the response.
                        view.unBindingUserPhoneSuccess(unbundlingDao.getMsg(),unbundlingDao.getName());
                    }
                }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void verify(Context context, String phone) {
        // The literal "3" is the code-type argument for this flow; the phone reset presenter
        // passes "4".
        HashMap<String, Object> params = RequestParamsFactory.getVerifyParamsData(context, phone, "3");
        String paramStr = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().verifyCode(paramStr,
                new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        view.fail(e);
                    }

                    @Override
                    public void onNext(String dao) {
                        // Only msg is passed on, and verifySuccess fires for every response that
                        // parses.
                        BaseDao baseDao = new Gson().fromJson(dao, BaseDao.class);
                        view.verifySuccess(baseDao.getMsg());
                    }
                }));
        mSubscriptions.add(subscription);
    }
}
