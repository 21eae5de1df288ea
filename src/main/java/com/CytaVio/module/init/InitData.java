/*
 * Initialises the SDK: stores the app id, key and manifest-derived values in AppConfig, asks the
 * backend for configuration, then caches the reply and reports the outcome through LSDK. The
 * three-argument constructor must be used before init, because it sets context, creates the
 * subscription container and fills AppConfig.appKey, which the signed request needs. Control runs
 * init() → storage permission prompt → init(Context) → server reply → another permission prompt →
 * initSuccess → setInit. A crash-log upload follows only when permission is granted. Failures show
 * a retry dialog that re-runs init(Context).
 */
package com.CytaVio.module.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.bean.InitDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.PermissionsUtil;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Description：配置和本地化数据初始化，包括SDK初始化配置
 */
public class InitData {

      /**
       * Stays null with the no-argument constructor; only the three-argument constructor creates
       * it.
       */
      private CompositeSubscription subscriptions = null;
      private Context context;

      public InitData(){

      }

      public InitData(Context context,String appId,String appKey){
          this();
          this.context = context;
          subscriptions = new CompositeSubscription();
          loadData(appId,appKey);
      }

     /**
     * Description：加载本地缓存参数
     */
     private void loadData(String appId,String appKey){
         AppConfig.appId = appId;
         AppConfig.appKey = appKey;
         // Reads the plusxAgent manifest meta-data and the game version from the context, so
         // context must be set before loadData runs.
         AppConfig.agent = LUtils.getMeteData(context,"plusxAgent");
         AppConfig.gameVer = LUtils.getGameVer(context);
     }

