/*
 * Asks the server for the accounts that match data built from a Context and passes the outcome to
 * a view. loadAllAccounts builds a parameter map and encodes it with a key made from
 * AppConfig.SECRETTOKEN followed by AppConfig.appKey. It then sends a findAccount request through
 * a ProgressSubscriber, whose listener parses the JSON reply into FindAccountDao and calls either
 * the view's success or its failure callback. Every request goes into one CompositeSubscription,
 * which unsubscribe clears.
 */
package com.CytaVio.module.login.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.contract.ForgetAccountContract;
import com.CytaVio.remote.bean.AccountDao;
import com.CytaVio.remote.bean.FindAccountDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.utils.LLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ForgetAccountPresenter implements ForgetAccountContract.Presenter {

    private ForgetAccountContract.View mView;
    /**
     * Collects every request this presenter starts so that unsubscribe can cancel them all at
     * once; clear leaves the composite usable for later requests.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * Holds only the latest request, because each call overwrites it; the composite is what keeps
     * track of earlier ones.
     */
    private Subscription subscription;

    public ForgetAccountPresenter(ForgetAccountContract.View loginView) {
        mView = loginView;
        // The presenter registers itself with the view before the composite is created, so the
        // view must not start a request from inside setPresenter.
        mView.setPresenter(this);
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
    public void loadAllAccounts(Context context) {
        HashMap<String, Object> paramsMap = RequestParamsFactory.getFindAccountParamsData(context);
        final String data = TransformUtil.getParams(paramsMap,
                AppConfig.SECRETTOKEN + AppConfig.appKey);
        subscription = RetrofitUtil.getInstance().findAccount(data, new ProgressSubscriber<>(true, context,
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String e) {
                        mView.loadedAllAccountFail(e);
                    }

                    @Override
                    public void onNext(String s) {
                        LLog.e("找回账号  == " + s);
                        // The raw reply is logged just before it is parsed, which shows exactly
                        // what Gson received if the mapping fails.
                        FindAccountDao findAccountDao = new Gson().fromJson(s, FindAccountDao.class);
                        List<AccountDao> accountDaoList = findAccountDao.getAccountDaoList();
                        // A missing list and an empty list both count as failure and send a fixed
                        // message, so the success callback always receives at least one account.
                        if (accountDaoList != null && accountDaoList.size() > 0) {
                            mView.loadedAllAccountSuccess(accountDaoList);
                        } else {
                            mView.loadedAllAccountFail("找不到账号");
                        }
                    }
                }));
        mSubscriptions.add(subscription);
    }
}
