/*
 * Adapts the game's SDK calls to the Lgame channel SDK. init hands the AppId and AppKey from a
 * FuseInitDao to Lgame.init; on success it sets isInitFinished and sends code 0 to LSDK, and exit,
 * login and payment check that flag first. A Lgame login success stores userName, token and mUid,
 * then posts them to the server's fuse login, whose reply is parsed into a LoginDao and sent to
 * LSDK as code 1001. mUid is later attached as the user code to payments and role data. onCreate
 * stores the Activity that Toast needs and registers the logout listener, and the remaining
 * lifecycle methods forward to Lgame.
 */
package com.EldaLio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.CytaVio.common.ExitListener;
import com.CytaVio.common.ExtraDataInfo;
import com.EldaLio.common.IRealNameCallbackAdapter;
import com.CytaVio.common.UserApiListenerInfo;
import com.CytaVio.config.AppConfig;
import com.EldaLio.remote.bean.DamePOrderDao;
import com.CytaVio.remote.bean.FuseInitDao;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.common.IRealNameCallback;
import com.CytaVio.common.InitListener;
import com.CytaVio.common.Lgame;
import com.CytaVio.common.LoginListener;
import com.CytaVio.common.LoginMessageInfo;
import com.CytaVio.common.PaymentInfo;
import com.CytaVio.sdk.LSDK;
import com.google.gson.Gson;

import rx.subscriptions.CompositeSubscription;

/**
 * 融合SDK的方法类
 */
public class FuseSDK {
    /**
     * Log tag shared by the init, login and onResume log lines.
     */
    public static final String TAG = "JiaChengSdk";

    /**
     * Set by init and cast to Activity in its callbacks, so init's context decides where the
     * failure toast and retry dialog appear.
     */
    Context mContext;

    /**
     * Both flags are written by the isReal callback registered in onCreate: a real-name result
     * sets isRealName, and isMinitor is true for any flag other than 0, e.g. flag 1 gives true and
     * flag 0 gives false.
     */
    private boolean isRealName = false;
    private boolean isMinitor = false;
    /**
     * Static, so it is shared across instances; setUserListener replaces it, and the Lgame logout
     * callback forwards "logout" to it only when it is set.
     */
    private static UserApiListenerInfo userlistenerinfo;
     /**
      * Stored by onCreate; while it is null, Toast shows nothing.
      */
     private Activity onCreateActivity;
    private static FuseSDK instance = null;

