/*
 * Submits a real name and ID card number for the current user, and reads back the real-name data
 * already on file. A passing check is pushed to the LSDK singleton, which gets a callback with the
 * adult value and stores the real and adult values. A passing check also updates the AppConfig
 * flags. Both requests use the uid and a RequestParamsFactory map encoded with
 * AppConfig.EncryptToken plus appKey. Both run under a progress subscriber held in a
 * CompositeSubscription that unsubscribe clears.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.IDCardContract;
import com.CytaVio.remote.bean.IDCardDao;
import com.CytaVio.remote.bean.UserRealDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.UserManager;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class IDCardPresenter implements IDCardContract.Presenter {
    IDCardContract.View view;
    private Subscription subscription;

    public IDCardPresenter(IDCardContract.View view) {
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
    public void IDCard(Context context, String userName, String IDCard) {
        // Needs a logged-in user, because getUser() is used with no null check.
        String uid = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken + AppConfig.appKey;

        HashMap<String, Object> params = RequestParamsFactory.getIDCardParamsData(context, userName, IDCard, uid);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().IDCard(strParam, uid, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {
                view.IDCardFail(e);
            }

            @Override
            public void onNext(String dao) {
                IDCardDao idCardDao = new Gson().fromJson(dao, IDCardDao.class);
                // An IDCard value of 0 is the passing case. The SDK callback fires first with the
                // adult value, and the flags are set after it. Any other value only clears
                // AppConfig.isIDCard.
                if (idCardDao.getIDCard() == 0) {
                    LSDK.getInstance().notifyRealNameCallback(idCardDao.getAdult());

                    AppConfig.isIDCard = true;

                    // This branch runs only when getIDCard() is 0, so the value stored here is
                    // always 0.
                    LSDK.getInstance().setRealAtPresent(idCardDao.getIDCard());
                    LSDK.getInstance().setAdultAtPresent(idCardDao.getAdult());
                    // A passing check also ends visitor status.
                    AppConfig.VISITOR = false;
                } else {
                    AppConfig.isIDCard = false;
                }
                // Runs for both outcomes with the server's message, so the view learns pass or
                // fail only from isIDCard or the text.
                view.IDCardSuccess(idCardDao.getMsg());

            }

        }));
        mSubscriptions.add(subscription);

    }

    @Override
    public void userReal(final Context context) {

        String uid = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken + AppConfig.appKey;

        HashMap<String, Object> params = RequestParamsFactory.getUserRealParamsData(context, uid);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().userReal(strParam, uid, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {

                view.loadUserRealFail(e);
            }

            @Override
            public void onNext(String dao) {

                // No code check here: the name and card fields go to the view as parsed.
                UserRealDao userRealDao = new Gson().fromJson(dao, UserRealDao.class);
                view.loadUserRealSuccess(userRealDao.getName(), userRealDao.getCard());

            }

        }));
        // Added to the same composite as IDCard, so one unsubscribe cancels both kinds of request.
        mSubscriptions.add(subscription);

    }

    private CompositeSubscription mSubscriptions;

}
