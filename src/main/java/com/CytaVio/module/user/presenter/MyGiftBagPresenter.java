/*
 * Loads the current user's list of claimed gift bags and hands it to the view. The request is
 * built from the uid and a length value through RequestParamsFactory, then encoded with
 * AppConfig.EncryptToken plus appKey. It is sent through RetrofitUtil under a progress subscriber,
 * and its subscription goes into a CompositeSubscription that unsubscribe clears.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.MyGiftBagContract;
import com.CytaVio.remote.bean.MyGiftBagListDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LLog;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MyGiftBagPresenter implements MyGiftBagContract.Presenter {

    MyGiftBagContract.View view;
    private Subscription subscription;

    public MyGiftBagPresenter(MyGiftBagContract.View view) {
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
    public void loadMyGiftBag(Context context, int length) {
        // Needs a logged-in user, because getUser() is dereferenced directly.
        String uid = UserManager.getInstance().getUser().getUid();
        String param = AppConfig.EncryptToken + AppConfig.appKey;

        // length is passed to getMyGiftBagListParamsData unchanged.
        HashMap<String, Object> params = RequestParamsFactory.getMyGiftBagListParamsData(context, uid, length);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().getMyGiftBagList(strParam, uid, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {

                view.loadMyGiftBagByIdFail(e);
                LLog.e("我的礼包列表失败 "+e);
            }

            @Override
            public void onNext(String dao) {
                LLog.e("我的礼包列表成功 "+dao);

                MyGiftBagListDao myGiftBagListDao = new Gson().fromJson(dao, MyGiftBagListDao.class);

                // Code 0 passes the list on. Any other code sends the server's own msg to the fail
                // callback, the same callback used for network errors, so the view gets both
                // through one path.
                if (myGiftBagListDao.getCode() == 0) {

                    view.loadMyGiftBagSuccess(myGiftBagListDao.getMyGiftBagDaoList());

                } else {
                    view.loadMyGiftBagByIdFail(myGiftBagListDao.getMsg());
                }

            }
        }));
        mSubscriptions.add(subscription);
    }

    /**
     * Built in the constructor; clearing it cancels pending list requests, so unsubscribe should
     * run when the view goes away.
     */
    private CompositeSubscription mSubscriptions;
}