    /**
     * Off the main thread it only prints a stack trace and still returns the instance; creation
     * uses double-checked locking on LSDK.class.
     */
    public static FuseSDK getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new Exception("The SDK must use in the main thread");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (instance == null) {
            synchronized (LSDK.class) {
                if (instance == null) {
                    instance = new FuseSDK();
                }
            }
        }
        return instance;
    }


    /**
     * Becomes true on the UI thread once Lgame reports init success and is not reset here; until
     * then exit falls back to LSDK, login does nothing and payment toasts.
     */
    boolean isInitFinished;
    //提交二登
    private void login(Context context, String uid,String token, String userName, String extra) {
        LLog.e("二登准备");
        CompositeSubscription mCompositeSubscription = new CompositeSubscription();
        // The fuse login params map is turned into the request string by TransformUtil, with
        // AppConfig.SECRETTOKEN followed by AppConfig.appKey as the second argument.
        String data = TransformUtil.getParams(RequestParamsFactory.getFuseLoginParamsData(context, uid,token, userName, extra), AppConfig.SECRETTOKEN + AppConfig.appKey);
        Log.i(TAG, "login: data = "+data);
        mCompositeSubscription.add(RetrofitUtil.getInstance()
                .fuseLogin(data, new ProgressSubscriber<String>(true, context, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(String message) {
                        LLog.e("融合登录失败："+message);
                        // The server message is shown as it is; no retry is offered here, unlike
                        // Lgame login failures.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String t) {
                        LLog.e("融合登录成功");
                        // The reply is parsed as a LoginDao and sent to LSDK as message 1001, the
                        // same channel that init uses for code 0.
                        LoginDao login = new Gson().fromJson(t, LoginDao.class);
                        LSDK.getInstance().send(1001, login);
                    }
                })));
    }

    /**
     * Filled from the Lgame login result; mUid stays null until a login succeeds and is sent as
     * the user code by payment and setExtData.
     */
    private String userName;
    private String token;
    private String mUid;

    /**
     * The context must be an Activity, since it is cast when calling Lgame. On failure the state
     * is toasted and init runs again with the same arguments once the player taps 重试.
     */
    public void init(final Context context, final FuseInitDao dao) {
        mContext = context;
        Log.i(TAG, "init: 调用");
        Log.i(TAG, "init: " + dao.toString());
        // The dao's AppId and AppKey go straight to Lgame.init; a null dao would already throw
        // NullPointerException at the toString log above.
        Lgame.init((Activity) mContext, dao.getAppId(), dao.getAppKey(), new InitListener() {

            @Override
            public void fail(String state) {
                Log.i(TAG, "fail: " + state);
                ToastUtil.toastMsg((Activity) mContext, state);

                // Tapping 重试 calls init again with the same context and dao, so every failure
                // brings a new toast and dialog, with no limit on retries.
                DialogUtil.showTipTwoDialog((Activity) mContext, "初始化失败：" + state, new DialogUtil.OnTipEnsureListener() {
                    @Override
                    public void ensure() {
                        init(context, dao);
                    }
                }, "重试");
            }

            @Override
            public void initSuccess(String paramString) {
                Log.i(TAG, "initSuccess: " + paramString);
                
                Activity activity = (Activity) mContext;
                // The flag and the code 0 message are applied on the UI thread through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        isInitFinished = true;
                        LSDK.getInstance().send(0, "success");
                    }
                });
            }
        });
    }

    /**
     * Must run before Toast can show anything, since it stores the Activity; it also registers the
     * logout bridge and the real-name query that fills isRealName and isMinitor.
     */
    public void onCreate(Activity activity) {
        this.onCreateActivity = activity;
        Lgame.onCreate(activity);
        Lgame.setWelcome(false);
        Lgame.setUserListener(new com.CytaVio.common.UserApiListenerInfo() {
            @Override
            public void onLogout(Object o) {
                super.onLogout(o);
                if(userlistenerinfo!= null){
                    userlistenerinfo.onLogout("logout");
                }
            }
        });
        Lgame.isReal(activity, new IRealNameCallback() {
            @Override
            public void notRealName(String uid) {
                isRealName = false;
            }

            @Override
            public void realName(String uid, int flag) {
                isRealName = true;
                if(flag == 0){
                    isMinitor = false;
                }else {
                    isMinitor = true;
                }
            }
        });


    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {



        Lgame.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStart(Activity activity) {

        Lgame.onStart(activity);
    }

    public void onStop(Activity activity) {


        Lgame.onStop(activity);
    }


    /**
     * After init, a Lgame exit success reports "exit" to the caller, finishes the activity if
     * present, then ends the process with killProcess and System.exit; before init the call goes
     * to LSDK.exit instead.
     */
    public void exit(final Activity activity, final ExitListener exitlistener) {


        if (isInitFinished) {
            Lgame.exit(activity, new com.CytaVio.common.ExitListener() {
                @Override
                public void ExitSuccess(String msg) {
                    exitlistener.ExitSuccess("exit");

                    if(activity != null){
                        activity.finish();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                @Override
                public void fail(String paramString) {

                }
            });
        } else {
            LSDK.getInstance().exit(activity,exitlistener);
        }
    }

    /**
     * Does nothing before init finishes. A Lgame failure shows its message with a 重新登录 button that
     * calls this method again, and a success is handled on the UI thread.
     */
    public void login(final Activity activity) {

        if (isInitFinished) {
            Lgame.login(activity, new LoginListener() {
                @Override
                public void fail(String message) {
                    DialogUtil.showTipTwoDialog(activity, message, new DialogUtil.OnTipEnsureListener() {
                        @Override
                        public void ensure() {
                            login(activity);
                        }
                    }, "重新登录");
                }

                @Override
                public void loginSuccess(final Object data) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result is ignored; any other result must be a
                            // LoginMessageInfo, or the cast throws ClassCastException.
                            if (data != null) {
                                LoginMessageInfo lmessageInfo = (LoginMessageInfo) data;
                                userName = lmessageInfo.getUserName();
                                String uid = lmessageInfo.getUserCode();

                                token = lmessageInfo.getLoginToken();
                                Log.i("ll", "登录结果" + userName + "|uid:" + uid);
                                mUid = uid;
                                // The Lgame uid, token and userName go out as they are, and the
                                // extra parameter is empty.
                                login(activity, uid,token, userName, "");

                            }
                        }
                    });

                }


            });
        }

    }

    /**
     * context is cast to Activity. The order id fills both the bill number and the extra info, and
     * the user code is mUid from the last Lgame login, or null if there was none.
     */
    public void payment(Context context, DamePOrderDao order) {
        if (isInitFinished) {
            PaymentInfo orderDialogInfo = new PaymentInfo();
            orderDialogInfo.setBillNo(order.getOrderId());
            orderDialogInfo.setProductId(order.getProductId());
            orderDialogInfo.setExtraInfo(order.getOrderId());
            orderDialogInfo.setServerName(order.getServerName());
            orderDialogInfo.setServerId(order.getServerId());

            orderDialogInfo.setRoleName(order.getRoleName());
            orderDialogInfo.setRoleId(order.getRoleId());
            orderDialogInfo.setLevel(order.getLevel());
            orderDialogInfo.setBalance(order.getBalance());

            orderDialogInfo.setCurrency(order.getCurrency());
            orderDialogInfo.setVip(order.getVip());
            orderDialogInfo.setPartyName(order.getPartyName());
            orderDialogInfo.setUserCode(mUid);

            Lgame.payment((Activity) context,orderDialogInfo);
        }else{
            Toast("未调用初始化");
        }
    }

    /**
     * Returns silently when either argument is null. The uid passed on comes from UserManager's
     * current user, not from Lgame's callback; flag 1 stays 1 and any other flag, e.g. 2, is
     * reported as 0.
     */
    public void fetchRealNameStatus(Activity activity, final IRealNameCallbackAdapter realNameCallbackAdapter) {
        if (activity == null || realNameCallbackAdapter == null) {
            return;
        }

        Lgame.getRealNameInfo(activity, new IRealNameCallback() {


            @Override
            public void notRealName(String uid) {
                realNameCallbackAdapter.notRealName(UserManager.getInstance().getUser().getUid());
            }

            @Override
            public void realName(String uid, int flag) {
                if (flag == 1) {
                    realNameCallbackAdapter.realName(UserManager.getInstance().getUser().getUid(), 1);
                } else {
                    realNameCallbackAdapter.realName(UserManager.getInstance().getUser().getUid(), 0);
                }


            }
        });
    }

    /**
     * Runs the same Lgame.getRealNameInfo query, null checks and flag mapping as
     * fetchRealNameStatus.
     */
    public void showRealNamePage(Activity activity, final IRealNameCallbackAdapter realNameCallbackAdapter) {
        if (activity == null || realNameCallbackAdapter == null) {
            return;
        }

        Lgame.getRealNameInfo(activity, new IRealNameCallback() {

            @Override
            public void notRealName(String uid) {
                realNameCallbackAdapter.notRealName(UserManager.getInstance().getUser().getUid());
            }

            @Override
            public void realName(String uid, int flag) {
                if (flag == 1) {
                    realNameCallbackAdapter.realName(UserManager.getInstance().getUser().getUid(), 1);
                } else {
                    realNameCallbackAdapter.realName(UserManager.getInstance().getUser().getUid(), 0);
                }
            }

        });
    }

    public boolean getLoginState() {
        return true;
    }

    /**
     * Static, and it replaces any earlier listener; the logout bridge reads it when Lgame reports
     * a logout, so it can be set before or after onCreate.
     */
    public static void setUserListener(UserApiListenerInfo listener) {
        userlistenerinfo = listener;
    }
    /**
     * Posts to the UI thread of the Activity stored by onCreate, so it can be called from any
     * thread; without onCreate the message is dropped.
     */
    public void Toast(String msg){
        if(onCreateActivity != null){
            onCreateActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(onCreateActivity,msg,Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    public void onBackPressed(){

    }


    public void logout(Activity activity) {

        Lgame.logout(activity);
    }
    /**
     * The original data goes to LSDK.setExtData first. Lgame then gets a copy only for the five
     * scene ids in the switch, and any other id skips Lgame; a null id makes the String switch
     * throw NullPointerException.
     */
    public void setExtData(Context context, ExtraDataInfo extDataInfo) {
        LSDK.setExtData(context, extDataInfo);

        com.CytaVio.common.ExtraDataInfo extraInfo = new com.CytaVio.common.ExtraDataInfo();
        boolean knownScene = true ;
        switch (extDataInfo.getScene_Id()){
            case "selectServer":
                extraInfo.setScene_Id("selectServer");
                break;
            case "createRole":
                extraInfo.setScene_Id("createRole");
                break;
            case "levelUp":
                extraInfo.setScene_Id("levelUp");
                break;
            case "enterServer":
                extraInfo.setScene_Id("enterServer");
                break;
            case "noviceProcess":
                // Only the noviceProcess scene carries the process id.
                extraInfo.setProcessId(extDataInfo.getProcessId());
                extraInfo.setScene_Id("noviceProcess");
                break;
            default:
                knownScene = false;
                break;
        }

        if(knownScene) {
            extraInfo.setRoleId(extDataInfo.getRoleId());
            extraInfo.setRoleTime(extDataInfo.getRoleTime());
            extraInfo.setRoleName(extDataInfo.getRoleName());
            extraInfo.setLevel(extDataInfo.getLevel());


            extraInfo.setServerId(extDataInfo.getServerId());
            extraInfo.setServerName(extDataInfo.getServerName());
            extraInfo.setBalance(extDataInfo.getBalance());
            extraInfo.setVip(extDataInfo.getVip());
            extraInfo.setCurrency(extDataInfo.getCurrency());
            extraInfo.setPower(extDataInfo.getPower());
            // The user code is the stored Lgame uid, which is null before a successful login.
            extraInfo.setUserCode(mUid);

            Lgame.setExtraData((Activity) context, extraInfo);
        }
    }
    /**
     * The lifecycle hooks from here on are static and forward to Lgame without needing
     * getInstance.
     */
    public static void onPause(Activity activity) {
        Lgame.onPause(activity);
    }

    public static void onResume(Activity activity) {
        Lgame.onResume(activity);
        Log.i(TAG, "onResume: ....................");
    }

    public static void onRestart(Activity activity) {
        Lgame.onRestart(activity);
    }

    public static void onDestroy(Activity activity) {

        Lgame.onDestroy(activity);
    }



    public static void onNewIntent(Intent intent) {

        Lgame.onNewIntent(intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Lgame.onActivityResult(activity, requestCode, resultCode, data);
    }
}
