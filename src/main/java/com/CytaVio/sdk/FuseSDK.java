/*
 * Connects a game to MiCommplatform and to its own login server, reporting results through
 * LSDK.getInstance().send codes. initAtApplication reads the app id and key from SDK params and
 * initializes the platform. initAtMainActivity, onCreate and onDestroy hook it into the main
 * activity, but only when AppConfig.isFusion is set. login runs the platform login; on success
 * loginPlusx posts uid and session to the server with parameters signed and encrypted by
 * TransformUtil.getParams. Payment, role data and exit are forwarded to the platform. mContext
 * must be set by init or initAtMainActivity before login.
 */
package com.CytaVio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.CytaVio.common.ExitListener;
import com.CytaVio.common.ExtraDataInfo;
import com.CytaVio.common.IRealNameCallback;
import com.CytaVio.common.UserApiListenerInfo;
import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.bean.FuseInitDao;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.remote.bean.PayOrderDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.SDKParams;
import com.CytaVio.utils.ToastUtil;
import com.google.gson.Gson;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class FuseSDK{


	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static FuseSDK instance = null;
	/**
	 * These codes are passed to LSDK send. A successful server login sends 1001, not
	 * LOGIN_SUCCESS.
	 */
	public final static int LOGIN_SUCCESS = 1;
	public final static int LOGIN_FAIL = 2;
	public final static int CONFIG_ERR = 3;

	/**
	 * Set only by setUserListener. logout dereferences it without a check, so the listener must be
	 * set first.
	 */
	private static UserApiListenerInfo userlistenerinfo;
	/**
	 * Assigned only in initAtMainActivity under fusion mode.
	 */
	private static CompositeSubscription mSubscriptions;
	/**
	 * Passed to loginPlusx from the login callback, so it must be set before login completes.
	 */
	private Context mContext;
	private static String appId = "";
	private static String appKey = "";
	/**
	 * 返回SDK单例模式的实例化对象
	 * （务必在主线程调用）
	 * @return
	 */
	public static FuseSDK getInstance() {
		// The thread check only prints a stack trace; the call continues and still returns the
		// instance.
		if(Looper.myLooper()!=Looper.getMainLooper()){
			try {
				throw new Exception("The SDK must use in the main thread");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The second check inside the lock skips creation when another thread made the instance
		// while this one waited.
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
	 * 获取登陆状态（始终返回true）
	 */
	public boolean getLoginState(){
		return true;
	}

	/**
	 * 初始化，并提示初始化成功
	 * @param context
	 * @param dao
	 */
	public void init(Context context, FuseInitDao dao) {
		mContext = context;
		// Casts to Activity, so a non-Activity context throws ClassCastException.
		ToastUtil.toastMsg((Activity) mContext,"初始化成功");
	}

	/**
	 * 打开登陆界面
	 */
	public void login(Activity activity){
		// Returns at once. The outcome arrives later via the platform callback and LSDK send.
		loginXiaomi(activity);
	}
	public Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static void initAtApplication(Context context,String resourceClassName) {
	    if (AppConfig.isFusion) {
			SDKParams sdkParams = LUtils.getSDKParams(context);
			// Missing keys in the SDK params leave the platform initialized with whatever
			// getString returns.
			appId = sdkParams.getString("XIAOMI_APPID");
			appKey = sdkParams.getString("XIAOMI_APPKEY");
			MiAppInfo mMiAppInfo = new MiAppInfo();
			mMiAppInfo.setAppId(appId);
			mMiAppInfo.setAppKey(appKey);
			// The init callback only logs, so nothing here waits for init to finish.
			MiCommplatform.Init(context, mMiAppInfo, new OnInitProcessListener() {
				public void finishInitProcess(List<String> loginMethod, int gameConfig) {
					Log.i("plusx", "xiaomi sdk init.");
				}

				@Override
				public void onMiSplashEnd() {
				}
			});
		}
	}
	public void initAtMainActivity(Context context) {
		if (AppConfig.isFusion) {
			mSubscriptions = new CompositeSubscription();
			mContext = context;
		}
	}
	/**
	 * payOrderDao 生成充值信息的Dao对象
	 */
	public void payment(final Context context, PayOrderDao payOrderDao) {
		// The amount string is parsed, then truncated to an int: "6.9" becomes 6. Non-numeric text
		// throws NumberFormatException.
		Double dAmonut = Double.valueOf(payOrderDao.getAmount());
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(payOrderDao.getOrderId());
		// The order id is sent both as the order id and as the user info.
		miBuyInfo.setCpUserInfo(payOrderDao.getOrderId());
		miBuyInfo.setAmount(dAmonut.intValue());
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", payOrderDao.getBalance());
		mBundle.putString("vip", payOrderDao.getVip());
		mBundle.putString("lv", payOrderDao.getLevel());
		mBundle.putString("partyName", payOrderDao.getPartyName());
		mBundle.putString("roleName", payOrderDao.getRoleName());
		mBundle.putString("roleId", payOrderDao.getRoleId());
		mBundle.putString("serverName", payOrderDao.getServerName());
		miBuyInfo.setExtraInfo(mBundle);
		MiCommplatform.getInstance().miUniPay((Activity) context, miBuyInfo,
				new OnPayProcessListener() {
					@Override
					public void finishPayProcess(int code) {
						// Only code 0 counts as success; every other code shows the failure toast.
						switch (code) {
							case 0:

								Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT)
										.show();
								break;
							default:
								Toast.makeText(context, "购买失败", Toast.LENGTH_SHORT)
										.show();
								break;
						}
					}
				});
	}

	/**
	 * 显示退出游戏界面
	 *
	 * @param activity
	 *            调用该方法的Activity
	 * @param exitlistener
	 *            退出监听
	 */
	private ExitListener exitlistener;
	public void exit(final Activity activity, final ExitListener exitlistener) {
		this.exitlistener=exitlistener;
		// The callback uses the exitlistener parameter, not the stored field.
		MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
			@Override
			public void onExit(int code) {
				// Only code 10001 calls ExitSuccess; any other code returns without notifying the
				// listener.
				if (code==10001){
					exitlistener.ExitSuccess("exit");
				}

			}
		});

	}
	public static void logout(final Activity context){
		userlistenerinfo.onLogout("exit");
	}
	public static void setUserListener(UserApiListenerInfo listener){
		userlistenerinfo = listener;
	}

	/**
	 * Does nothing; role data is sent through the instance method setExtraData.
	 */
	public static void setExtData(Context context,ExtraDataInfo extraDataInfo){}

	/* 各种生命周期函数在这里添加 */
	public static void onCreate(Activity activity) {
		// Lifecycle forwarding happens only in fusion mode.
		if(AppConfig.isFusion) {
			MiCommplatform.getInstance().onMainActivityCreate(activity);
		}
	}

	public static void onDestroy(Activity activity) {
		if(AppConfig.isFusion) {
			MiCommplatform.getInstance().onMainActivityDestory();
		}
	}

	/**
	 * These lifecycle hooks are empty.
	 */
	public static void onResume(Activity activity){}
	public static void onPause(Activity activity){}
	public static void onRestart(Activity activity){}
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){}
	public static void onNewIntent(Intent intent){}


	/**
	 * 请求服务器Uid，并登陆
	 */
	private void loginPlusx(Context context, String uid, String token,String userName,String extra) {
		// A new local CompositeSubscription holds this request, separate from the static
		// mSubscriptions.
		CompositeSubscription mSubscriptions = new CompositeSubscription();
		HashMap<String, Object> params = RequestParamsFactory.getFuseLoginParamsData(context,uid,token,userName,extra);
		// The encryption key is SECRETTOKEN followed by appKey; if encryption fails, data is null.
		String data = TransformUtil.getParams(params, AppConfig.SECRETTOKEN+AppConfig.appKey);
		Subscription subscription = RetrofitUtil.getInstance().fuseLogin(data, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
			@Override
			public void onError(String error) {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				// The failure is shown as a toast and also reported as LOGIN_FAIL with the error
				// text.
				LSDK.getInstance().send(LOGIN_FAIL, error);
			}
			@Override
			public void onNext(String json) {
				// The server JSON is parsed into LoginDao and sent under code 1001.
				LoginDao loginDao  = new Gson().fromJson(json, LoginDao.class);
				LSDK.getInstance().send(1001, loginDao);
			}
		}));
		mSubscriptions.add(subscription);
	}

	/**
	 * 获取当前用户的实名认证状态
	 *
	 * @param activity
	 * @param mRealNameCallback
	 *            实名认证状态回调
	 */

	public void getRealnameInfo(Activity activity, IRealNameCallback mRealNameCallback) {
		String uid = UserManager.getInstance().getUser().getUid();
		// The status argument is always 0, whatever the server state.
		mRealNameCallback.realName(uid,0);
	}

	public void setExtraData(final Activity context, ExtraDataInfo extraDataInfo) {
		Log.i("plusx","fuseSdk|setExtraData start");
		RoleData data = new RoleData();
		data.setLevel(extraDataInfo.getLevel());
		data.setRoleId(extraDataInfo.getRoleId());
		data.setRoleName(extraDataInfo.getRoleName());
		data.setServerId(extraDataInfo.getServerId());
		data.setServerName(extraDataInfo.getServerName());
		// Zone id and name reuse the server id and name.
		data.setZoneId(extraDataInfo.getServerId());
		data.setZoneName(extraDataInfo.getServerName());
		MiCommplatform.getInstance().submitRoleData(context,data);
	}

// 以下为小米系统

	private void loginXiaomi(final Activity activity){
		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, final MiAccountInfo accountInfo) {
				if(code == 0){
					Log.i("plusX", "xiaomi login success");
					// Toast needs a looper thread, so the server login is posted to the activity's
					// UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The session id is sent as the token, the nickname as the user name,
							// plus a fixed extra tag.
							loginPlusx(mContext, accountInfo.getUid(),accountInfo.getSessionId(),accountInfo.getNikename(),"xiaomi");
						}
					});
				}else if(-18006 == code){
					LSDK.getInstance().send(CONFIG_ERR,"小米商城配置错误!");
				}else{
					// All other codes become LOGIN_FAIL, with the numeric code appended to the
					// message.
					LSDK.getInstance().send(LOGIN_FAIL,"小米登录失败：" + code);
				}
			}
		});
	}
}
