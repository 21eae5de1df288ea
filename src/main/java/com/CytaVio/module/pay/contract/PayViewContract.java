/*
 * Declares three payment requests that each take a context and an order id, and the view callbacks
 * that answer them. Each request has its own success callback carrying its own response type, and
 * all three share one fail callback with a message.
 */
package com.CytaVio.module.pay.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.PayViewAlipayDao;
import com.CytaVio.remote.bean.PayViewSpareDao;
import com.CytaVio.remote.bean.PayViewWechatDao;

public class PayViewContract {

    public interface View extends BaseView<Presenter> {

        void wechatPaySuccess(PayViewWechatDao payViewWechatDao);

        void aliPaySuccess(PayViewAlipayDao payViewAlipayDao);

        void sparePaySuccess(PayViewSpareDao payViewSpareDao);

        void fail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void wechatPay(Context context, String orderId);

        void aliPay(Context context, String orderId);

        void sparePay(Context context, String orderId);
    }
}
