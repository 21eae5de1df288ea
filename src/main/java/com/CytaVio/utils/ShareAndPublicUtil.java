/*
 * Fetches share content from the server and lets the user send it to WeChat friends, WeChat
 * Moments, Weibo, QQ or Qzone through explicit intents, then reports each share back to the
 * server. share() stores the returned share id, shows a choice dialog, and each choice starts an
 * activity for result with a request code from 16 to 20. The host activity must pass that code to
 * shareCallBack() from its onActivityResult. shareCallBack() maps the code back to a share type,
 * notifies the stored callback and posts a share log carrying the stored id. wxPublicAccount()
 * separately downloads a picture and shows it in a dialog.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.CytaVio.common.IShareCallback;
import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.bean.PublicAccountDao;
import com.CytaVio.remote.bean.ShareBeanDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ShareAndPublicUtil {

	/**
	 * Overwritten by each successful share() response; shareCallBack() does nothing while it is
	 * null or empty, so a result that arrives before any response is neither reported nor logged.
	 */
	private String mShareId;
	/**
	 * Holds the first non-null callback passed to share(); later callbacks are ignored for the
	 * life of this object.
	 */
	private IShareCallback mShareCallback = null;

	/**
	 * 分享请求接口
	 * 
	 * @param activity
	 */
	public void share(final Activity activity,IShareCallback shareCallback) {
		//分享的回调
		if(mShareCallback==null) {
			if (shareCallback != null) {
				mShareCallback = shareCallback;
			}
		}

		// getUser() must return a logged-in user here, since its uid is read without a check; the
		// same holds in the other two request methods.
		final String mUid = UserManager.getInstance().getUser().getUid();

		HashMap<String, Object> params = RequestParamsFactory.getGetShare();
		// Every request in this class builds its parameter string from the request map plus the
		// token and app key joined together, and sends it with the uid.
		String mParams = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);

		Subscription subscription = RetrofitUtil.getInstance().getShare(mParams, mUid,
				new ProgressSubscriber<>(false, activity, new SubscriberOnNextListener<String>() {

					@Override
					public void onError(String e) {
						ToastUtil.toastMsg(activity, e);
					}

					@Override
					public void onNext(String dao) {
						if (!TextUtils.isEmpty(dao)) {
							Gson gson = new Gson();
							ShareBeanDao shareBeanDao = gson.fromJson(dao, ShareBeanDao.class);
							if (shareBeanDao != null) {
								// Kept in the field so the later onActivityResult path can name
								// which share is being logged.
								mShareId = shareBeanDao.getShareId();
								String mShareMsg = shareBeanDao.getShareMsg();
								final String mSharePic = shareBeanDao.getSharePic();
								
								// Every choice reads the message through toString(), so the
								// server's message must be non-null or this constructor throws
								// before the dialog appears.
								final StringBuilder stringBuilder = new StringBuilder(mShareMsg);
								DialogUtil.showShareDialog(activity, new DialogUtil.IShareListener() {
									// One Intent per dialog: the dialog closes after a choice, so
									// the component, type, extras and action one choice sets are
									// never reused by another.
									private Intent intent = new Intent(Intent.ACTION_SEND);

									@Override
									public void shareToWxFriend() {
										boolean isAppInstalled = isInstallAppInPhone(activity, "com.tencent.mm");
										if (isAppInstalled) {
											// An explicit component sends the text straight to
											// that app's share screen without the system chooser;
											// shareCallBack() maps request code 18 back to WeChat
											// friends.
											intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
											activity.startActivityForResult(intent, 18);
										} else {
											ToastUtil.toastMsg(activity, "手机未安装微信");
										}

									}

									@Override
									public void shareToWxMoments() {
										boolean isAppInstalled = isInstallAppInPhone(activity, "com.tencent.mm");
										if (isAppInstalled) {
											// Moments needs an image, so the activity is started
											// only after the picture has downloaded, in
											// startWXMomentsShare().
											startWXMomentsShare(activity, stringBuilder.toString(), mSharePic);
										} else {
											ToastUtil.toastMsg(activity, "手机未安装微信");
										}

									}

									@Override
									public void shareToWeibo() {
										boolean isAppInstalled = isInstallAppInPhone(activity, "com.sina.weibo");
										if (isAppInstalled) {
											// Turns the dialog's send intent into a view intent,
											// so the text travels in the sinaweibo URI query
											// instead of an extra; URLEncoder turns a space into
											// '+', so "a b" is sent as content=a+b. Code 20 maps
											// to Weibo.
											intent.setAction(Intent.ACTION_VIEW);
									        intent.addCategory(Intent.CATEGORY_DEFAULT);
									        intent.setData(Uri
									               .parse("sinaweibo://sendweibo?content="+ URLEncoder.encode(stringBuilder.toString())));
									        activity.startActivityForResult(intent, 20);
								         } else {
											ToastUtil.toastMsg(activity, "手机未安装新浪微博");
										}
									}

									@Override
									public void shareToQQ() {
										final boolean isAppInstalled = isInstallAppInPhone(activity, "com.tencent.mobileqq");
										if (isAppInstalled) {
											// Same text share as WeChat friends, aimed at QQ; code
											// 16 maps back to QQ.
											intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
											activity.startActivityForResult(intent, 16);
										} else {
											ToastUtil.toastMsg(activity, "手机未安装QQ");
										}
									}

									@Override
									public void shareToQQZone() {
										final boolean isAppInstalled = isInstallAppInPhone(activity, "com.qzone");
										if (isAppInstalled) {
											// Code 17 maps back to Qzone in shareCallBack().
											ComponentName componentName = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
											intent.setComponent(componentName);
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
											activity.startActivityForResult(intent, 17);
										} else {
											ToastUtil.toastMsg(activity, "手机未安装QQ空间");
										}
									}

								});
							}
						}
					}

				}));
		CompositeSubscription mCompositeSubscription = new CompositeSubscription();
		mCompositeSubscription.add(subscription);
	}

	/**
	 * 微信朋友圈的分享
	 * 
	 * @param activity
	 * @param content
	 *            分享的内容
	 * @param shareImgUrl
	 */
	private void startWXMomentsShare(final Activity activity, final String content, String shareImgUrl) {
		// Download failures reach imageFailed() and only show a toast, so no activity is started
		// and no share is logged.
		RetrofitUtil.getInstance().downLoadImage(activity, shareImgUrl, new RetrofitUtil.IMomentsImageCallback() {

			@Override
			public void imageSuccess(Bitmap bitmap) {
				// The bitmap is first inserted into the device's media store so that the share
				// target receives a content Uri instead of raw bitmap data. The store may refuse
				// it (no permission, storage full).
				String imageUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
				if (imageUri == null) {
					imageFailed("分享图片保存失败");
					return;
				}
				Uri uri = Uri.parse(imageUri);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The text goes both in a "Kdescription" extra and in EXTRA_TEXT, and the saved
				// image goes in EXTRA_STREAM; code 19 maps back to Moments.
				intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
				intent.putExtra("Kdescription", content);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/*;text/plain");
				activity.startActivityForResult(intent, 19);
			}

			@Override
			public void imageFailed(String msg) {
				ToastUtil.toastMsg(activity, msg);
			}
		});
	}

	/**
	 * 检查某一个APP是否在手机中安装
	 * 
	 * @param activity
	 * @param appPackageName
	 *            目标APP的包名
	 */

	public boolean isInstallAppInPhone(Activity activity, String appPackageName) {
		boolean isInstall = false;
		// A null activity or empty package name returns false without querying the package
		// manager.
		if (null != activity && !TextUtils.isEmpty(appPackageName)) {
			// 1.手机中的应用程序管理者--->包管理者
			PackageManager pm = activity.getPackageManager();
			// 2.手机应用程序中安装的所有的包
			List<PackageInfo> pinfo = pm.getInstalledPackages(0);
			if (null != pinfo) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					// Matches case-insensitively and stops at the first hit, so the result depends
					// only on whether the name appears in the installed list.
					if (pn.equalsIgnoreCase(appPackageName)) {
						isInstall = true;
						break;
					}
				}
			}
		}
		return isInstall;
	}

	/**
	 * 获取公众号图片,成功之后弹出公众号对话框
	 * 
	 * @param activity
	 */
	public void wxPublicAccount(final Activity activity) {
		// Same request pattern as share(), but the picture is fetched with a second download
		// before anything is shown.
		String mUid = UserManager.getInstance().getUser().getUid();
		HashMap<String, Object> params = RequestParamsFactory.getGetPublicAccountCode();
		String mParams = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);

		Subscription subscription = RetrofitUtil.getInstance().getPublicAccountCode(mParams, mUid,
				new ProgressSubscriber<>(true, activity, new SubscriberOnNextListener<String>() {

					@Override
					public void onError(String e) {
						LLog.e("获取公众号图片码调用失败 = " + e);
						ToastUtil.toastMsg(activity, e);
					}

					@Override
					public void onNext(String dao) {
						if (!TextUtils.isEmpty(dao)) {
							LLog.e("获取公众号图片码调用成功 = " + dao);
							Gson gson = new Gson();
							PublicAccountDao publicAccountDao = gson.fromJson(dao, PublicAccountDao.class);
							// The picture URL from the reply is downloaded, and the dialog opens
							// only on success.
							final String publicPic = publicAccountDao.getPublicPic();
							LLog.e("publicPic  == " + publicPic);
							RetrofitUtil.getInstance().downLoadImage(activity, publicPic, new RetrofitUtil.IMomentsImageCallback() {

								@Override
								public void imageSuccess(final Bitmap bitmap) {
									// 弹提示对话框,必须在主线程中弹出
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DialogUtil.showPublicAccountDialog(activity, bitmap);
										}
									});
								}

								@Override
								public void imageFailed(String msg) {
									ToastUtil.toastMsg(activity, msg);
								}
							});

						}
					}

				}));

		CompositeSubscription mCompositeSubscription = new CompositeSubscription();
		mCompositeSubscription.add(subscription);

	}

	/**
	 * onActivityResult 在里回调起的是什么分享
	 * 
	 * @param activity
	 */
	public void shareCallBack(Activity activity, int requestCode) {
		// An empty id means no share() response has been received yet, so the request code is
		// ignored.
		if (!TextUtils.isEmpty(mShareId)) {
			String type = "";
			// Reverses the codes set in share(): for example 19 sets type "微信朋友圈" and reports
			// Moments. The callback is told before the log request is sent, and unknown codes
			// leave type empty.
			switch (requestCode) {// 微信好友位18
			case 18:
				type = "微信好友";
				if (mShareCallback != null) {
					mShareCallback.shared(IShareCallback.Type.WeChat);
				}
				break;
			case 19: // 微信朋友圈 19
				type = "微信朋友圈";
				if (mShareCallback != null) {
					mShareCallback.shared(IShareCallback.Type.Moments);
				}
				break;
			case 20:// 新浪微博 20
				type = "新浪微博";
				if (mShareCallback != null) {
					mShareCallback.shared(IShareCallback.Type.WeiBo);
				}
				break;
			case 16:// QQ 16
				type = "QQ";
				if (mShareCallback != null) {
					mShareCallback.shared(IShareCallback.Type.QQ);
				}
				break;
			case 17:// QQ空间 17
				type = "QQ空间";
				if (mShareCallback != null) {
					mShareCallback.shared(IShareCallback.Type.QQZone);
				}
				break;
			default:
				break;
			}

			// An empty type means the request code came from some other activity result, so
			// nothing is logged.
			if (!TextUtils.isEmpty(type)) {
				final String mUid = UserManager.getInstance().getUser().getUid();
				// The log carries the Chinese type label, the last stored share id and the uid;
				// success and failure are only written to the log and never shown to the user.
				HashMap<String, Object> params = RequestParamsFactory.getShareLog(activity, type, mShareId, mUid);
				String mParams = TransformUtil.getParams(params, AppConfig.EncryptToken + AppConfig.appKey);
				Subscription subscription = RetrofitUtil.getInstance().shareLog(mParams, mUid,
						new ProgressSubscriber<String>(false, activity, new SubscriberOnNextListener<String>() {

							@Override
							public void onError(String e) {
								LLog.e("分享记录接口调用失败 = " + e);
							}

							@Override
							public void onNext(String dao) {
								LLog.e("分享记录接口调用成功");
							}
						}));
				CompositeSubscription mCompositeSubscription = new CompositeSubscription();
				mCompositeSubscription.add(subscription);
			}
		}
	}
}
