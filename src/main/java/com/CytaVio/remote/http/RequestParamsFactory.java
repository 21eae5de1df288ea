/*
 * Builds the key-value maps sent as request parameters for login, registration, binding, payment,
 * gift bags, sharing, order checks and ad reports. Every builder except getDeviceParams starts
 * from getBaseParams, which supplies app id, game version, agent and package name, then adds the
 * fields of its own call. Many builders also pass the map through getDeviceParams, which adds
 * device identifiers and a patch value. Device data comes from one lazily created DeviceInfo
 * shared by all calls. getCheckOrder alone also reads a user list from external storage to decide
 * whether to add an isNew flag.
 */
package com.CytaVio.remote.http;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.common.ExtraDataInfo;
import com.CytaVio.common.LApplication;
import com.CytaVio.common.PaymentInfo;
import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.bean.UnionCardDao;
import com.CytaVio.user.OnLineUser;
import com.CytaVio.utils.DeviceInfo;
import com.CytaVio.utils.EmulatorCheckUtil;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.SharedPreUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RequestParamsFactory {

    /**
     * Created on the first getDeviceParams call and reused after that; being static, one instance
     * serves every builder in the process.
     */
    private static DeviceInfo deviceInfo;

    //基础参数
    private static HashMap<String, Object> getBaseParams() {
        // A new map is made on each call, so a builder can add or overwrite keys without touching
        // any other request's map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", AppConfig.appId);
        params.put("gameVer", AppConfig.gameVer);
        // Appending to "" sends agent as its String form whatever its declared type; a null
        // reference would become the text "null".
        params.put("agent", AppConfig.agent + "");
        // Reads the package name through LApplication's context, so that context must be available
        // before any builder runs.
        params.put("package", LApplication.getAppContext().getPackageName());
        return params;
    }

    /**
     * 为设备信息提供参数
     *
     * @return
     */
    public static HashMap<String, Object> getDeviceParams(Context context, HashMap<String, Object> params) {
        // Lazy creation: the first device request builds the DeviceInfo, and later requests reuse
        // it.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        // Most device values are appended to "", so a null becomes the string "null" rather than a
        // missing value; imei and imei2 are put as returned and may therefore be null.
        params.put("udid", deviceInfo.getUuid() + "");
        params.put("mac", deviceInfo.getMac() + "");
        params.put("serial", deviceInfo.getSerialId() + "");
        params.put("imei", deviceInfo.getImei1());
        params.put("imei2", deviceInfo.getImei2());
        params.put("systemId", deviceInfo.getSystemId() + "");
        params.put("systemInfo", deviceInfo.getSystemInfo() + "");
        params.put("screen", deviceInfo.getScreen() + "");
        // The key type is always the string "1" in device requests; builders that later put their
        // own type would overwrite it.
        params.put("type", 1 + "");
        params.put("net", deviceInfo.getNetWorkType() + "");
        // Stored patch SDK version, defaulting to "0" when nothing has been saved yet.
        String patch_sdk = SharedPreUtil.getString(context, "PATCH_SDK_VERSION", "0");
        // The current SDK version comes from the app metadata key okSdkVersion; when that is null
        // or empty the literal "5.4" is used instead.
        String okSdkVersion = LUtils.getMeteData(LApplication.getAppContext(), "okSdkVersion");
        String newSDKVersion = "5.4";
        if (!TextUtils.isEmpty(okSdkVersion)) {
            newSDKVersion = okSdkVersion;
        }
        // If the stored patch version differs from the current version, patch is sent as the
        // String "1"; only when they match is the saved PATCH_DEX_VERSION sent, as an Integer
        // defaulting to 1. Example: metadata missing and stored "5.4" gives equal values, so the
        // saved dex version is sent; stored "0" gives "1". The two branches put values of
        // different types.
        if (!newSDKVersion.equals(patch_sdk)) {
            params.put("patch", "1");
        } else {
            params.put("patch", SharedPreUtil.getInt(context, "PATCH_DEX_VERSION", 1));
        }
        // The map passed in is changed in place and handed back, so callers' reassignment of the
        // result points to the same object.
        return params;
    }

    /**
     * 初始化用户参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getInitParamsData(Context context) {
        // Init sends base and device fields plus emulator-check results and the advertising
        // identifiers held in AppConfig; those AppConfig fields are read at call time, so they
        // reach the server only if set before this call.
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        params.put("bluetoothNotEnable", EmulatorCheckUtil.notHasBlueTooth());
        params.put("lightSensorNotEnable", EmulatorCheckUtil.notHasLightSensorManager(LApplication.getAppContext()));
        params.put("isComputerCPU", EmulatorCheckUtil.checkIsNotRealPhone());
        params.put("isEmulator", EmulatorCheckUtil.isEmulator());
        params.put("oaid", AppConfig.OAID);
        params.put("vaid", AppConfig.VAID);
        params.put("aaid", AppConfig.AAID);
        params.put("is_support_oaid", AppConfig.IS_SUPPORT_OAID);
        params.put("oaid_sdk_init_code", AppConfig.OAID_SDK_INIT_CODE);
        return params;
    }

    /**
     * 获取账号密码登陆参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getLoginParamsData(Context context, String userName, String password) {
        HashMap<String, Object> params = getBaseParams();
        // A null context is replaced by the application context because getDeviceParams hands the
        // context to SharedPreUtil; only the three login builders here do this replacement.
        if (context == null) {
            context = LApplication.getAppContext();
        }
        params = getDeviceParams(context, params);
        params.put("userName", userName);
        params.put("password", password);
        return params;
    }

    /**
     * 获取手机号验证码登陆参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getCodeLoginParamsData(Context context, String phone, String verifyCode, String codeType) {
        HashMap<String, Object> params = getBaseParams();
        if (context == null) {
            context = LApplication.getAppContext();
        }
        params = getDeviceParams(context, params);
        // Phone and code go under the keys mobile and code, the same keys the phone registration
        // and binding builders use.
        params.put("mobile", phone);
        params.put("code", verifyCode);
        params.put("codeType", codeType);
        return params;
    }

    /**
     * 快速登陆参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getFastLoginParamsData(Context context) {
        HashMap<String, Object> params = getBaseParams();
        if (context == null) {
            context = LApplication.getAppContext();
        }
        params = getDeviceParams(context, params);
        return params;
    }

    /**
     * 融合登陆参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getFuseLoginParamsData(Context context, String uid, String token, String userName, String extra) {
        HashMap<String, Object> params = getBaseParams();
        // No null-context fallback here: the context goes straight to getDeviceParams, so callers
        // must pass a usable one.
        params = getDeviceParams(context, params);
        params.put("uid", uid);
        params.put("token", token);
        params.put("userName", userName);
        params.put("extra", extra);
        return params;
    }

    /**
     * 注册参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getRegisterParamsData(Context context, String userName, String password, int onekey) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        params.put("userName", userName);
        params.put("password", password);
        // onekey is autoboxed and sent as an Integer, unlike the String fields around it.
        params.put("oneKey", onekey);
        return params;
    }

    /**
     * 手机注册参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getPhoneRegisterParamsData(Context context, String phone, String password, String verify) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        params.put("mobile", phone);
        params.put("password", password);
        params.put("code", verify);
        return params;
    }

    /**
     * 实名认证参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getIDCardParamsData(Context context, String realName, String IDCard, String userCode) {
        // No device fields are added; context is not read, and only base fields plus the caller's
        // identity values are sent.
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        params.put("realName", realName);
        params.put("IDCard", IDCard);
        return params;
    }

    /**
     * 获取用户实名信息参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getUserRealParamsData(Context context, String userCode) {
        // Only base fields and userCode; the context argument is not used.
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        return params;
    }

    /**
     * 绑定账号参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getBindAccountParamsData(Context context, String userName, String password, String userCode) {
        // Unlike getBindPhoneParamsData, this builder adds no device fields.
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        params.put("userName", userName);
        params.put("password", password);
        return params;
    }

    /**
     * 绑定手机号参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getBindPhoneParamsData(Context context, String phone, String password, String verify, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        // Device fields are added before userCode, mobile, password and code, none of which share
        // a key with them.
        params = getDeviceParams(context, params);
        params.put("userCode", userCode);
        params.put("mobile", phone);
        params.put("password", password);
        params.put("code", verify);
        return params;
    }

    /**
     * 解绑手机号参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getUnBundlingPhoneParamsData(Context context, String phone, String verify, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        // Same shape as phone binding without the password.
        params = getDeviceParams(context, params);
        params.put("userCode", userCode);
        params.put("mobile", phone);
        params.put("code", verify);
        return params;
    }

    /**
     * 修改密码参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getPwdChangesPwdParamsData(Context context, String oldPassword, String newPassword, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        // Old and new passwords travel under passwordOld and passwordNew; no device fields are
        // added.
        params.put("passwordOld", oldPassword);
        params.put("passwordNew", newPassword);
        params.put("userCode", userCode);
        return params;
    }

    /**
     * 验证码参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getVerifyParamsData(Context context, String phone, String type) {
        HashMap<String, Object> params = getBaseParams();
        // Device params are not added here, so type holds only the caller's value rather than the
        // constant "1".
        params.put("mobile", phone);
        params.put("type", type);
        return params;
    }

    /**
     * 忘记密码参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getForgetPwdParamsData(Context context, String phone, String
            code, String password) {
        // Uses the same mobile and code keys as the other phone-based builders.
        HashMap<String, Object> params = getBaseParams();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", password);
        return params;
    }

    /**
     * 上报log参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getCrashLogParamsData(Context context, String crashLog) {
        HashMap<String, Object> params = getBaseParams();
        // The crash text goes under the key log alongside full device fields.
        params = getDeviceParams(context, params);
        params.put("log", crashLog);
        return params;
    }

    /**
     * 上报游戏角色数据参数
     *
     * @param context
     * @param extraDataInfo
     * @param uid
     * @return
     */
    public static HashMap<String, Object> getExtraParamsData(Context context,
                                                             ExtraDataInfo extraDataInfo, String uid) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        // Appending "" turns a null uid into the string "null" rather than leaving the key null.
        params.put("userCode", uid + "");
        params.put("sceneId", extraDataInfo.getScene_Id());// 场景编号
        params.put("processId", extraDataInfo.getProcessId());// 进程Id
        params.put("roleId", extraDataInfo.getRoleId());// 当前登录的玩家角色id
        // Numeric-looking fields pass through returnDataIfEmpty and are sent as "0" when null or
        // empty, while names and ids are sent as given and may be null. The call reads
        // extraDataInfo directly, so it must not be null.
        params.put("roleTime", returnDataIfEmpty(extraDataInfo.getRoleTime()));
        params.put("roleName", extraDataInfo.getRoleName());// 当前登录的玩家角色名字
        params.put("serverId", extraDataInfo.getServerId());// 当前登录的游戏服务器ID
        params.put("serverName", extraDataInfo.getServerName());// 当前登录的游戏服务器名称
        params.put("level", returnDataIfEmpty(extraDataInfo.getLevel()));// 等级
        params.put("vip", returnDataIfEmpty(extraDataInfo.getVip()));// vip等级
        params.put("balance", returnDataIfEmpty(extraDataInfo.getBalance()));// 元宝余额
        params.put("currency", returnDataIfEmpty(extraDataInfo.getCurrency()));
        params.put("power", returnDataIfEmpty(extraDataInfo.getPower()));// 用户战斗力
        return params;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both become "0"; for example a level of null
     * gives "0" and a level of "12" stays "12".
     */
    private static String returnDataIfEmpty(String data) {
        return TextUtils.isEmpty(data) ? "0" : data;
    }

    /**
     * 上报角色游戏在线数据
     *
     * @param onLineUser
     * @param uid
     * @return
     */
    public static HashMap<String, Object> getRoleOnLineParamsData(OnLineUser onLineUser, String uid) {
        HashMap<String, Object> params = getBaseParams();
        // No context parameter exists here, so the application context is used for device fields.
        params = getDeviceParams(LApplication.getAppContext(), params);
        params.put("userCode", uid + "");
        params.put("roleId", onLineUser.getRoleId());
        params.put("roleName", onLineUser.getRoleName());
        params.put("serverId", onLineUser.getServerId());
        params.put("serverName", onLineUser.getServerName());
        params.put("userName", onLineUser.getUserName());
        return params;
    }

    /**
     * 支付参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getPamentParamsData(Context context,
                                                              PaymentInfo paymentInfo, String uid) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        params.put("userCode", uid + "");
        params.put("billNo", paymentInfo.getBillNo());
        // The payment's product id is sent under the key goodsCode.
        params.put("goodsCode", paymentInfo.getProductId());
        params.put("extraInfo", paymentInfo.getExtraInfo());
        params.put("serverId", paymentInfo.getServerId());
        params.put("serverName", paymentInfo.getServerName());
        params.put("roleName", paymentInfo.getRoleName());
        params.put("roleId", paymentInfo.getRoleId());
        // As in getExtraParamsData, level, balance, currency and vip default to "0", while
        // partyName and the role fields are sent unchanged.
        params.put("level", returnDataIfEmpty(paymentInfo.getLevel()));
        params.put("balance", returnDataIfEmpty(paymentInfo.getBalance()));
        params.put("currency", returnDataIfEmpty(paymentInfo.getCurrency()));
        params.put("vip", returnDataIfEmpty(paymentInfo.getVip()));
        params.put("partyName", paymentInfo.getPartyName());
        return params;
    }

    /**
     * 查询用户支付记录参数
     *
     * @param context
     * @param userCode
     * @param length
     * @return
     */
    public static HashMap<String, Object> getPayRecordParamsData(Context context, String userCode, int length) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        // length is sent as a String here, whereas getMyGiftBagListParamsData sends it as an
        // Integer.
        params.put("length", String.valueOf(length));
        return params;
    }

    /**
     * 支付宝支付参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getAliPayParamsData(Context context, String userCode, String orderId) {
        // Alipay, WeChat and spare payment builders produce identical maps: base fields, userCode
        // and orderId.
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        params.put("orderId", orderId);
        return params;
    }

    /**
     * 微信支付参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getWechatPayParamsData(Context context, String userCode, String orderId) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        params.put("orderId", orderId);
        return params;
    }

    /**
     * 备用支付参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getSparePayParamsData(Context context, String userCode, String orderId) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        params.put("orderId", orderId);
        return params;
    }

    /**
     * 获取银联信息
     *
     @param context
     * @return
     */
    public static HashMap<String, Object> getUnionInfoParamsData(Context context, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        return params;
    }

    /**
     * 保存银联信息
     *
     @param context
     * @return
     */
    public static HashMap<String, Object> getUnionCardParamsData(Context context, String userCode, UnionCardDao unionCardDao) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        // Each card field is read from unionCardDao, which must not be null; its type value goes
        // under the key type, which no device field fills here.
        params.put("card", unionCardDao.getCard());
        params.put("type", unionCardDao.getType());
        params.put("mobile", unionCardDao.getMobile());
        params.put("name", unionCardDao.getName());
        params.put("IDCard", unionCardDao.getIDCard());
        params.put("expDate", unionCardDao.getExpDate());
        return params;
    }

    /**
     * 银联支付信息
     *
     @param context
     * @return
     */
    public static HashMap<String, Object> getUnionPayParamsData(Context context, String userCode, String card, String orderId) {
        HashMap<String, Object> params = getBaseParams();
        // orderId and card together identify what is paid and with which saved card.
        params.put("userCode", userCode);
        params.put("orderId", orderId);
        params.put("card", card);
        return params;
    }

    /**
     * 银联删除信息
     *
     @param context
     * @return
     */
    public static HashMap<String, Object> getUnionDeleteParamsData(Context context, String userCode, String card) {
        HashMap<String, Object> params = getBaseParams();
        // Only userCode and card are needed to remove a saved card.
        params.put("userCode", userCode);
        params.put("card", card);
        return params;
    }

    /**
     * 找回账号参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getFindAccountParamsData(Context context) {
        HashMap<String, Object> params = getBaseParams();
        // Account recovery sends just base and device fields, with no user input.
        params = getDeviceParams(context, params);
        return params;
    }

    /**
     * 领取礼包参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getReceiveGiftBagParamsData(Context context, String userCode, int length) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        // The list length is converted to a String, as in getPayRecordParamsData.
        params.put("userCode", userCode);
        params.put("length", String.valueOf(length));
        return params;
    }

    /**
     * 礼包详情参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getGiftBagDetailParamsData(Context context, String giftBagId, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        params.put("userCode", userCode);
        // The gift bag id is sent under the key giftId.
        params.put("giftId", giftBagId);
        return params;
    }

    /**
     * 领取我的礼包参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getMyGiftBagParamsData(Context context, String giftBagId, String userCode, String serverId,
                                                                 String serverName, String roleId, String roleName) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        // Claiming a gift also names the server and role it goes to, each passed through
        // unchanged.
        params.put("userCode", userCode);
        params.put("giftId", giftBagId);
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        return params;
    }

    /**
     * 我的领取礼包列表参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getMyGiftBagListParamsData(Context context, String userCode, int length) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        // length is autoboxed to an Integer here, unlike the other paged builders.
        params.put("length", length);
        return params;
    }

    /**
     * 服务器列表参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getServerList(Context context) {
        // The server list needs only base fields; the context argument is unused.
        return getBaseParams();
    }

    /**
     * 获取服务器角色参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getServerRoleList(Context context, String userCode, String serverId) {
        HashMap<String, Object> params = getBaseParams();
        // Roles are looked up per user and per server id.
        params.put("userCode", userCode);
        params.put("serverId", serverId);
        return params;
    }

    /**
     * 获取包下载参数
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getDownLoadUrl(Context context, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        params.put("userCode", userCode);
        return params;
    }

    /**
     * 分享参数
     *
     * @return
     */
    public static HashMap<String, Object> getGetShare() {
        // Sharing and the public-account code both take only base fields.
        return getBaseParams();
    }

    /**
     * 获取公众号的code
     *
     * @return
     */
    public static HashMap<String, Object> getGetPublicAccountCode() {
        return getBaseParams();
    }

    public static HashMap<String, Object> getShareLog(Context context, String style, String shareId, String userCode) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(context, params);
        params.put("userCode", userCode);
        params.put("shareId", shareId);
        params.put("style", style);
        // Repeats getDeviceParams' version choice: the okSdkVersion metadata value when present,
        // otherwise "5.4", sent under ver.
        String okSdkVersion = LUtils.getMeteData(LApplication.getAppContext(), "okSdkVersion");
        if (!TextUtils.isEmpty(okSdkVersion)) {
            params.put("ver", okSdkVersion);
        } else {
            params.put("ver", "5.4");
        }
        return params;
    }

    public static HashMap<String, Object> getCheckOrder(String userCode, String orderId) {
        // Locks on the class object, so concurrent getCheckOrder calls run one at a time; no other
        // builder takes this lock.
        synchronized (RequestParamsFactory.class) {
            HashMap<String, Object> params = getBaseParams();
            params.put("userCode", userCode);
            params.put("orderId", orderId);
            // The list file path is the external storage root, then the package name, then isNew.
            String file_name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LApplication.getAppContext().getPackageName() + "/" + "isNew";
            File file = new File(file_name);
            // isNew=1 is added unless the file exists, its list is non-empty, and the list
            // contains userCode. Example: list [a, b] with userCode c gives isNew 1; with userCode
            // a no isNew key is added.
            if (file.exists()) {
                List<String> users = SharedPreUtil.readListStringFromLocal(LApplication.getAppContext(), file_name);
                if (users != null && users.size() > 0) {
                    boolean isHaveUser = false;
                    for (String user : users) {
                        // A null userCode never equals a stored entry, so it leads to isNew being
                        // added.
                        if (user.equals(userCode)) {
                            isHaveUser = true;
                            break;
                        }
                    }
                    if (!isHaveUser) {
                        params.put("isNew", 1);
                    }
                } else {
                    params.put("isNew", 1);
                }
            } else {
                params.put("isNew", 1);
            }
            // The whole map is logged at error level on every call.
            Log.e("CheckOrder param ->", params.toString());
            return params;
        }
    }

    /**
     * 广告上报数据
     */
    public static HashMap<String, Object> reportLog(JSONObject request, JSONObject res, int reportType, int adUserId, String advterType) {
        HashMap<String, Object> params = getBaseParams();
        params = getDeviceParams(LApplication.getAppContext(), params);
        // request is converted with toString directly, so it must be non-null; a null res is
        // stored as a null value.
        params.put("request", request.toString());
        params.put("res", res == null ? null : res.toString());
        // reportType and adUserId are autoboxed and sent as Integers.
        params.put("reportType", reportType);
        params.put("adUserId", adUserId);
        params.put("advterType", advterType);
        return params;
    }

}
