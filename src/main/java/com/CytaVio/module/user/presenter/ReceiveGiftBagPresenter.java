/*
 * Loads the gift bags for the current user. fetchGiftBagData reads the uid, serializes the request
 * with EncryptToken plus appKey and calls RetrofitUtil.getGiftBag. The raw JSON is parsed into
 * GiftBagListDao and sent either to showGiftBagData or to getGiftBagFailed. Transport errors, a
 * failure code and an empty result all end in getGiftBagFailed, so the view tells them apart only
 * by the message. Requests are tracked in mSubscriptions for unsubscribe().
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.ReceiveGiftBagContract;
import com.CytaVio.remote.bean.GiftBagListDao;
import com.CytaVio.remote.bean.ReceiveGiftBagDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ReceiveGiftBagPresenter implements ReceiveGiftBagContract.Presenter {
    @Override
    public void subscribe() {

    }

    ReceiveGiftBagContract.View view;
    private CompositeSubscription mSubscriptions;
    private Subscription subscription;

    public ReceiveGiftBagPresenter(ReceiveGiftBagContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void fetchGiftBagData(Context context, int length) {
        String uid = UserManager.getInstance().getUser().getUid();
        // length is passed unchanged into the request params along with the uid. The same uid is
        // also sent separately to getGiftBag below.
        HashMap<String, Object> params = RequestParamsFactory.getReceiveGiftBagParamsData(context, uid, length);
        String paramStr = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().getGiftBag(paramStr, uid,
                new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        view.getGiftBagFailed(e);
                    }

                    @Override
                    public void onNext(String s) {
                        GiftBagListDao giftBagListDao = new Gson().fromJson(s, GiftBagListDao.class);
                        // Only a code of exactly 1 counts as failure and shows the server msg. Any
                        // other code, 0 included, is read as success and goes on to the list
                        // check.
                        if (giftBagListDao.getCode() == 1) {
                            view.getGiftBagFailed(giftBagListDao.getMsg());
                        } else {
                            List<ReceiveGiftBagDao> data = giftBagListDao.getReceiveGiftBagDaoList();
                            // A null or empty list is reported as the failure text "noData". For
                            // example, code 0 with an empty list calls getGiftBagFailed("noData"),
                            // not showGiftBagData.
                            if (data != null && data.size() > 0) {
                                view.showGiftBagData(data);
                            } else {
                                view.getGiftBagFailed("noData");
                            }
                        }
                        // The raw response is logged at error level after the view is updated, for
                        // every response that parses.
                        LLog.e("获取礼包数据  ------->    " + s);
                    }
                }));
        mSubscriptions.add(subscription);
    }

}
