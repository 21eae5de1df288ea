/*
 * Wraps Android runtime permission requests so callers receive a callback instead of handling the
 * system result themselves. A request method starts the system dialog through ActivityCompat and
 * stores the caller's callback in a static field. The hosting activity must forward its own
 * onRequestPermissionsResult here, where the request code is matched and the stored callback is
 * invoked. Single requests always use code 10 and share one callback slot, so a newer single
 * request replaces the callback of one still pending. Multi requests use the map key as the
 * request code, keep it in a static list, and share one multi callback. The higher-level helpers
 * check SDK level and the current grant, show a rationale dialog or toast, and then delegate to
 * the single request.
 */
package com.CytaVio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 6.0 权限获取的工具类。
 * 
 * 注意：需要在对应的 activity 中重写 Activity 的 onRequestPermissionsResult() 方法，并调用本类的 onRequestPermissionsResult() 方法。 
 */
public class PermissionsUtil {

	private static final String TAG = "PermissionsUtil";
	/** 单个权限申请的 code */
	private static final int SINGLE_PERMISSION_REQUEST_CODE = 10;

	/**
	 * Holds the callback of the latest single request; it is overwritten by each requestPermission
	 * call and is not cleared after the result is dispatched.
	 */
	private static IOnPermissionCallback 		 mOnPermissionCallback 		 = null;
	private static IOnMultiPermissionCallback 	 mOnMultiPermissionCallback	 = null;
	/**
	 * Request codes registered by requestMultiPermission, created lazily and kept free of
	 * duplicates; entries are never removed, so a registered code keeps matching later results.
	 */
	private static List<Integer> 				 mMultiPermissionsRequestCode= null;
	/** 
	 * 分发权限申请的结果到已注册的回调。
	 * 
	 * @param requestCode 请求码
	 * @param permissions 申请的权限
	 * @param grantResults 授权结果
	 * 
	 * */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){

		Log.i(TAG, "onRequestPermissionsResult: 1111");
		// Results for code 10 go to the single callback; every other code is treated as a possible
		// multi request.
		if(requestCode == SINGLE_PERMISSION_REQUEST_CODE){
			Log.i(TAG, "onRequestPermissionsResult: 222");
			// Check if the only required permission has been granted
			if (grantResults.length > 0) {
				// Only the first grant result is read, because single requests pass exactly one
				// permission; an empty array, as for an interrupted request, invokes no callback
				// at all.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(mOnPermissionCallback != null){

						Log.i(TAG, "onRequestPermissionsResult: 333");
						mOnPermissionCallback.onPermissionGranted();
					}
					else{

						Log.i(TAG, "onRequestPermissionsResult: 555");
					}
				} else { // permission failed
					if(mOnPermissionCallback != null){

						Log.i(TAG, "onRequestPermissionsResult: 444");
						mOnPermissionCallback.onPermissionDenied();
					}
					else{

						Log.i(TAG, "onRequestPermissionsResult: 666");
					}
					return;
				}
			}
		}
		else{

			// A code that is absent from the list, or a list that was never created, produces no
			// callback.
			if((mMultiPermissionsRequestCode != null) && (!mMultiPermissionsRequestCode.isEmpty())){

				int length = mMultiPermissionsRequestCode.size();
				for(int i = 0; i < length; i++){

					// The Integer in the list is unboxed for the comparison; for example, with
					// list [3, 7] and requestCode 7, the match is at index 1 and the callback
					// receives 7.
					if(requestCode == mMultiPermissionsRequestCode.get(i)){

						if (grantResults.length > 0) {
							if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
								if(mOnMultiPermissionCallback != null)
									mOnMultiPermissionCallback.onPermissionGranted(mMultiPermissionsRequestCode.get(i));
							} else { // permission failed
								if(mOnMultiPermissionCallback != null)
									mOnMultiPermissionCallback.onPermissionDenied(mMultiPermissionsRequestCode.get(i));
							}
						}
					}
				}
			}
		}
	}	

	/** 
	 * 申请单个权限，结果通过回调返回。
	 * 
	 * */
	public static void requestPermission(Activity activity, String permission, IOnPermissionCallback permissionCallback){

		Log.i(TAG, "requestPermission: 1111");
		// The result arrives later through onRequestPermissionsResult, so storing the callback
		// after starting the request still happens before dispatch.
		ActivityCompat.requestPermissions(activity, new String[] { permission }, SINGLE_PERMISSION_REQUEST_CODE);

		mOnPermissionCallback = permissionCallback;
	}
	/** 
	 * 申请权限，只发起集合中第一项的申请。
	 * 
	 * @param permissions key 是请求码，value 是权限。
	 * */
	public static void requestMultiPermission(Activity activity, Map<Integer, String> permissions, IOnMultiPermissionCallback multiPermissionCallback){

		// Invalid input returns without a request and without updating the stored callback.
		if(activity == null || permissions == null || permissions.isEmpty())
			return;

		Set<Map.Entry<Integer, String>> entries = permissions.entrySet();
		Iterator<Map.Entry<Integer, String>> iterator = entries.iterator();
		if(mMultiPermissionsRequestCode == null){
			mMultiPermissionsRequestCode = new ArrayList<Integer>();
		}
		// Only the first entry in the map's iteration order is requested; with a LinkedHashMap of
		// {5: A, 2: B}, only A is requested with code 5, and B is ignored.
		if(iterator.hasNext()){

			Map.Entry<Integer, String> entry = iterator.next();

			Integer key = entry.getKey();
			// The contains check keeps repeated calls with the same key from adding duplicate
			// codes.
			if(!mMultiPermissionsRequestCode.contains(key))
				mMultiPermissionsRequestCode.add(key);
			String value = entry.getValue();
			ActivityCompat.requestPermissions(activity, new String[] { value }, key);
		}

		mOnMultiPermissionCallback = multiPermissionCallback;
	}

	/** 
	 * 提示权限用途，或提示用户权限已被禁止。
	 * 
	 * */
	public static void remindPermissionUsage(Activity activity, String permissionUsageMsg, String permission, IOnPermissionCallback permissionCallback){

		// If any argument is missing, the method returns silently and never calls the callback.
		if(activity == null || TextUtils.isEmpty(permission) || TextUtils.isEmpty(permissionUsageMsg) || permissionCallback == null)
			return;

		// This is true when the user denied the permission before without choosing not to be asked
		// again, so the rationale dialog appears only in that case.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

			//如果可以弹出询问框，则先弹出说明权限用途的弹窗
			DialogUtil.showTipDialog(activity, permissionUsageMsg, new DialogUtil.OnCustomTipListener() {

				@Override
				public void ensure() {

					//申请单个权限
					PermissionsUtil.requestPermission(activity, permission, permissionCallback);
				}

				@Override
				public void cancel() {

					// Cancelling reports a denial without ever showing the system dialog.
					permissionCallback.onPermissionDenied();
				}

			}, "获取", "取消", false);
		} else {
			//还没问过，或已选了不再询问（系统直接回答拒绝）：直接申请，被拒绝时提示
			PermissionsUtil.requestPermission(activity, permission, new IOnPermissionCallback() {

				@Override
				public void onPermissionGranted() {
					permissionCallback.onPermissionGranted();
				}

				@Override
				public void onPermissionDenied() {
					// Only these two permissions get a specific toast; any other permission just
					// reports the denial.
					if(permission.equals(Manifest.permission.READ_PHONE_STATE))
						ToastUtil.toastMsg(activity, "您已禁止手机状态权限授权，请先到手机应用中勾选允许权限后再试");
					else if(permission.equals(Manifest.permission.CALL_PHONE))
						ToastUtil.toastMsg(activity, "您已禁止打电话，请先到手机应用中勾选允许权限后再试");
					permissionCallback.onPermissionDenied();
				}
			});
		}
	}

	/** 
	 * 判断是否需要运行时申请权限（系统与 targetSdkVersion 都不低于 6.0）。
	 * 
	 * */
	public static boolean isNeedToRequestPermission(Activity activity){

		// A null activity yields false, which is the same as "no runtime request needed".
		if(activity != null){

			ApplicationInfo applicationInfo = activity.getApplicationInfo();
			int targetSdkVersion = applicationInfo.targetSdkVersion;
			// Both the device and the app target must be at least API 23 (M); a device on 28 with
			// target 22 returns false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M)
				return true;
		}

		return false;
	}
	/** 
	 * 
	 * 检查是否已拥有该权限。
	 * 
	 * */
	public static boolean checkSelfPermission(Activity activity, String permission){

		boolean isGranted = false;
		if(activity != null && !TextUtils.isEmpty(permission)){

			int permit = ContextCompat.checkSelfPermission(activity, permission);
			// Any result other than PERMISSION_DENIED counts as granted.
			if(permit != PackageManager.PERMISSION_DENIED){
				isGranted = true;
			}
		}

		return isGranted;
	}
	/**
	 * 申请权限，被拒绝时提示 rejectRemindText。
	 * **/
	public static void requestPermissionAndRejectRemind(final Activity context, final String permission, final String rejectRemindText, final IOnPermissionCallback callback) {

		// Any missing argument makes the method do nothing, so no callback fires.
		if(context != null && callback != null && !TextUtils.isEmpty(permission) && !TextUtils.isEmpty(rejectRemindText)){

			boolean needToRequest = isNeedToRequestPermission(context);
			// On setups that need no runtime request, the callback reports a grant without any
			// check.
			if(needToRequest == false){
				callback.onPermissionGranted();
			}
			else{

				boolean granted = checkSelfPermission(context, permission);
				if (granted) {
					callback.onPermissionGranted();
				} else {
					requestPermission(context, permission, new IOnPermissionCallback() {

						@Override
						public void onPermissionGranted() {
							callback.onPermissionGranted();
						}

						@Override
						public void onPermissionDenied() {
							// The toast shows before the caller's denial handler runs.
							ToastUtil.toastMsg(context, rejectRemindText);
							callback.onPermissionDenied();
						}
					});
				}
			}
		}
	}

	/** 单个权限申请的回调 */
	public interface IOnPermissionCallback {

		/** 权限已授予 */
		public void onPermissionGranted();
		/** 权限被拒绝 */
		public void onPermissionDenied();
	}
	/** 按请求码区分的权限申请回调 */
	public interface IOnMultiPermissionCallback {

		/** 权限已授予 */
		public void onPermissionGranted(int requestCode);
		/** 权限被拒绝 */
		public void onPermissionDenied(int requestCode);
	}

}
