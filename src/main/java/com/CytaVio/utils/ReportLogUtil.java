/*
 * Sends one log report to the server. The request and response JSON plus type, id and advertiser
 * type become a parameter map. TransformUtil combines that map with SECRETTOKEN joined to appKey
 * into a single string, and RetrofitUtil posts it. The outcome is only written to the log.
 */
package com.CytaVio.utils;

import android.content.Context;
import android.util.Log;

import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ReportLogUtil{

	public static final String TAG = "ReportLogUtil";

	/*
	 * 上报日志，请求参数用 SECRETTOKEN + appKey 处理后提交。
	 */
	public void reportLog(Context context, JSONObject requestJson, JSONObject responeJson, int logType, int id, String advterType){

		HashMap<String, Object> lPublicParams = RequestParamsFactory.reportLog(requestJson, responeJson, logType, id, advterType);
		// The second argument is the plain concatenation of the two config strings, in that order.
		String params = TransformUtil.getParams(lPublicParams, AppConfig.SECRETTOKEN + AppConfig.appKey);

		// The ProgressSubscriber gets the application context, so it does not hold on to the
		// calling component.
		Subscription subscription = RetrofitUtil.getInstance().reportLog(
				params,
				new ProgressSubscriber<String>(false, context.getApplicationContext(), new SubscriberOnNextListener<String>() {

					@Override
					public void onError(String message) {

						Log.e(TAG, "onError: reportLog,message is[ " + message + " ]");
					}

					@Override
					public void onNext(String dao) {

						// Successful responses are also logged at error level.
						Log.e(TAG, "reportLog - onNext: [ " + dao + " ]");
					}
				}));

		// The composite is a local created on each call, and nothing here unsubscribes it.
		CompositeSubscription _compositeSubscription = new CompositeSubscription();
		_compositeSubscription.add(subscription);
	}
}
