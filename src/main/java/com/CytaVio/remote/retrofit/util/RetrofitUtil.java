/*
 * Sends the SDK's account, payment, gift, share, log and real-name requests over Retrofit, and
 * downloads patch files and images. Every Rx request method builds its payload from the app id and
 * SDK version fixed in the constructor, plus the caller's cryptCode and sometimes a uid. It sends
 * the payload to the endpoint chosen by an ApiManager index and pipes the result through
 * toSubscribe. Downloads and the real-name heartbeat use separate clients without the interceptor
 * or converter, and their callbacks run on a single worker thread rather than the main thread. The
 * instance is a process-wide singleton, so the fields read in the constructor are shared by all
 * callers.
 */
package com.CytaVio.remote.retrofit.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.common.LApplication;
import com.CytaVio.config.AppConfig;
import com.CytaVio.lgame.HotPatch;
import com.CytaVio.remote.ApiManager;
import com.CytaVio.remote.retrofit.RxHelper;
import com.CytaVio.remote.retrofit.bean.BaseData;
import com.CytaVio.remote.retrofit.converter.DecodeConverterFactory;
import com.CytaVio.remote.server.JsonParmas;
import com.CytaVio.remote.server.RealNameInterface;
import com.CytaVio.remote.server.SDKInterface;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SaveFileToDisk;
import com.CytaVio.wight.Loading.ShapeLoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetrofitUtil {
	
	/**
	 * Created on the first getInstance call and reused afterwards; the constructor reads manifest
	 * metadata, so the application context from LApplication must be available by then.
	 */
	private static RetrofitUtil mInstance;
	/**
	 * Every request method reads mAppId and manifestSdkVersion from this single instance, so those
	 * values are fixed for the life of the process once it is built.
	 */
	public static RetrofitUtil getInstance() {
		if(mInstance == null) {
			synchronized (RetrofitUtil.class) {
				mInstance = new RetrofitUtil();
			}
		}
		return mInstance;
	}
	
	
	/**
	 * Sent in every JsonParmas payload; the manifest metadata "okSdkVersion" overrides the
	 * built-in "5.4". For example, an empty or missing value falls back to "5.4".
	 */
	private String manifestSdkVersion;
	/**
	 * Sent in every JsonParmas payload and as game_id in timerTick; a non-empty "SpecialAppId"
	 * manifest value replaces AppConfig.appId.
	 */
	private String mAppId;
	private RetrofitUtil(){
		String sdkVersion = LUtils.getMeteData(LApplication.getAppContext(), "okSdkVersion");
		if (!TextUtils.isEmpty(sdkVersion)) {
			manifestSdkVersion = sdkVersion;
		}else {
			manifestSdkVersion = "5.4";
		}
		
		String specialAppId = LUtils.getMeteData(LApplication.getAppContext(), "SpecialAppId");
		if (!TextUtils.isEmpty(specialAppId)) {
			mAppId = specialAppId;
		}else {
			mAppId = AppConfig.appId;
		}
	}
	
	//公用的Retrofit
	private Retrofit commonRetrofit() {
		// 添加拦截器
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		// Only this client and findAccountRetrofit add LInterceptorUtil; the download and
		// real-name clients never do.
		httpClient.addInterceptor(new LInterceptorUtil());
		
		httpClient.connectTimeout(15, TimeUnit.SECONDS);//设置 连接超时时间
		// Retries are left to OkHttp; the Rx chain in toSubscribe adds no retry of its own.
		httpClient.retryOnConnectionFailure(true);//设置 请求失败重连
		
		//*************读写超时设置***********************/
		httpClient.readTimeout(10, TimeUnit.SECONDS);//读超时
		httpClient.writeTimeout(10, TimeUnit.SECONDS);//写超时
		
		// The base URL here is only what Retrofit needs in order to build; each call passes its
		// own endpoint from ApiManager.getApi as the first argument. DecodeConverterFactory turns
		// responses into BaseData<String> for the Rx methods.
		return new Retrofit.Builder()
		.baseUrl("http://api.example/")
		.client(httpClient.build())
		.addConverterFactory(DecodeConverterFactory.create())//解析方法	
		.addCallAdapterFactory(RxJavaCallAdapterFactory.create())//支持Rx
		.build();
	}
	
	//将原内容进行封装切换
	private Subscription toSubscribe(Observable<BaseData<String>> o, Subscriber<String> s){
		// A value followed within 1000 ms by another one from the same Observable is dropped. The
		// network work runs on the io scheduler. handleFunc and the caller's Subscriber run on the
		// Android main thread, and handleFunc unwraps BaseData<String> into the String the
		// Subscriber receives. Callers keep the returned Subscription to unsubscribe, which also
		// happens on io.
		return o.debounce(1000, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(RxHelper.handleFunc())
				.subscribe(s);
	}
	
	/**
	 * Built once, when the singleton is constructed, and shared by every Rx method except
	 * findAccount. Changing the timeouts or interceptor in commonRetrofit therefore affects all of
	 * them.
	 */
	private SDKInterface sdkInterface = commonRetrofit().create(SDKInterface.class);
	//Rx-初始化
	public Subscription init(String cryptCode, Subscriber<String> s){
		// Each Rx method below repeats this line and differs only in the ApiManager index and
		// whether a uid is added to the payload. Giving a method the wrong index sends its payload
		// to another endpoint without any error here.
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(1),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-登录
	public Subscription login(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(2),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-融合登录
	public Subscription fuseLogin(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(3),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-注册
	public Subscription register(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(4),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-手机号注册
	public Subscription phoneRegister(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(5),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-验证 验证码
	public Subscription verifyCode(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(10),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-忘记密码
	public Subscription forgetPasswork(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(11),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-上传游戏崩溃日志
	public Subscription uploadCrashLog(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(23),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//*****************************************有 uid 的接口********************************************
	//Rx-解绑手机号
	public Subscription unbindPhone(String cryptCode, String uid, Subscriber<String> s){
		// Methods in this group pass uid as a fourth argument, so JsonParmas adds it to the
		// payload alongside the app id, cryptCode and SDK version.
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(9),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-绑定手机号
	public Subscription bindPhone(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(8),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-绑定账号
	public Subscription bindAccount(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(7),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-实名认证
	public Subscription IDCard(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(6),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-修改密码
	public Subscription pwdChangesPwd(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(12),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-玩家数据上报（创建角色）
	public Subscription role(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(15),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-商品服务端生成订单
	public Subscription order(String cryptCode, String uid, Subscriber<String> s){
		
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(13),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-订单日志
	public Subscription orderLog(String cryptCode, String uid, Subscriber<String> s){
		
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(14),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-支付宝 支付
	public Subscription alipay(String cryptCode, String uid, Subscriber<String> s){
		
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(16),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-微信 支付
	public Subscription wechat(String cryptCode, String uid, Subscriber<String> s){
		
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(17),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-备用通道 支付
	public Subscription spare(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(18),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-银联信息 支付
	public Subscription unionInfo(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(19),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-银联 支付（刷卡）
	public Subscription unionCard(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(20),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-银联 删除
	public Subscription unionDelete(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(22),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-玩家数据上报（角色上线）
	public Subscription roleOnLine(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(24),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-一键登录
	public Subscription codeLogin(String cryptCode, Subscriber<String> s){
		// Like init and login, this takes no uid, so it can be called before the user has an
		// account id.
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(25),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	//Rx-快速登录
	public Subscription fastLogin(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(28),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//找回账号的Retrofit
	public Retrofit findAccountRetrofit() {
		//添加拦截器
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		httpClient.addInterceptor(new LInterceptorUtil());
		
		httpClient.connectTimeout(15, TimeUnit.SECONDS);//设置 连接超时时间
		httpClient.retryOnConnectionFailure(true);//设置 请求失败重连
		
		//*************读写超时设置***********************/
		httpClient.readTimeout(60, TimeUnit.SECONDS);//读超时
		httpClient.writeTimeout(60, TimeUnit.SECONDS);//写超时
		
		return new Retrofit.Builder()
			.baseUrl("http://api.example/")
			.client(httpClient.build())
			.addConverterFactory(DecodeConverterFactory.create())//解析方法
			.addCallAdapterFactory(RxJavaCallAdapterFactory.create())//支持Rx
			.build();
	}
	//********************找回账号****************
	//Rx-找回账号
	public Subscription findAccount(String cryptCode, Subscriber<String> s){
		// A new client is built on every findAccount call instead of reusing sdkInterface, so only
		// this request gets the 60 s timeouts.
		SDKInterface findAccountInterface = findAccountRetrofit().create(SDKInterface.class);
		return toSubscribe(findAccountInterface.getUsersByRx(ApiManager.getInstance().getApi(27),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//Rx-实名验证
	public Subscription userReal(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(26),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//下载的Retrofit
	public Retrofit downLoadRetrofit() {
		// A new single-thread pool is made each time. Retrofit delivers enqueue callbacks on it,
		// so downLoadPatchFile and downLoadImage handle responses off the main thread, which lets
		// the disk write run there.
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		
		httpClient.connectTimeout(15, TimeUnit.SECONDS);//设置 连接超时时间
		httpClient.retryOnConnectionFailure(true);//设置 请求失败重连
		
		// No converter factory is registered, so interfaces built from this client can only return
		// raw ResponseBody calls, as both download methods use.
		return new Retrofit.Builder()
			.baseUrl("http://api.example/")
			.client(httpClient.build())
			.callbackExecutor(executorService)
			.build();
	}
	
	 /**
     * 下载补丁文件，保存成功后注入。
     * @param context      上下文
     * @param fileUrl      文件下载地址
     * @param pathDir      未使用
     * @param patchDexFileVersion 补丁版本
     */
    public void downLoadPatchFile(final Context context,String fileUrl,String pathDir,final int patchDexFileVersion){
		SDKInterface downLoadInterface = downLoadRetrofit().create(SDKInterface.class);
		Call<ResponseBody> call = downLoadInterface.downLoadPatchFile(fileUrl);
		// Asynchronous: the method returns at once, and any injection happens later on the
		// download executor thread.
		call.enqueue(new Callback<ResponseBody>() {
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					// The body is written to disk under the given patch version. Injection runs
					// only when the write reports success, so a partial or failed write never
					// reaches HotPatch.
					boolean isDone = SaveFileToDisk.writeResponseBodyToDisk(context,response.body(),patchDexFileVersion);
					if (isDone) {
						String filePath = SaveFileToDisk.getPatchDexFilePath(context);
						// The path comes from SaveFileToDisk rather than from pathDir, so the file
						// that gets injected is the one writeResponseBodyToDisk has just saved.
						HotPatch.inject(filePath);
					}
					
				}else {
					LLog.e("RetrofitUtil -> 下载补丁文件失败 ,onResponse is failed!");
				}
				// Closed on both the success and error branches, so the connection is released
				// whether or not the file was written.
				if (response.body() != null) {
					response.body().close();
				}
			}
			
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				LLog.e("RetrofitUtil -> 下载补丁文件失败。");
				// On transport failure only a log line is written; the caller gets no callback and
				// no retry is made.
				call.cancel();
			}
		});
		
	}
	
	//********************礼包****************
	//Rx-获取礼包
	public Subscription getGiftBag(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(29),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-获取我的礼包列表
	public Subscription getMyGiftBagList(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(30),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-获取礼包信息
	public Subscription getGiftBagDetail(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(31),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-获取礼包礼包码
	public Subscription getMyGiftBagByID(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(32),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-获取服务器列表
	public Subscription getServerList(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(33),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-获取服务器内角色列表
	public Subscription getServerRoleList(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(34),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//********************分享****************
	//Rx-获取分享地址
	public Subscription downLoadUrl(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(35),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-检查订单
	public Subscription checkOrder(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(36),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//Rx-获取分享
	public Subscription getShare(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(37),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-获取公众号二维码
	public Subscription getPublicAccountCode(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(38),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	//Rx-分享点击记录
	public Subscription shareLog(String cryptCode, String uid, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(39),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion,uid)), s);
	}
	
	//********************sdk上传日志****************
	//Rx-sdk上传日志
	public Subscription reportLog(String cryptCode, Subscriber<String> s){
		return toSubscribe(sdkInterface.getUsersByRx(ApiManager.getInstance().getApi(40),JsonParmas.setParmas(mAppId,cryptCode,manifestSdkVersion)), s);
	}
	
	//********************下载朋友圈-图片****************
	
	/**
     * 下载图片。
     * @param context      上下文
     * @param imageUrl     图片下载地址
     * @param imageCallback      下载图片成功或失败的回调
     */
    public void downLoadImage(final Activity context,String imageUrl,final IMomentsImageCallback imageCallback){
		
		ShapeLoadingDialog progressDialog = null;
		// The loading dialog is created only when an Activity is given; with a null context the
		// download still runs, just without a dialog.
		if (context != null) {
			progressDialog = new ShapeLoadingDialog.Builder(context)
                    .setTheme(MResources.resourceId(context, "OkGame_Dialog_theme", "style"))
                    .build();
			progressDialog.setCanceledOnTouchOutside(false);
		}

		SDKInterface downLoadInterface = downLoadRetrofit().create(SDKInterface.class);
		// The image is fetched through the downLoadApkFile endpoint of SDKInterface, with imageUrl
		// passed as its argument.
		Call<ResponseBody> call = downLoadInterface.downLoadApkFile(imageUrl);
		
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The anonymous Callback below can only capture a final local, so the possibly null dialog
		// is copied here.
		final ShapeLoadingDialog finalProgressDialog = progressDialog;
		// Both callbacks run on the downloader's single-thread executor, so imageCallback is
		// invoked off the main thread.
		call.enqueue(new Callback<ResponseBody>() {
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					InputStream is = response.body().byteStream();
					// decodeStream returns null when the bytes are not a decodable image. That
					// case and a non-2xx status both end in imageFailed carrying
					// response.message().
					Bitmap bmp = BitmapFactory.decodeStream(is);
					if (bmp != null) {
						if (imageCallback != null) {
							// imageSuccess and imageFailed are each guarded by a null check, so a
							// null callback still lets the dialog close and the body be released.
							imageCallback.imageSuccess(bmp);
						}
					}else {
						if (imageCallback != null) {
							imageCallback.imageFailed("获取分享图片失败,msg = " + response.message());
						}
					}
					
				}else {
					if (imageCallback != null) {
						imageCallback.imageFailed("获取分享图片失败,msg = " + response.message());
					}
				}	
				// The dialog is dismissed only after the callback has run, whichever branch was
				// taken.
				if (finalProgressDialog != null) {
					finalProgressDialog.dismiss();
				}
				
				// Closed after decoding has read the stream, so the connection is released even
				// when decoding failed.
				if(response != null && response.body() != null) {
					response.body().close();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("RetrofitUtil -> ", "下载图片失败。");
				
				if (finalProgressDialog !=  null) {
					finalProgressDialog.dismiss();
				}
				
				if (imageCallback != null) {
					// Transport failures report the throwable's message, while HTTP failures above
					// report the response message.
					imageCallback.imageFailed("获取分享图片失败,msg = " + t.getMessage());
				}
				
				if (call != null) {
					call.cancel();
				}
				
			}
		});
		
	}
    
	/**
	 * 设置要进行下载图片成功与失败的进行回调处理
	 */
	public interface IMomentsImageCallback {
		/**
		 * Receives the decoded bitmap on the download executor thread.
		 */
		void imageSuccess(Bitmap bmp);
		/**
		 * Receives a message that starts with a fixed prefix, followed by either the HTTP response
		 * message or the exception message.
		 */
		void imageFailed(String msg);
	};
			
	
	//********************实名制部分****************
	RealNameInterface realNameInterface = null;
	
	//实名制的Retrofit
	private Retrofit realNameRetrofit() {
		
		// A single-thread pool gets the timerTick callbacks off the main thread.
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		
		httpClient.connectTimeout(15, TimeUnit.SECONDS);//设置 连接超时时间
		httpClient.retryOnConnectionFailure(true);//设置 请求失败重连
		
		return new Retrofit.Builder()
		.baseUrl(ApiManager.getInstance().getHost())
		.client(httpClient.build())
		.callbackExecutor(executorService)
		.build();
	}
	
	private RealNameInterface getRealNameInterface(){
		// Lazy creation: the first timerTick builds the client, and later calls reuse it even if
		// the ApiManager host changes afterwards.
		if (realNameInterface == null) {
			realNameInterface = realNameRetrofit().create(RealNameInterface.class);
		}
		return realNameInterface;
	}

	/**
	 * Reports the user's real-name state to the real-name service and may force the user offline
	 * depending on the reply.
	 */
	public void timerTick(String uid,int real,int adult){
		try {
			
			 // All values are sent as strings; for example real=1 and adult=0 become "1" and "0".
			 Map<String,String> params = new HashMap<String, String>();
			 params.put("userCode", uid);
			 params.put("game_id", mAppId);
			 params.put("real", real+"");
			 params.put("adult", adult+"");
			 
			 Call<ResponseBody> call = getRealNameInterface().timerTick(params);
			 call.enqueue(new Callback<ResponseBody>() {
					
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (response != null) {
							try {
								// The body can be read as a string only once; after this the
								// response content is consumed.
								String data = response.body().string();
								Log.i("user on line ...", "onResponse: " +data);
								
								if (!TextUtils.isEmpty(data)) {
									JSONObject jsonObject = new JSONObject(data);
									// status, code and msg must all be present; getInt and
									// getString throw on a missing key, the catch below swallows
									// the error, and no kick-off happens.
									int status = jsonObject.getInt("status");
									int code = jsonObject.getInt("code");
									String msg = jsonObject.getString("msg");
									// Only code 1 triggers kickOffLine, with the server's msg
									// passed along; any other code is ignored.
									if (code == 1) {
										// 退出sdk登录
										LSDK.getInstance().kickOffLine(msg);
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						// Starts empty, so the log line is still written when no throwable is
						// given.
						String errorMsg = "";
						if (t != null) {
							errorMsg = t.getMessage();
						}
						Log.i("user on line ...", "onFailure: " + errorMsg);
					}
				});
		} catch (Exception e) {
			// Covers exceptions thrown while building the map or enqueueing the call; the caller
			// never sees a failure from timerTick.
			e.printStackTrace();
		}
	}
}
