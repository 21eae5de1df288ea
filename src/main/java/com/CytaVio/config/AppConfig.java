/*
 * Mutable static state shared across the SDK with no synchronization: game parameters, device ids,
 * server init settings and the logged-in user's flags. cachingInitData copies the server settings
 * in one pass and turns integer switches into booleans, where only 1 means on. Fields that it does
 * not set keep their defaults until other code writes them.
 */
package com.CytaVio.config;

import android.text.TextUtils;

import com.CytaVio.remote.bean.FuseInitDao;
import com.CytaVio.remote.bean.InitDao;

/**
 * SDK运行时的全局配置：游戏参数、服务器初始化配置、当前登录用户的状态。
 * 初始化成功后由 {@link #cachingInitData(InitDao)} 缓存服务器下发的配置，登录成功后由 LSDK 写入用户状态。
 */
public class AppConfig {

    /**
     * 协议密钥：登录前 SECRETTOKEN+appKey 加解密，登录后 EncryptToken+appKey
     */
    public static final String SECRETTOKEN = "OkGameSdkSecretToken";

    //******************** 游戏参数 ********************
    public static String appId;
    public static String appKey;
    public static String agent;
    public static String gameVer;

    /**
     * 登录后服务器下发的会话密钥
     */
    public static String EncryptToken;

    //******************** 设备标识(OAID) ********************
    public static String OAID = "";
    /**
     * These start as empty strings and are replaced asynchronously by the MiitHelper callbacks in
     * LApplication, so readers may see empty values early on.
     */
    public static String VAID = "";
    public static String AAID = "";
    public static String IS_SUPPORT_OAID = "";
    public static String OAID_SDK_INIT_CODE = "";

    //******************** 初始化配置 ********************
    public static boolean isLogin = false;          //是否允许登录
    public static String simulatorMsg;              //不允许登录时的提示
    public static int REALRESTRICTION;              //实名限制
    public static int onLineTime;                   //在线时长上报间隔
    public static boolean isOPenGift = false;       //是否开启礼包
    public static String fastGameSuggestion;        //快速游戏提示
    public static boolean isHideChangeAccount = false;  //是否隐藏切换账号
    public static boolean openGdt = false;          //广点通上报
    public static boolean openJrtt = false;         //今日头条上报
    /**
     * Set only in cachingInitData; Lgame reads it to decide whether to forward lifecycle calls and
     * activity results to FuseSDK.
     */
    public static boolean isFusion = false;         //融合渠道
    public static boolean FUSION_HIDE_FLOATVIEW = false;    //融合渠道隐藏悬浮球
    public static String agreement;                 //服务协议
    public static String privacy;                   //隐私声明

    //客服
    public static String phone;
    public static String qq;
    public static String qq_group;
    public static String newQQ;

    //******************** 用户状态 ********************
    public static boolean isLogout = false;
    public static String account;
    public static String userCode;
    public static String userPhone;
    public static boolean isOneKey = false;         //一键注册(游客)账号
    public static boolean isBindPhone = false;      //已绑定手机
    public static boolean isIDCard = false;         //已实名
    public static boolean VISITOR = false;          //游客
    public static boolean isHadToRealNameRegister = false;  //登录时须实名
    public static String noticeContentOfValidate;   //实名提示内容

    //******************** 界面状态 ********************
    public static boolean isShowFloatView = true;   //悬浮球是否显示
    public static boolean isPayWebViewIsShowing = false;
    public static String payOrderId;

    /**
     * 缓存初始化接口返回的配置参数
     */
    public static void cachingInitData(InitDao dao) {
        // A null dao changes nothing, so earlier or default values stay.
        if (dao == null) {
            return;
        }
        phone = dao.getPhone();
        qq = dao.getQQ();
        qq_group = dao.getQqGroup();
        // A null or empty qq gives an empty newQQ; otherwise the qq number is appended to a fixed
        // chat prefix.
        newQQ = TextUtils.isEmpty(qq) ? "" : "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        fastGameSuggestion = dao.getFastGameSuggestion();
        // For example, a value of 1 gives true, while 0, 2 or any other number gives false.
        isHideChangeAccount = dao.getHideChangeAccount() == 1;
        openGdt = dao.getOpenGdt() == 1;
        openJrtt = dao.getOpenJrtt() == 1;
        FUSION_HIDE_FLOATVIEW = dao.getFusionHideFloatView() == 1;
        FuseInitDao fuseInit = dao.getFuseInit();
        // Fusion is on only when the fuse block exists and has a non-empty app id; a block with an
        // empty id counts as off.
        isFusion = fuseInit != null && !TextUtils.isEmpty(fuseInit.getAppId());
        agreement = dao.getAgreement();
        privacy = dao.getPrivacy();
    }
}
