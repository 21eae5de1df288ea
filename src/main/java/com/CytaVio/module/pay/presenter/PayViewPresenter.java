/*
 * Sends Alipay, WeChat or spare payment requests for an order and passes the parsed replies back
 * to the view. All three methods take the same path. Each reads the uid, builds params from
 * RequestParamsFactory, encodes them with EncryptToken plus appKey, and calls its RetrofitUtil
 * endpoint. The reply is parsed with Gson into the matching Dao, the requested orderId is stored
 * on it, and the matching success callback is called; errors go to fail. Requests collect in
 * mSubscriptions, and unsubscribe detaches and nulls the view and then clears them, so the pay
 * methods belong before unsubscribe.
 */
package com.CytaVio.module.pay.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.pay.contract.PayViewContract;
import com.CytaVio.remote.bean.PayViewAlipayDao;
import com.CytaVio.remote.bean.PayViewSpareDao;
import com.CytaVio.remote.bean.PayViewWechatDao;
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
 * 支付方式：
 * 发送支付宝、微信及spare支付请求，并将结果回传给View
 */
public class PayViewPresenter implements PayViewContract.Presenter {

    private Subscription subscription;
    /**
     * Set once in the constructor and nulled by unsubscribe; every request callback reads it.
     */
    PayViewContract.View view;
    private CompositeSubscription mSubscriptions;

    public PayViewPresenter(PayViewContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // The view is detached and nulled before the pending requests are cleared, and clearing
        // stops those requests from delivering more callbacks.
        if (view != null) {
            view.setPresenter(null);
            view = null;
        }
        if (subscription != null) {
            subscription = null;
        }
        mSubscriptions.clear();
    }

    @Override
    public void aliPay(Context context, final String orderId) {
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getAliPayParamsData(context, uid, orderId);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        // The true flag passed to ProgressSubscriber is also used for the WeChat, spare, card and
        // card-list requests, while the record query passes false.
        subscription = RetrofitUtil.getInstance().alipay(data, uid, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                PayViewAlipayDao payViewAlipayDao = new Gson().fromJson(dao, PayViewAlipayDao.class);
                // The result object gets the order it was requested for, so aliPaySuccess receives
                // the payment data and its order together.
                payViewAlipayDao.setOrderId(orderId);
                view.aliPaySuccess(payViewAlipayDao);
            }
        }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void wechatPay(Context context, final String orderId) {
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getWechatPayParamsData(context, uid, orderId);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().wechat(data, uid, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                PayViewWechatDao payViewWechatDao = new Gson().fromJson(dao, PayViewWechatDao.class);
                // As with Alipay, the requested order is stored on the parsed WeChat result before
                // the view sees it.
                payViewWechatDao.setOrderId(orderId);
                view.wechatPaySuccess(payViewWechatDao);
            }
        }));
        mSubscriptions.add(subscription);
    }

    @Override
    public void sparePay(Context context, final String orderId) {
        String uid = UserManager.getInstance().getUser().getUid();
        HashMap<String, Object> params = RequestParamsFactory.getSparePayParamsData(context, uid, orderId);
        String data = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().spare(data, uid, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String e) {
                view.fail(e);
            }

            @Override
            public void onNext(String dao) {
                PayViewSpareDao payViewSpareDao = new Gson().fromJson(dao, PayViewSpareDao.class);
                // The spare result also carries the requested orderId before it reaches
                // sparePaySuccess.
                payViewSpareDao.setOrderId(orderId);
                view.sparePaySuccess(payViewSpareDao);
            }
        }));
        mSubscriptions.add(subscription);
    }
}
