/*
 * Loads the current user's gift bags. fetchGiftBagData builds request parameters from the user's
 * uid, passes them with AppConfig keys to RetrofitUtil, and forwards the answer to the view. The
 * answer string is read twice: once as GiftBagListDao for Code and Msg, and once as a JSON tree
 * for its Data array. Every request's subscription goes into mSubscriptions, which unsubscribe
 * clears.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.GiftBagContract;
import com.CytaVio.remote.bean.GiftBagDao;
import com.CytaVio.remote.bean.GiftBagListDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 礼包列表：和领取礼包用同一个接口（getGiftBag），取第一页，列表项按 GiftBagDao 解析。
 */
public class GiftBagPresenter implements GiftBagContract.Presenter {

    private GiftBagContract.View view;
    private CompositeSubscription mSubscriptions;
    /**
     * Holds only the latest request; earlier ones are still tracked by mSubscriptions.
     */
    private Subscription subscription;

    public GiftBagPresenter(GiftBagContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes every pending request and empties the set but leaves it usable for
        // later fetches, so the view gets no more callbacks from the cleared ones.
        mSubscriptions.clear();
    }

    @Override
    public void fetchGiftBagData(Context context) {
        // The uid goes both into the parameter map and, separately, as an argument of getGiftBag.
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getReceiveGiftBagParamsData(context, uid, 0);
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
                        // A Code of 1 stops here with the server's Msg; any other Code, including
                        // 0 when the field is missing, goes on to read Data.
                        if (giftBagListDao.getCode() == 1) {
                            view.getGiftBagFailed(giftBagListDao.getMsg());
                            return;
                        }
                        // 列表在 "Data" 里，这里按 GiftBagDao（名称、描述、截止时间）解析
                        JsonElement dataJson = JsonParser.parseString(s).getAsJsonObject().get("Data");
                        List<GiftBagDao> data = null;
                        if (dataJson != null && dataJson.isJsonArray()) {
                            data = new Gson().fromJson(dataJson, new TypeToken<List<GiftBagDao>>() {
                            }.getType());
                        }
                        // Example: "Data":[] or a missing or non-array Data all end as
                        // getGiftBagFailed("noData"); one or more items go to showGiftBagData.
                        if (data != null && data.size() > 0) {
                            view.showGiftBagData(data);
                        } else {
                            view.getGiftBagFailed("noData");
                        }
                    }
                }));
        mSubscriptions.add(subscription);
    }
}
