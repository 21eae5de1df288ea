/*
 * Places a payment order and routes the result to a payment flow. pay picks the user id, builds
 * and encodes the order parameters and calls RetrofitUtil.order. On success it parses a
 * PayOrderDao, copies the caller's PaymentInfo details onto it, and either hands it to FuseSDK or
 * opens BaseAccountActivity with the raw response. Errors only show a toast. Requests are tracked
 * in the CompositeSubscription created by the Context constructor.
 */
package com.CytaVio.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.CytaVio.common.PaymentInfo;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.PayOrderDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.sdk.FuseSDK;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PayData {
    private CompositeSubscription subscriptions = null;
    /**
     * Set only by the one-argument constructor; pay uses its own context parameter instead.
     */
    private Context context;

    public PayData() {
    }

    public PayData(Context context) {
        this();
        this.context = context;
        subscriptions = new CompositeSubscription();
    }

    public void pay(final Context context, final PaymentInfo paymentInfo) {
        String uid = UserManager.getInstance().getUser().getUid();
        // A non-empty user code in paymentInfo replaces the logged-in uid and is saved as the
        // user's uid, keeping the current name and password, so later reads from UserManager see
        // the new id.
        if (!TextUtils.isEmpty(paymentInfo.getUserCode())){
            uid = paymentInfo.getUserCode();
            UserManager.getInstance().saveUser(UserManager.getInstance().getUser().getUserName(),UserManager.getInstance().getUser().getPwd(),uid);
        }
        // Order parameters are encoded with EncryptToken plus appKey, not with the SECRETTOKEN
        // used by the login requests.
        HashMap<String, Object> params = RequestParamsFactory.getPamentParamsData(context,
                paymentInfo, uid);
        String goParams = TransformUtil.getParams(params,
                AppConfig.EncryptToken + AppConfig.appKey);
        Subscription subscription = RetrofitUtil.getInstance().order(goParams,
                uid,
                new ProgressSubscriber<String>(true, context,
                        new SubscriberOnNextListener<String>() {
                            @Override
                            public void onError(String message) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(String data) {
                                LLog.e("下单成功  --> " + data);
                                PayOrderDao dao = new Gson().fromJson(data, PayOrderDao.class);
                                // 将传入的部分参数给dao置入新属性
                                dao.setBillNo(paymentInfo.getBillNo());
                                dao.setProductId(paymentInfo.getProductId());
                                dao.setExtraInfo(paymentInfo.getExtraInfo());
                                dao.setServerName(paymentInfo.getServerName());
                                dao.setServerId(paymentInfo.getServerId());
                                dao.setRoleName(paymentInfo.getRoleName());
                                dao.setRoleId(paymentInfo.getRoleId());
                                dao.setLevel(paymentInfo.getLevel());
                                dao.setVip(paymentInfo.getVip());
                                dao.setBalance(paymentInfo.getBalance());
                                dao.setCurrency(paymentInfo.getCurrency());
                                dao.setPartyName(paymentInfo.getPartyName());

                                // Fusion builds send the order to FuseSDK when it is not flagged
                                // isChange. A flagged order still goes to FuseSDK when the app
                                // name equals the one fixed string. Non-fusion builds and all
                                // remaining flagged orders open the account activity.
                                if (AppConfig.isFusion && !dao.isChange()){
                                    FuseSDK.getInstance().payment(context, dao);
                                }else if(AppConfig.isFusion && LUtils.getAppName(context).equals("百龙霸业")){
                                    FuseSDK.getInstance().payment(context, dao);
                                } else {
                                    // This branch casts context to Activity to turn off the
                                    // transition animation, so callers that reach it must pass an
                                    // Activity.
                                    Intent intent = new Intent(context, BaseAccountActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The activity receives the raw response JSON, so the fields
                                    // copied onto dao above do not reach it.
                                    bundle.putString("pay_info", data);
                                    intent.putExtras(bundle);
                                    intent.putExtra("showingType", 2);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(0, 0);
                                }
                            }
                        }));
        subscriptions.add(subscription);
    }
}
