/*
 * Reports a role event (entering a server, levelling up or creating a role) to the backend and,
 * when AppConfig.openJrtt is set, forwards matching analytics events. setExtraData picks the user
 * id, builds signed request parameters, sends them through RetrofitUtil.role and keeps the
 * returned Subscription in a shared CompositeSubscription. Results arrive in the
 * ProgressSubscriber listener. It logs an outcome for each scene id and, on success, may schedule
 * a delayed event or report the new level.
 */
package com.CytaVio.module.init;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.common.ExtraDataInfo;
import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Description：设置扩展数据
 */

public class ExtraData {

    /**
     * Holds every request subscription started by this instance. The constructor creates it, so
     * setExtraData can always add to it.
     */
    private CompositeSubscription subscriptions;

    public ExtraData(){
       subscriptions = new CompositeSubscription();
    }

    public void setExtraData(final Context context, final ExtraDataInfo extraDataInfo){

         String uid = UserManager.getInstance().getUser().getUid();
         // A non-empty user code replaces the stored uid for this request and is persisted through
         // saveUser with the current name and password, so later calls read the new uid even
         // without a user code.
         if(!TextUtils.isEmpty(extraDataInfo.getUserCode())){
            uid = extraDataInfo.getUserCode();
            UserManager.getInstance().saveUser(UserManager.getInstance().getUser().getUserName(),UserManager.getInstance().getUser().getPwd(),uid);
        }
        HashMap<String, Object> map = RequestParamsFactory.getExtraParamsData(context, extraDataInfo, uid);
        // Parameters are signed with EncryptToken followed by appKey, a different prefix from the
        // SECRETTOKEN that InitData uses for its requests.
        String params = TransformUtil.getParams(map, AppConfig.EncryptToken + AppConfig.appKey);

        Subscription subscription = RetrofitUtil.getInstance().role(params, uid, new ProgressSubscriber<String>(false, context, new SubscriberOnNextListener<String>() {

            @Override
            public void onError(String msg) {
                String showMsg = "";
                // Only the three known scene ids produce a log line; any other scene id leaves
                // showMsg empty and the failure is not logged.
                switch (extraDataInfo.getScene_Id()) {
                    case "enterServer":
                        showMsg = "进入服务器失败";
                        break;
                    case "levelUp":
                        showMsg = "角色升级失败";
                        break;
                    case "createRole":
                        showMsg = "创角失败";
                        break;
                }
                if (!TextUtils.isEmpty(showMsg)) {
                    Log.e("$$$$", showMsg + ":"+msg);
                }
            }

            @Override
            public void onNext(String dao) {
                String showMsg = "";
                switch (extraDataInfo.getScene_Id()) {
                    case "enterServer":
                        showMsg = "进入服务器成功";
                        break;
                    case "levelUp":
                        showMsg = "角色升级成功";
                        break;
                    case "createRole":
                        showMsg = "创角成功";
                        if(AppConfig.openJrtt){
                             // The Handler is bound to the Looper of the thread running onNext.
                             // The event fires 10 * 60 * 1000 = 600000 ms, ten minutes, after the
                             // role is created, and any failure building or sending it is only
                             // logged.
                             DelayHandler delayHandler = new DelayHandler();
                             delayHandler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     try {
                                         JSONObject params = new JSONObject();
                                         params.put("over_time", "On-line longer than 10 minutes");
                                         AppLog.onEventV3("create_role_over_10_minutes",  params);
                                         Log.i("report_over_time","success to report");
                                     } catch (Exception e) {
                                         Log.i("report_over_time","error to report:"+e.getMessage());
                                     }
                                 }
                             }, 10 * 60 * 1000);
                         }
                        break;
                }
                if (!TextUtils.isEmpty(showMsg)) {
                    Log.e("$$$$", showMsg );
                }

                if(AppConfig.openJrtt){
                    // For levelUp the level text is parsed as an integer before reporting; a
                    // non-numeric level such as "10a" throws and the report is silently skipped.
                    if(extraDataInfo.getScene_Id().equals("levelUp")){
                        try{
                            int levels = Integer.valueOf(extraDataInfo.getLevel());
                            GameReportHelper.onEventUpdateLevel(levels);
                        }catch (Exception e){

                        }
                    }
                }
            }

        }));
        subscriptions.add(subscription);
    }

    /**
     * Static nested class, so the Handler itself keeps no reference to an ExtraData instance.
     */
    static class DelayHandler extends Handler {
    }

}
