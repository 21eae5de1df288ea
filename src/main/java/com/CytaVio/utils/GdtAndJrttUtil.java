/*
 * Reports registration, login and payment events to two event-tracking SDKs:
 * AppLog/GameReportHelper when AppConfig.openJrtt is set, and GDTAction when AppConfig.openGdt is
 * set. It also sends a JSON copy of each event to the backend through ReportLogUtil.reportLog.
 * gdtAndJrttRegisterAndLogin takes a LoginDao, turns its numeric register code into a method name,
 * and reads the login type from the newest saved switch user. gdtPayMethod and jrttPayMethod take
 * a PaymentStatusDao, and PaymentUtil calls them once an order check reports success. Any
 * JSONException raised while building a body is caught here, so it never reaches the caller.
 */
package com.CytaVio.utils;

import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.common.LApplication;
import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.remote.bean.PaymentStatusDao;
import com.CytaVio.user.LoginUser;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.GDTAction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no instance state, so creating a new instance for each report, as PaymentUtil does,
 * behaves the same as sharing one.
 */
public class GdtAndJrttUtil {

    /**
     * These login type names are used both as the GameReportHelper.onEventLogin method and as the
     * backend setLogin value.
     */
    public static final String PHONE_LOGIN = "phone_login";
    public static final String ACCOUNT_LOGIN = "account_login";
    public static final String FAST_LOGIN = "fast_login";

