/*
 * Polls the backend for the payment status of orders stored in the DBManager order table and acts
 * on the result. callbackPayResult picks the stored orders of the current user and records each
 * one in userCodeKeyCheckingOrderListMap, so one instance does not schedule an order twice. It
 * then hands a task to a single-thread executor, which posts the first query to the main looper
 * one minute later. requestPaymentResult2 calls checkOrder and keeps rescheduling itself with
 * longer waits while the status stays pending, until it gives up. On success it notifies LSDK,
 * records the user in the isNew list, sends the gdt and jrtt payment reports, and deletes the
 * order.
 */
package com.CytaVio.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.common.LApplication;
import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.bean.PaymentStatusDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.database.DBManager;
import com.CytaVio.utils.database.OrderInfo;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PaymentUtil {
    private static final String TAG = "PaymentUtil";

    /**
     * The waits are 60000, 120000, 300000 and 400000 ms. A pending order is queried about 60 s,
     * 180 s and 480 s after callbackPayResult. fourTimeDelay is never waited on; it is only passed
     * as a delayTime above threeTimeDelay to mark the last round.
     */
    private int firstTimeDelay = 1000*60;//第一次查询间隔 一分钟
    private int secondTimeDelay = 1000*60*2;//二次查询间隔 二分钟
    private int threeTimeDelay = 1000*60*5;//三次查询
    private int fourTimeDelay = 1000*60*6+40*1000;

    /**
     * The tasks only post delayed messages to the main looper and return at once. So every stored
     * order gets its first query about a minute later, however many orders there are.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    //已经成功处理的订单
    private List<String> mSuccessOrderIdList = new ArrayList<>();

    // "key"=userCode  "values"= orderIds;
    private Map<String,List<String>> userCodeKeyCheckingOrderListMap = new HashMap<>();

    /**
     * 支付结果查询
     * @param orderId 订单id
     * @param userCode 用户id
     * @param encryptToken 加密后token
     * @param needToShowProgress 是否显示dialog
     * @param delayTime 地几次回调了 下次查询的时间就是几
     * @param callFromInner 是否是自己内部调用 用来移除 "任务队列与查询集合 中订单数据"
     */
    private void requestPaymentResult2(final String orderId, String userCode,
                                       String encryptToken, boolean needToShowProgress,
                                       final long delayTime, final boolean callFromInner) {
        // The non-short-circuit | runs all three checks. The query is made only when orderId,
        // userCode and encryptToken are all non-empty; otherwise the call does nothing and the
        // order stays in the table.
        if (!(TextUtils.isEmpty(orderId) | TextUtils.isEmpty(userCode) | TextUtils.isEmpty(encryptToken))) {
            Log.i(TAG, "requestPaymentResult2: " +"orderId="+orderId+", is checking !!!"+" callFromInner="+callFromInner);
            HashMap<String, Object> params = RequestParamsFactory.getCheckOrder(userCode, orderId);
            // encryptToken followed by AppConfig.appKey is passed, together with the params, to
            // TransformUtil.getParams to build the request data.
            String data = TransformUtil.getParams(params, encryptToken + AppConfig.appKey);
            Subscription subscription = RetrofitUtil.getInstance().checkOrder(data, userCode,
                    new ProgressSubscriber<>(needToShowProgress,//是否显示正在加载dialog
                            LApplication.getAppContext().getApplicationContext(),//context
                            new SubscriberOnNextListener<String>() {
                                @Override
                                public void onError(String e) {
                                    // A request error ends polling for this order and deletes it
                                    // from the table.
                                    Log.i(TAG, "requestPaymentResult2 -> onError: "+e);
                                    //删除数据
                                    DBManager.getInstance(LApplication.getAppContext()).deleteOrderInfoByOrderId(orderId);
                                }

                                @Override
                                public void onNext(String msg) {
                                    PaymentStatusDao dao = (new Gson()).fromJson(msg, PaymentStatusDao.class);
                                    Log.e(TAG, "order checking back info = "+ dao.toString());
                                    //0:支付成功,1:未支付
                                    switch (dao.getStatus()) {
                                        // Status "1" means pending. On the first call, delayTime
                                        // is 120000, which lies between 0 and 300000, so the next
                                        // query is posted after 120000 with delayTime 300000. That
                                        // query matches the equality branch and posts after 300000
                                        // with 400000. If the order is still pending then, the
                                        // final branch stops polling. A delayTime of 0 or less
                                        // matches no branch. Any status other than "0" or "1" also
                                        // does nothing and leaves the order stored.
                                        case "1":
                                            //支付中
                                            if (delayTime > 0 && delayTime < threeTimeDelay){
                                                //继续请求checkOrder
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        requestPaymentResult2(orderId, userCode, encryptToken, false, threeTimeDelay,true);
                                                    }
                                                }, delayTime);
                                            }else if (delayTime == threeTimeDelay){
                                                //继续请求checkOrder
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        requestPaymentResult2(orderId, userCode, encryptToken, false, fourTimeDelay,true);
                                                    }
                                                }, delayTime);
                                            }else if (delayTime > threeTimeDelay){
                                                //查询结束，移除webView和全部数据
                                                AppConfig.isPayWebViewIsShowing = false;
                                                AppConfig.payOrderId = "";
                                                // Only rescheduled queries delete here. The first
                                                // query has delayTime 120000 and never reaches this
                                                // branch.
                                                if (callFromInner){
                                                    Log.i(TAG, "onNext: delete orderId="+orderId);
                                                    DBManager.getInstance(LApplication.getAppContext()).deleteOrderInfoByOrderId(orderId);
                                                }
                                            }
                                            break;
                                        case "0":
                                            //支付成功
                                            Log.i(TAG, "paySuccess: orderId="+orderId);
                                            // On success the pay flags are cleared and the bill
                                            // number goes to LSDK before the bookkeeping and
                                            // reports below.
                                            AppConfig.isPayWebViewIsShowing = false;
                                            AppConfig.payOrderId = "";
                                            LSDK.getInstance().actionForPaySuccess(dao.getBillNo());
                                            //是否是新用户
                                            String dirRoot= Environment.getExternalStorageDirectory().getAbsolutePath();
                                            String file_name= dirRoot+"/"+ LApplication.getAppContext().getPackageName()+"/isNew";
                                            // Records userCode in the isNew list. If the file
                                            // exists and holds entries, userCode is appended and
                                            // saved only when absent: [A] with B becomes [A, B],
                                            // while [A] with A is not rewritten. A missing file or
                                            // an empty list is replaced by a list holding only
                                            // userCode.
                                            if (new File(file_name).exists()){
                                                List<String> readList = SharedPreUtil.readListStringFromLocal(LApplication.getAppContext(), file_name);
                                                if (readList != null && readList.size()>0){
                                                    boolean isHave = false;
                                                    for (String userCode1 : readList) {
                                                        if (userCode1.equals(userCode)){
                                                            isHave = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isHave){
                                                        readList.add(userCode);
                                                        SharedPreUtil.saveListStringToDisk(readList,"isNew");
                                                    }
                                                }else {
                                                    List<String> readList1 = new ArrayList<>();
                                                    readList1.add(userCode);
                                                    SharedPreUtil.saveListStringToDisk(readList1,"isNew");
                                                }
                                            }else {
                                                List<String> strings = new ArrayList<>();
                                                strings.add(userCode);
                                                SharedPreUtil.saveListStringToDisk(strings,"isNew");
                                            }
                                            //支付成功 事件上报
                                            if (AppConfig.openGdt){
                                                // Each report uses a fresh GdtAndJrttUtil.
                                                // gdtPayMethod repeats the openGdt check itself,
                                                // while jrttPayMethod relies on the check here.
                                                new GdtAndJrttUtil().gdtPayMethod(dao);
                                            }
                                            if (AppConfig.openJrtt){
                                                new GdtAndJrttUtil().jrttPayMethod(dao);
                                            }
                                            //移除全部数据
                                            DBManager.getInstance(LApplication.getAppContext()).deleteOrderInfoByOrderId(orderId);
                                            break;
                                    }
                                }
                            }
                    )
            );
            new CompositeSubscription().add(subscription);
        }
    }

    /**
     * 主动请求userCode下单后订单支付结果
     */
    public void callbackPayResult() {
        try {
            // The executor and the date format are recreated only if they have been set to null,
            // before the table is scanned.
            if (null == executorService) {
                executorService = Executors.newFixedThreadPool(1);
            }
            if (null == simpleDateFormat) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            List<OrderInfo> orderInfoList = DBManager.getInstance(LApplication.getAppContext()).queryOrderInfo();
            if (orderInfoList != null && orderInfoList.size() > 0) {
                for (OrderInfo orderInfo : orderInfoList) {
                    String userCode = orderInfo.getUserCode();
                    // Only orders of the user from UserManager are checked; other users' orders
                    // stay in the table. An exception here falls outside the inner try, so the
                    // outer catch ends the whole scan.
                    String userCodeSP = UserManager.getInstance().getUser().getUid();
                    if (userCodeSP.equals(userCode)){
                        try {
                            String orderId = orderInfo.getOrderId();
                            //记录正在查询的订单
                            if (userCodeKeyCheckingOrderListMap != null) {
                                // An orderId already listed for this user is skipped. Otherwise it
                                // is appended to the user's list, or addOrderIdToMap creates a new
                                // list when the map is empty or has no list for the user.
                                if (!userCodeKeyCheckingOrderListMap.isEmpty()){
                                    //值非空
                                    List<String> checkingOrderList = userCodeKeyCheckingOrderListMap.get(userCode);
                                    if (null!=checkingOrderList) {
                                        //此用户有正在查询的订单
                                        if (checkingOrderList.contains(orderId)){
                                            //跳出此次循环
                                            Log.i(TAG, "callbackPayResult: orderId = "+orderId+", is have checking !!!");
                                            continue;
                                        }else {
                                            //此次订单没查过  可以添加到查询队列
                                            checkingOrderList.add(orderId);
                                            userCodeKeyCheckingOrderListMap.put(userCode, checkingOrderList);
                                        }
                                    }else {
                                        //此用户没有正在查询的订单  可以直接添加到查询队列
                                        addOrderIdToMap(userCode, orderId);
                                    }
                                }else {
                                    //map 是为空的 此时没有正在查询的订单 可以添加
                                    addOrderIdToMap(userCode, orderId);
                                }
                            }

                            String encryptToken = orderInfo.getEncryptToken();
                            // The stored token is replaced by AppConfig.EncryptToken whenever they
                            // differ, so queries use the current value. A null stored token
                            // throws, and the inner catch skips that order.
                            if (!encryptToken.equals(AppConfig.EncryptToken)){
                                encryptToken = AppConfig.EncryptToken;
                            }

                            Runnable RunnableAttendToCheckOrder = getRunnableAttendToCheckOrder(orderId, userCode, encryptToken);
                            if (RunnableAttendToCheckOrder != null){
                                executorService.execute(RunnableAttendToCheckOrder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any list already held for userCode with a new one-element list. Callers reach it
     * only when the user has no list, so no listed orderId is dropped.
     */
    private void addOrderIdToMap(String userCode, String orderId) {
        List<String> checkingOrderList = new ArrayList<>();
        checkingOrderList.add(orderId);
        if (userCodeKeyCheckingOrderListMap != null) {
            userCodeKeyCheckingOrderListMap.put(userCode,checkingOrderList);
        }
    }

    private Runnable getRunnableAttendToCheckOrder(final String orderId, final String userCode, final String encryptToken){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts the chain: after firstTimeDelay, the main looper runs the query with
                    // delayTime secondTimeDelay and callFromInner false. This sets the 120000 ms
                    // wait before the second query.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPaymentResult2(orderId, userCode, encryptToken, false, secondTimeDelay,false);
                        }
                    }, firstTimeDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return runnable;
    }
}