    /**
     * Description：系统初始化
     */
    public void init(){
        // Nothing happens unless context is an Activity, since the permission request needs one;
        // granting and denying both continue to init(Context).
        if(context!=null&&context instanceof Activity){
            PermissionsUtil.requestPermissionAndRejectRemind( (Activity)context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, "拒绝该权限，下次登录将无法使用自动登录功能", new PermissionsUtil.IOnPermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            Log.i("初始化授权", "onPermissionGranted: WRITE_EXTERNAL_STORAGE 成功");
                            init(context);
                        }

                        @Override
                        public void onPermissionDenied() {
                            init(context);
                        }
                    });
        }
    }

    /**
     * Description：初始化
     */
    private void init(final Context context){
        Log.i("sdkInit", "start");
        HashMap<String, Object> map = RequestParamsFactory.getInitParamsData(context);
        final String params = TransformUtil.getParams(map, AppConfig.SECRETTOKEN+AppConfig.appKey);

        Subscription subscription = RetrofitUtil.getInstance().init(params, new ProgressSubscriber(false,context,new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String msg) {
                Log.i("sdkInit", "onError: "+msg);
                if (!TextUtils.isEmpty(msg)) {
                    // A message starting with isEmulator: shows the rest of the text in a tip
                    // dialog and skips the retry dialog, so initialisation stops there. For
                    // example, "isEmulator:abc" shows "abc".
                    if (msg.startsWith("isEmulator:") && context instanceof Activity) {
                        DialogUtil.showTipDialog((Activity)context, msg.substring("isEmulator:".length()),false);
                        return;
                    }
                }
                dealWithInitFailed(msg);
            }

            @Override
            public void onNext(final String dao) {
                Log.i("sdkInit", "success");
                // The reply is parsed as JSON into InitDao. A null result, for example from an
                // empty body, goes to the retry dialog with the raw text.
                final InitDao initDao = new Gson().fromJson(dao, InitDao.class);
                if (null != initDao) {
                    // Continuation needs an Activity; with any other context a parsed reply is
                    // neither cached nor reported. Both permission outcomes run initSuccess, but
                    // the crash-log upload is attempted only after a grant.
                    if (null!=context && context instanceof Activity) {
                        PermissionsUtil.requestPermissionAndRejectRemind((Activity)context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, "拒绝该权限，下次登录将无法使用自动登录功能", new PermissionsUtil.IOnPermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        Log.i("sdkInit", "onPermissionGranted -> initSuccess" );
                                        initSuccess(initDao, context);
                                        checkReadStoragePermissionAndUploadLog(context);
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        Log.i("sdkInit", "onPermissionDenied -> initSuccess");
                                        initSuccess(initDao, context);
                                    }
                                });
                    }
                } else {
                    dealWithInitFailed(dao);
                }
            }
        }));
        subscriptions.add( subscription );
    }

    /**
     * 初始化成功之后设置配置参数
     * @param initDao
     * @param context
     */
    private void initSuccess(InitDao initDao, Context context) {
        //缓存服务器返回的配置参数
        AppConfig.cachingInitData(initDao);
        // 监测是否有公告和更新
        LSDK.getInstance().setInitDaoForCheckNoticeAndUpdate(initDao);
        // initSuccess always passes "success", so on this path setInit always sends a result to
        // LSDK.
        setInit(initDao, "success");
    }

    /**
     * 处理初始化失败情况并且重试
     * @param msg
     */
    private void dealWithInitFailed(String msg) {
        // Requires context to be an Activity because of the cast. The retry button calls
        // init(Context) again, issuing a fresh request each time it is pressed.
        DialogUtil.showTipTwoDialog((Activity) context, "初始化失败：" + msg, new DialogUtil.OnTipEnsureListener() {
            @Override
            public void ensure() {
                init(context);
            }
        }, "重试");

    }

    /**
     * 检测外部读写存储授权并上传日志
     * @param tempContext
     */
    private void checkReadStoragePermissionAndUploadLog(final Context tempContext) {
        if (null != tempContext && tempContext instanceof Activity) {
            // Asks for the same write permission again; a denial skips the upload silently and
            // leaves any log file in place.
            PermissionsUtil.requestPermissionAndRejectRemind((Activity)tempContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, "拒绝该权限，下次登录将无法使用自动登录功能", new PermissionsUtil.IOnPermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            uploadLog();
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    });
        }

    }

    /**
     * 上传日志
     */
    private void uploadLog() {
        File logFile;
        try {
            //检测日志文件是否存在，如果存在就上传
            String file_name = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getPackageName()+"/"+"crash_log_file_name.log";
            logFile = new File(file_name);
            if (logFile.exists()) {
                String readOutStr = null;
                DataInputStream dis;
                try {
                    dis = new DataInputStream(new FileInputStream(logFile.getAbsolutePath()));
                    try {
                        long len = logFile.length();
                        // A file longer than Integer.MAX_VALUE bytes cannot fit in one array. The
                        // IOException thrown here is caught below and logged, readOutStr stays
                        // null and the upload is skipped.
                        if (len > Integer.MAX_VALUE) throw new IOException("日志文件内容太长");
                        byte[] bytes = new byte[(int)len];
                        dis.readFully(bytes);
                        readOutStr = new String(bytes, "UTF-8");
                    } finally {
                        dis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LLog.e("日志文件内容太长");
                }
                // An empty or unread file produces no request; otherwise the whole text is sent as
                // crash-log parameters signed with SECRETTOKEN plus appKey.
                if(!TextUtils.isEmpty(readOutStr)) {
                    HashMap<String, Object> map = RequestParamsFactory.getCrashLogParamsData(context, readOutStr);
                    String params = TransformUtil.getParams(map, AppConfig.SECRETTOKEN+AppConfig.appKey);
                    Subscription subscription  = RetrofitUtil.getInstance().uploadCrashLog(params, new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("onError","上传日志文件失败 = "+e.getMessage());
                        }

                        @Override
                        public void onNext(String o) {
                            // The file is deleted only after a successful reply, so a failed
                            // upload keeps it and the next successful init attempts it again.
                            logFile.delete();
                        }
                    });
                    CompositeSubscription subscriptions = new CompositeSubscription();
                    subscriptions.add( subscription );
                }
            }
        }catch (Exception e){
            // Any other exception is printed and swallowed; the upload cannot change the init
            // result, since initSuccess has already run.
            e.printStackTrace();
        }
    }


    /**
     * Description：设置初始回调
     */
    private void setInit(InitDao initDao,String result){

        // Only the exact string "true" enables login; any other value, including null, disables it
        // and stores the simulator message from the reply.
        if("true".equals(initDao.getLogin())){
            AppConfig.isLogin = true;
        }else{
            AppConfig.isLogin = false;
            AppConfig.simulatorMsg = initDao.getSimulatorMsg();
        }

        AppConfig.REALRESTRICTION = initDao.getRealRestriction();

        int onLineTime = initDao.getOnLineTime();
        // The first positive time wins. onLineTime 0 with andOnlineTime 60 sets 60, and onLineTime
        // 30 sets 30. If both are zero or negative, AppConfig.onLineTime is left unchanged.
        if(onLineTime<=0){
            if(initDao.getAndOnlineTime()>0){
                AppConfig.onLineTime = initDao.getAndOnlineTime();
            }
        }else{
            AppConfig.onLineTime = onLineTime;
        }

        // The flag is inverted: a reply value of 0 turns the gift feature on and any other value
        // turns it off.
        if(initDao.getIsOPenGift()==0){
            AppConfig.isOPenGift = true;
        }else{
            AppConfig.isOPenGift = false;
        }

        if(result.equals("success")){
            // LSDK receives code 0 with the H5 login link when one is present, otherwise with the
            // literal text success.
            String h5LoginLink = initDao.getH5LoginLink();
            if(!TextUtils.isEmpty(h5LoginLink)){
                 LSDK.getInstance().send(0, h5LoginLink);
            }else{
                 LSDK.getInstance().send(0, result);
            }
        }
    }
}