    /**
     * The jrtt block and the gdt block run independently, so with both flags on, the same
     * registration reaches both SDKs. Inside the jrtt block the user unique ID is set first, then
     * registration is reported, then login. loginDao must be non-null whenever either flag is on.
     */
    public void gdtAndJrttRegisterAndLogin(LoginDao loginDao){
        //今日头条注册和登录
        if (AppConfig.openJrtt){
            //设置用户的唯一ID
            AppLog.setUserUniqueID(loginDao.getUserCode());
            //今日头条的注册
            int register = loginDao.getRegister();
            // A register code of 0 skips registration reporting. Codes 1 to 6 map to method names;
            // for example, 4 gives "phone_verification_code_register". Any other code leaves
            // registerMethod empty, so the isEmpty check below sends nothing.
            if ( register != 0){
                String registerMethod = "";
                switch (register){
                    case 1:
                        registerMethod = "phone_register";
                        break;
                    case 2:
                        registerMethod = "account_register";
                        break;
                    case 3:
                        registerMethod = "one_key_register";
                        break;
                    case 4:
                        registerMethod = "phone_verification_code_register";
                        break;
                    case 5:
                        registerMethod = "fast_game_register";
                        break;
                    case 6:
                        registerMethod = "fuse_register";
                        break;
                }
                if (!TextUtils.isEmpty(registerMethod)){
                    //上报注册方式
                    GameReportHelper.onEventRegister(registerMethod, true);
                    //调用后台上报
                    try {
                        // The backend copy is sent after the SDK event; if building it fails, only
                        // the copy is lost.
                        JSONObject object = new JSONObject();
                        object.put("setRegister",registerMethod);
                        new ReportLogUtil().reportLog(LApplication.getAppContext(),object, null, 3,6,"jrtt");
                    } catch (JSONException e) {
                    }
                }
            }
            //今日头条的登录
            List<LoginUser> switchUsers = SharedPreUtil.readSwitchUsers();
            // The login type comes from the last (newest) entry of the saved switch-user list,
            // which the login page saves just before send(1001). If there are no saved users, or
            // that entry is null, no login event is sent.
            if (null != switchUsers && switchUsers.size() > 0 ) {
                LoginUser loginUser = switchUsers.get(switchUsers.size() - 1);
                if(loginUser != null){
                    LoginUser.LoginType loginType = loginUser.getType();
                    // Only ACCOUNT_PWD, PHONE_CODE and FAST_LOGIN produce an event. Each one
                    // reports to GameReportHelper, writes a debug line through LLog, and sends the
                    // backend copy under the same name. Other types fall to default and send
                    // nothing.
                    switch (loginType){
                        case ACCOUNT_PWD:
                            //账号登录
                            GameReportHelper.onEventLogin(ACCOUNT_LOGIN, true);
                            LLog.e("今日头条  --> 登录  EventUtils.setLogin  -->  "+ACCOUNT_LOGIN);
                            jrttLoginReport(ACCOUNT_LOGIN);
                            break;
                        case PHONE_CODE:
                            //手机登录
                            GameReportHelper.onEventLogin(PHONE_LOGIN, true);
                            LLog.e("今日头条  --> 登录  EventUtils.setLogin  -->  "+PHONE_LOGIN);
                            jrttLoginReport(PHONE_LOGIN);
                            break;
                        case FAST_LOGIN:
                            //快速登录
                            GameReportHelper.onEventLogin(FAST_LOGIN, true);
                            LLog.e("今日头条  --> 登录  EventUtils.setLogin  -->  "+FAST_LOGIN);
                            jrttLoginReport(FAST_LOGIN);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        //广点通注册
        if (AppConfig.openGdt){
            // Repeats the register-code mapping of the jrtt block, so a new code has to be added
            // to both switches to reach both SDKs.
            int register = loginDao.getRegister();
            if ( register != 0){
                String registerMethod = "";
                switch (register){
                    case 1:
                        registerMethod = "phone_register";
                        break;
                    case 2:
                        registerMethod = "account_register";
                        break;
                    case 3:
                        registerMethod = "one_key_register";
                        break;
                    case 4:
                        registerMethod = "phone_verification_code_register";
                        break;
                    case 5:
                        registerMethod = "fast_game_register";
                        break;
                    case 6:
                        registerMethod = "fuse_register";
                        break;
                }
                if (!TextUtils.isEmpty(registerMethod)){
                    JSONObject object = new JSONObject();
                    // If put fails, the stack trace is printed and GDTAction still gets the
                    // REGISTER event, with an object that lacks REGISTER_METHOD.
                    try {
                        object.put("REGISTER_METHOD", registerMethod);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //统计注册事件
                    GDTAction.logAction("REGISTER", object);
                    //调用后台上报
                    try {
                        // The backend body carries a fixed REGISTER marker together with the
                        // method name.
                        JSONObject object2 = new JSONObject();
                        object2.put("REGISTER", "REGISTER");
                        object2.put("registerMethod",registerMethod);
                        new ReportLogUtil().reportLog(LApplication.getAppContext(),object2, null, 3,2,"gdt");
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }


    /**
     * 今日头条登录上报
     */
    private void jrttLoginReport(String typeLogin) {
        //调用后台上报
        try {
            // Called only from the login switch, right after the matching onEventLogin call.
            JSONObject object = new JSONObject();
            object.put("setLogin", typeLogin);
            new ReportLogUtil().reportLog(LApplication.getAppContext(),object, null, 5,6,"jrtt");
        } catch (JSONException e) {
        }
    }

    /**
     * 广点通支付接口上报
     */
    public void gdtPayMethod(PaymentStatusDao data) {
        Log.e("检查数据 是否广点通== ",AppConfig.openGdt+"");
        if (AppConfig.openGdt){
            //广点通
            String channel = LUtils.getMeteData(LApplication.getAppContext(), "GdtForWx");
            // isWx becomes true only when the GdtForWx meta-data value is exactly "true"; a
            // missing or different value leaves it false.
            boolean isWx = false;
            if(!TextUtils.isEmpty(channel) && "true".equals(channel)){
                isWx = true;
            }
            // A new user (getNew() == 1) who is not on GdtForWx gets COMPLETE_ORDER, then
            // PURCHASE. A new user on GdtForWx gets only PURCHASE. A returning user gets PURCHASE
            // only when not on GdtForWx, and nothing otherwise.
            if(data.getNew() == 1){
                //是新用户
                if(!isWx){
                    Log.e("检查数据 gdtPayMethod== ","广点通下单接口调用 === "+data.toString());
                    //下单
                    GDTAction.logAction("COMPLETE_ORDER");
                    //调用后台上报
                    try {
                        JSONObject object = new JSONObject();
                        object.put("COMPLETE_ORDER", "COMPLETE_ORDER");
                        new ReportLogUtil().reportLog(LApplication.getAppContext(),object, null, 4,2,"gdt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //支付
                reportAmountForGdt(data);
            }else {
                //不是新用户
                if(!isWx){
                    //支付
                    reportAmountForGdt(data);
                }
            }
        }
    }

    /**
     * 广点通支付接口上报
     */
    private void reportAmountForGdt(PaymentStatusDao data) {
        // If the outer put fails, neither the GDTAction PURCHASE event nor the backend copy is
        // sent. A failure inside the inner try loses only the backend copy, after the SDK event
        // has gone out.
        try {
            Log.e("检查数据 gdtPayMethod== ","广点通支付接口调用 === "+data.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", data.getAmount());//充值的金额
            GDTAction.logAction("PURCHASE", jsonObject);
            //调用后台上报
            try {
                JSONObject object = new JSONObject();
                object.put("PURCHASE", "PURCHASE");
                object.put("amount", data.getAmount());
                new ReportLogUtil().reportLog(LApplication.getAppContext(),object, null, 2,2,"gdt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 今日头条支付接口上报
     */
    public void jrttPayMethod(PaymentStatusDao data) {
        // 发送充值事件
        GameReportHelper.onEventPurchase(null,null,null,1,null,null,true,data.getJrttAmount());
        // This method has no AppConfig flag check of its own; PaymentUtil checks
        // AppConfig.openJrtt before calling it. Both the SDK purchase event above and the backend
        // setPurchase value use getJrttAmount, not getAmount.
        try {
            JSONObject object = new JSONObject();
            object.put("setPurchase", data.getJrttAmount());
            new ReportLogUtil().reportLog(LApplication.getAppContext(),object, null, 2,6,"jrtt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
