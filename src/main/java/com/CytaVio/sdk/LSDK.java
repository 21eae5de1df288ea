/*
 * Process-wide coordinator between the game and the SDK's screens. The game calls init, login,
 * isReal, exit and the lifecycle hooks, and SDK modules report back through send, which moves onto
 * the main thread and routes each code to a handler. Init, login and real-name queries each hold
 * one pending listener that is cleared before it is called, so each reply is delivered at most
 * once. Session state lives in isLoginSession and the realAtPresent/adultAtPresent pair, which
 * logout resets. Polling, the float ball and open account screens are started and torn down around
 * that session.
 */
package com.CytaVio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.CytaVio.common.ExitListener;
import com.CytaVio.common.ExtraDataInfo;
import com.CytaVio.common.IRealNameCallback;
import com.CytaVio.common.IShareCallback;
import com.CytaVio.common.InitListener;
import com.CytaVio.common.LApplication;
import com.CytaVio.common.LoginListener;
import com.CytaVio.common.LoginMessageInfo;
import com.CytaVio.common.UserApiListenerInfo;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.init.ExtraData;
import com.CytaVio.module.init.InitData;
import com.CytaVio.module.init.NoticeLogic;
import com.CytaVio.module.init.PatchLogic;
import com.CytaVio.module.init.UpdateNoticeLogic;
import com.CytaVio.module.login.LoginActivity;
import com.CytaVio.module.point.FloatManger;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.FuseInitDao;
import com.CytaVio.remote.bean.InitDao;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.remote.bean.NoticeDao;
import com.CytaVio.remote.bean.Patch;
import com.CytaVio.remote.bean.UpdateDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.OnLineUser;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.ActivityListUtil;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.GdtAndJrttUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PaymentUtil;
import com.CytaVio.utils.SaveFileToDisk;
import com.CytaVio.utils.ShareAndPublicUtil;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.utils.polling.RealNamePollingUtils;
import com.CytaVio.wight.ExitDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * SDK 的中枢（单例）：保存游戏的 Activity 和各个回调，处理 send 发来的事件，管理登录会话和实名状态。
 *
 * send 的事件码：
 * 0     初始化完成，obj 为 "success" 或 H5 登录链接 → InitListener.initSuccess（等更新/公告检查完再回调）
 * 1001  登录成功，obj 为 LoginDao → 建立会话后 LoginListener.loginSuccess(LoginMessageInfo)
 * 6     注销 → 结束会话，UserApiListenerInfo.onLogout
 * 8     服务器返回 Code 3 的提示 → 弹框显示
 * 3     融合渠道配置错误（FuseSDK.CONFIG_ERR）→ LoginListener.fail
 *
 * 结果回调只回调一次，回调后即丢弃；没有等待中的初始化/登录请求时，再次收到的 0/1001 到此为止
 * （com.EldaLio.sdk.FuseSDK 会把 Lgame 的结果再 send 回来，不能因此重复建立会话或循环）。
 * send 总在主线程处理，其他线程调用时转到主线程。
 */
public class LSDK {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile LSDK instance;

    /** 游戏的 Activity（悬浮球、更新下载、提示框都挂在它上面） */
    public Activity mActivity;

    /** 游戏设置的用户监听（注销回调），一直保留 */
    public UserApiListenerInfo userlistenerinfo;

    /**
     * Bound to the main looper at construction; send and kickOffLine post through it so view and
     * listener work runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 初始化
    private InitListener mInitListener;
    /**
     * Kept after init so checkNotice can read the notice when the update step answers
     * asynchronously.
     */
    private InitDao mInitDao;
    /** 正在做更新/公告检查，初始化结果要等检查结束再回调 */
    private boolean isCheckingNoticeAndUpdate;
    /** 已收到、尚未回调的初始化结果 */
    private String mInitResult;
    /**
     * True only once an init result has been delivered; login is refused until then, and each new
     * init clears it.
     */
    private boolean isInitFinished;

    // 登录
    private LoginListener mLoginListener;
    /** 游戏调用了登录、还没有收到登录结果 */
    private boolean isWaitingForLogin;
    /** 当前有登录会话 */
    private boolean isLoginSession;
    /** 融合渠道登录成功后是否显示欢迎提示（SDK 自己的登录页会自己显示） */
    private boolean isShowWelcome = true;

    // 实名：realAtPresent 同 IDCard，0 为已实名；adultAtPresent 同 Adult
    private int realAtPresent = 1;
    /**
     * 0 until a login or a verification sets it, and reset to 0 on logout.
     */
    private int adultAtPresent;
    /** 游戏查询实名状态的回调，等登录或实名页结束后回调一次 */
    private IRealNameCallback mRealNameCallback;
    /** 登录时打开了必须实名的页面，还没关闭 */
    private boolean isRealNamePageShowing;

    /** 打开着的用户中心页面，注销时关闭 */
    private final List<WeakReference<BaseAccountActivity>> mAccountActivities = new ArrayList<WeakReference<BaseAccountActivity>>();

    /**
     * Created on the first callbackPayResult and reused for every later check.
     */
    private PaymentUtil mPaymentUtil;
    /**
     * Created by getShareAndPublicUtil; shareCallBack does nothing while it is still null.
     */
    private ShareAndPublicUtil mShareAndPublicUtil;
    /**
     * Tracks the SDK's own exit dialog so a second exit call can close the old one before showing
     * another.
     */
    private ExitDialog mExitDialog;
    /**
     * Holds network subscriptions started here; they are cleared when the tracked game Activity is
     * destroyed.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private LSDK() {
    }

    /**
     * 任何线程都可以调用（实名轮询的 Timer 线程、网络回调线程）
     */
    public static LSDK getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (LSDK.class) {
                if (instance == null) {
                    instance = new LSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 事件分发，见类说明
     */
    public void send(final int code, final Object obj) {
        // Off the main thread the same call is re-posted unchanged and this invocation returns.
        // Events from one background thread keep their order but run after whatever is already
        // queued.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(code, obj);
                }
            });
            return;
        }
        // obj's toString is logged; LoginDao masks its password and token there.
        LLog.i("LSDK", "send: code = " + code + ", obj = " + obj);
        switch (code) {
            case 0:
                // Null is normalised to "success", so the game never receives null.
                onInitResult(obj == null ? "success" : obj.toString());
                break;
            case 1001:
                // Any object other than a LoginDao is dropped silently, and a pending login keeps
                // waiting.
                if (obj instanceof LoginDao) {
                    onLoginSuccess((LoginDao) obj);
                }
                break;
            case 6:
                // The object itself, not its string form, reaches UserApiListenerInfo.onLogout;
                // null becomes "logout".
                logout(obj == null ? "logout" : obj);
                break;
            case 8:
                // showServerMessage ignores an empty string, so a null obj shows nothing.
                showServerMessage(obj == null ? "" : obj.toString());
                break;
            // Both failure codes end any pending login the same way, through onLoginFail.
            case FuseSDK.LOGIN_FAIL:
            case FuseSDK.CONFIG_ERR:
                onLoginFail(obj == null ? "登录失败" : obj.toString());
                break;
            default:
                // Unknown codes are only logged; nothing reaches the game.
                LLog.e("LSDK", "send: 未处理的事件码 " + code);
                break;
        }
    }

    // ---------------------------------------------------------------- 初始化

    /**
     * 初始化：请求服务器配置，成功后 InitData 调 setInitDaoForCheckNoticeAndUpdate 并 send(0)
     */
    public void init(Activity activity, String appId, String appKey, InitListener listener) {
        // Stored first because the update, notice and fusion steps triggered later all attach to
        // mActivity.
        mActivity = activity;
        mInitListener = listener;
        // Reset so a repeated init starts clean: no stale result is delivered, and login stays
        // blocked until this round finishes.
        mInitResult = null;
        isInitFinished = false;
        isCheckingNoticeAndUpdate = false;
        // Not awaited here; completion arrives later as setInitDaoForCheckNoticeAndUpdate followed
        // by send(0).
        new InitData(activity, appId, appKey).init();
    }

    /**
     * 初始化成功后：保存配置，下载补丁，初始化融合渠道，然后依次检查更新和公告。
     * InitData 随后马上 send(0)，初始化结果等这里的检查结束（点了“下次更新”、关了公告）才回调给游戏；
     * 选择更新或强制更新时不再回调，游戏停在更新下载界面。
     */
    public void setInitDaoForCheckNoticeAndUpdate(InitDao dao) {
        // Stored even when null, so checkNotice then finds no notice.
        mInitDao = dao;
        // With no config nothing holds the result back, so the following send(0) reaches the game
        // at once.
        if (dao == null) {
            return;
        }
        // Must be set before the checks start. A send(0) arriving in the meantime is stored by
        // onInitResult and held by deliverInitResult until finishCheckNoticeAndUpdate.
        isCheckingNoticeAndUpdate = true;
        // The patch download is not awaited and never delays the init result.
        checkPatch(dao.getPatch());
        // Runs synchronously, so the channel is set up before any init result, and therefore any
        // login, can happen.
        if (AppConfig.isFusion) {
            initFusion(dao.getFuseInit());
        }
        // The update check chains into the notice check, which finally releases the result; with
        // no update and no notice it finishes at once.
        checkUpdate(dao.getUpdate());
    }

    private void onInitResult(String result) {
        // Overwrites any undelivered earlier result, so only the latest is passed on.
        mInitResult = result;
        deliverInitResult();
    }

    /**
     * 检查结束且收到结果后回调一次；回调后监听丢弃，之后再 send(0) 不会再回调
     */
    private void deliverInitResult() {
        // There are two gates that can open in either order: a result that arrives first waits for
        // the checks, and finished checks wait for the result. Whichever comes second triggers
        // delivery.
        if (isCheckingNoticeAndUpdate || mInitResult == null) {
            return;
        }
        String result = mInitResult;
        InitListener listener = mInitListener;
        // Cleared before calling out, so a re-entrant send(0) from inside initSuccess finds no
        // listener and cannot deliver twice.
        mInitResult = null;
        mInitListener = null;
        // Set even when nobody is listening, which still unblocks login.
        isInitFinished = true;
        if (listener != null) {
            listener.initSuccess(result);
        } else {
            LLog.i("LSDK", "初始化结果没有等待中的监听: " + result);
        }
    }

    private void finishCheckNoticeAndUpdate() {
        // This guard makes completion idempotent, because the notice callback and the dismiss
        // listener can both fire for one notice and only the first should count.
        if (!isCheckingNoticeAndUpdate) {
            return;
        }
        isCheckingNoticeAndUpdate = false;
        deliverInitResult();
    }

    /**
     * 服务器下发的补丁版本比本地新时下载，下载完 RetrofitUtil 会直接注入
     */
    private void checkPatch(Patch patch) {
        // No patch or no path means nothing to download.
        if (patch == null || TextUtils.isEmpty(patch.getPath())) {
            return;
        }
        Context context = LApplication.getAppContext();
        // Read from manifest meta-data; a stored patch version only counts for the SDK version it
        // was saved under.
        String sdkVersion = LUtils.getMeteData(context, "okSdkVersion");
        if (TextUtils.isEmpty(sdkVersion)) {
            // Fallback used when the manifest lacks the value.
            sdkVersion = "5.4";
        }
        // The baseline is 1, so a server Ver of 1 never triggers a download.
        int localVer = 1;
        // The stored version is used only if the patch file exists and was recorded for this same
        // SDK version. For example, after an SDK upgrade the stored number is ignored and localVer
        // stays 1.
        if (SaveFileToDisk.isPatchDexFileHadExists(context)
                && sdkVersion.equals(SharedPreUtil.getString(context, SaveFileToDisk.PATCH_SDK_VERSION, "0"))) {
            localVer = SharedPreUtil.getInt(context, SaveFileToDisk.PATCH_DEX_VERSION, 1);
        }
        // The comparison is strict: local 3 with server 3 does nothing, while server 4 downloads.
        if (patch.getVer() > localVer) {
            new PatchLogic(context).downLoadPatchDexFile(patch);
        }
    }

    /**
     * 融合渠道（小米）：启动时 AppConfig.isFusion 还不知道，这里补做 Application 和主 Activity 的初始化
     */
    private void initFusion(FuseInitDao fuseInitDao) {
        // Without a game Activity the channel setup is skipped entirely.
        if (mActivity == null) {
            return;
        }
        Context context = LApplication.getAppContext();
        // The R class name is built from the package name, e.g. com.example.game gives
        // com.example.game.R.
        FuseSDK.initAtApplication(context, context.getPackageName() + ".R");
        FuseSDK.getInstance().initAtMainActivity(mActivity);
        FuseSDK.onCreate(mActivity);
        FuseSDK.getInstance().init(mActivity, fuseInitDao);
    }

    private void checkUpdate(UpdateDao update) {
        // 没有更新，或者更新信息不全（没有可下载的内容）时直接检查公告
        if (update == null || TextUtils.isEmpty(update.getUpdate()) || "0".equals(update.getUpdate())
                || TextUtils.isEmpty(update.getContent()) || TextUtils.isEmpty(update.getPath())
                || mActivity == null) {
            // Missing or incomplete update info, or no Activity to show a dialog on, is treated as
            // no update.
            checkNotice();
            return;
        }
        new UpdateNoticeLogic(mActivity).decideUpdate(update, new UpdateNoticeLogic.InitListener() {
            @Override
            public void onSting(String s) {
                // Any other string leaves isCheckingNoticeAndUpdate true, so the init result stays
                // held.
                if ("success".equals(s)) {
                    checkNotice();
                } else {
                    // 正在下载安装新版本，装好后进程会退出，初始化结果不再回调
                    LLog.i("LSDK", "更新中，初始化结果不回调");
                }
            }
        });
    }

    private void checkNotice() {
        // Read from the stored config because this may run later, from the update dialog's
        // callback.
        NoticeDao notice = mInitDao == null ? null : mInitDao.getNotice();
        // The notice is shown only when Notice is exactly "1", a path exists and the Activity is
        // alive; otherwise the checks end here.
        if (notice == null || !"1".equals(notice.getNotice()) || TextUtils.isEmpty(notice.getPath())
                || mActivity == null || mActivity.isFinishing()) {
            finishCheckNoticeAndUpdate();
            return;
        }
        // The completion callback and the dismiss listener below can both fire;
        // finishCheckNoticeAndUpdate ignores the second.
        NoticeLogic noticeLogic = new NoticeLogic(mActivity);
        noticeLogic.noticeShow(notice.getPath(), new NoticeLogic.InitListener() {
            @Override
            public void onSting(String s) {
                finishCheckNoticeAndUpdate();
            }
        });
        // 按返回键关掉公告时 NoticeLogic 不回调，关闭都算看完
        if (noticeLogic.webDialog != null) {
            // Replaces any dismiss listener already set on the dialog.
            noticeLogic.webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishCheckNoticeAndUpdate();
                }
            });
        }
    }

    // ---------------------------------------------------------------- 登录

    /**
     * 打开登录界面（融合渠道走渠道登录），结果由 send(1001) 回调给 listener
     */
    public void login(Activity activity, LoginListener listener) {
        // A null activity keeps the previous one, so login works without passing it again.
        if (activity != null) {
            mActivity = activity;
        }
        // Before init has been delivered, the listener is failed at once and nothing is stored.
        if (!isInitFinished) {
            if (listener != null) {
                listener.fail("SDK还未初始化完成，请稍后再试");
            }
            return;
        }
        // A second login call replaces the pending listener, so only the latest one hears the
        // result.
        mLoginListener = listener;
        // Opens the gate that onLoginSuccess checks.
        isWaitingForLogin = true;
        if (AppConfig.isFusion) {
            FuseSDK.getInstance().login(mActivity);
            return;
        }
        Intent intent = new Intent(mActivity, LoginActivity.class);
        // Started with no transition animation, so the login page appears directly over the game.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }

    public void setShowWelcome(boolean isShow) {
        isShowWelcome = isShow;
    }

    /**
     * 登录成功，建立会话：保存用户、写入 AppConfig、广告上报、悬浮球、补查未完成订单、实名，最后回调游戏
     */
    private void onLoginSuccess(LoginDao loginDao) {
        // Closes the gate first, so a duplicate 1001 for the same login is dropped.
        if (!isWaitingForLogin) {
            LLog.e("LSDK", "没有等待中的登录请求，登录结果不再处理: " + loginDao);
            return;
        }
        isWaitingForLogin = false;
        Context context = LApplication.getAppContext();

        String uid = loginDao.getUserCode();
        // The display name prefers UserName; e.g. an empty UserName with AccountName "abc" gives
        // "abc".
        String userName = !TextUtils.isEmpty(loginDao.getUserName()) ? loginDao.getUserName() : loginDao.getAccountName();
        String password = loginDao.getPassword();
        // 验证码登录时保存的是手机号和验证码，切换账号页面没有登录记录时按 isPhoneLogin 用验证码重新登录
        LoginUser phoneCodeUser = getPhoneCodeLoginUser(password);
        boolean isPhoneLogin = phoneCodeUser != null;
        // For a code login the saved name is the phone number from the switch list, with the code
        // as password; otherwise the display name is saved.
        UserManager.getInstance().saveUser(isPhoneLogin ? phoneCodeUser.getName() : userName, password, uid);
        SharedPreUtil.saveBoolean(context, "isPhoneLogin", isPhoneLogin);

        // These AppConfig globals are read for the rest of the session. Several flags are inverted
        // from the raw values, e.g. OneKey 0 makes isOneKey true.
        AppConfig.account = userName;
        AppConfig.userCode = uid;
        // Also the first half of the key passed by reportRoleOnLine, which is the token followed
        // by appKey.
        AppConfig.EncryptToken = loginDao.getToken();
        AppConfig.isOneKey = loginDao.getOneKey() == 0;
        AppConfig.isBindPhone = loginDao.getMobile() == 0;
        AppConfig.userPhone = loginDao.getMobileNum();
        AppConfig.isIDCard = loginDao.getIDCard() == 0;
        AppConfig.VISITOR = loginDao.getVisitor() == 1;
        AppConfig.isHadToRealNameRegister = loginDao.getRealNameRegister() == 1;
        AppConfig.noticeContentOfValidate = loginDao.getNoticeContentOfValidate();
        // The raw values are cached too, so realAtPresent 0 means verified, exactly as IDCard 0
        // does.
        realAtPresent = loginDao.getIDCard();
        adultAtPresent = loginDao.getAdult();
        // Set before the steps below, because restartPolling and isReal both require an active
        // session.
        isLoginSession = true;

        // 广点通、今日头条的注册和登录上报
        new GdtAndJrttUtil().gdtAndJrttRegisterAndLogin(loginDao);

        // 悬浮球（融合渠道可配置不显示）
        if (!(AppConfig.isFusion && AppConfig.FUSION_HIDE_FLOATVIEW) && mActivity != null) {
            // Skipped when fusion mode hides the float ball, or when there is no game Activity.
            FloatManger.getInstance().intentService(context);
            FloatManger.getInstance().showFloatingView();
        }

        // 补查本用户未完成的订单
        callbackPayResult();

        // 必须实名且未实名：打开实名页面，关闭或认证后开始轮询；否则直接轮询并回复实名查询
        if (AppConfig.isHadToRealNameRegister && !AppConfig.isIDCard) {
            // The pending real-name query is answered later by onRealNameViewClose or
            // notifyRealNameCallback.
            showRealNamePage();
        } else {
            // Polling starts before the game hears about the login.
            startPollingByUserType();
            // Answers a query the game made before logging in, if there is one.
            deliverRealNameCallback();
        }

        if (AppConfig.isFusion && isShowWelcome && mActivity != null) {
            // The greeting is the display name followed by a fixed welcome text.
            new ToastUtil(mActivity).showWelcomeView(userName + " , 欢迎回来 ", Toast.LENGTH_SHORT);
        }

        // The listener is detached before the call, so a re-entrant send from inside loginSuccess
        // cannot fire it twice.
        LoginListener listener = mLoginListener;
        mLoginListener = null;
        if (listener != null) {
            // The token given to the game is the same session token stored in
            // AppConfig.EncryptToken.
            listener.loginSuccess(new LoginMessageInfo(userName, uid, loginDao.getToken()));
        }
    }

    /**
     * 登录页在 send(1001) 前把本次登录记到切换账号列表的最后；
     * 最新一条是验证码登录、且验证码就是本次的“密码”时，返回这条记录（名字为手机号）
     */
    private LoginUser getPhoneCodeLoginUser(String password) {
        // No password means there is no code login to match.
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        List<LoginUser> switchUsers = SharedPreUtil.readSwitchUsers();
        if (switchUsers == null || switchUsers.isEmpty()) {
            return null;
        }
        // Example: if the newest record is PHONE_CODE with psw "123456", the password is "123456"
        // and the name is non-empty, that record is returned; any mismatch returns null.
        LoginUser newest = switchUsers.get(switchUsers.size() - 1);
        if (newest != null && newest.getType() == LoginUser.LoginType.PHONE_CODE
                && password.equals(newest.getPsw()) && !TextUtils.isEmpty(newest.getName())) {
            return newest;
        }
        return null;
    }

    private void onLoginFail(String msg) {
        LoginListener listener = mLoginListener;
        mLoginListener = null;
        // Clears the gate, so a late success for the failed attempt is ignored.
        isWaitingForLogin = false;
        if (listener != null) {
            listener.fail(msg);
        } else if (mActivity != null) {
            // With nobody waiting, the player still sees the message as a toast.
            ToastUtil.toastMsg(mActivity, msg);
        }
    }

    // ---------------------------------------------------------------- 注销

    /**
     * 注销：结束会话、停止实名轮询、隐藏悬浮球、关闭用户中心，再通知游戏
     */
    private void logout(Object msg) {
        // State is reset before the game's onLogout, so calls the game makes inside that callback
        // already see a logged-out SDK.
        isLoginSession = false;
        AppConfig.isLogout = true;
        // Back to not verified and adult 0, the same values as a fresh start.
        realAtPresent = 1;
        adultAtPresent = 0;
        isRealNamePageShowing = false;
        // The heartbeat stops first, so no tick can kick a session that has already ended.
        RealNamePollingUtils.stopPolling();
        FloatManger.getInstance().hideFloatingView();
        DialogUtil.dismissFloatMenuDialog();
        // Closes and forgets every tracked account screen.
        dismissAccountActivities();
        if (userlistenerinfo != null) {
            userlistenerinfo.onLogout(msg);
        }
    }

    /**
     * 实名轮询返回 code 1（如未成年人超时）：强制下线并提示原因。在网络线程调用
     */
    public void kickOffLine(final String msg) {
        // Always posted, even from the main thread, so the session check below runs on the UI
        // thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A kick after logout is ignored, so a late heartbeat reply cannot log out twice
                // or show a stale dialog.
                if (!isLoginSession) {
                    return;
                }
                logout(msg);
                if (mActivity != null && !mActivity.isFinishing()) {
                    // An empty message falls back to default text in the dialog; the toast branch
                    // shows msg as given.
                    DialogUtil.showTipTwoDialog(mActivity, TextUtils.isEmpty(msg) ? "您已被强制下线" : msg, null, "确定");
                } else {
                    Toast.makeText(LApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * BaseAccountActivity 创建时登记，注销时关闭
     */
    public void setLogoutListener(BaseAccountActivity activity) {
        // Prunes dead or finishing entries first, so the list does not grow with every screen
        // opened.
        cleanAccountActivities();
        // Weak references keep a closed screen from being held by this singleton.
        mAccountActivities.add(new WeakReference<BaseAccountActivity>(activity));
    }

    private void dismissAccountActivities() {
        // Entries already collected or finishing are skipped; the list is emptied afterwards
        // either way.
        for (WeakReference<BaseAccountActivity> reference : mAccountActivities) {
            BaseAccountActivity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissCurrentActivity();
            }
        }
        mAccountActivities.clear();
    }

    private void cleanAccountActivities() {
        Iterator<WeakReference<BaseAccountActivity>> iterator = mAccountActivities.iterator();
        while (iterator.hasNext()) {
            BaseAccountActivity activity = iterator.next().get();
            if (activity == null || activity.isFinishing()) {
                iterator.remove();
            }
        }
    }

    /**
     * 服务器 Code 3 的提示，显示在最上层的 SDK 页面（没有时在游戏页面）上
     */
    private void showServerMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The target is chosen in order: the newest tracked account screen, then
        // ActivityListUtil's last Activity, then the game Activity.
        Activity top = null;
        cleanAccountActivities();
        if (!mAccountActivities.isEmpty()) {
            // The last entry is treated as the top because screens are appended as they are
            // created.
            top = mAccountActivities.get(mAccountActivities.size() - 1).get();
        }
        if (top == null) {
            top = ActivityListUtil.getLastActivity();
        }
        // A finishing candidate falls back to the game Activity, which is itself checked before
        // use.
        if (top == null || top.isFinishing()) {
            top = mActivity;
        }
        if (top != null && !top.isFinishing()) {
            DialogUtil.showTipTwoDialog(top, msg, null, "确定", true);
        } else {
            // With no live Activity at all, a long toast on the application context is shown
            // instead.
            Toast.makeText(LApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------------------------------------------- 支付

    /**
     * 查询本地记录的未完成订单（离开网页支付、关闭用户中心、登录时）
     */
    public void callbackPayResult() {
        // Created once and reused, so every check shares one PaymentUtil.
        if (mPaymentUtil == null) {
            mPaymentUtil = new PaymentUtil();
        }
        mPaymentUtil.callbackPayResult();
    }

    /**
     * 订单查到已支付：提示玩家并通知游戏
     */
    public void actionForPaySuccess(String billNo) {
        if (mActivity != null) {
            ToastUtil.toastMsg(mActivity, "支付成功");
        }
        // The bill number is passed to the game listener unchanged.
        if (userlistenerinfo != null) {
            userlistenerinfo.onPaySuccess(billNo);
        }
    }

    // ---------------------------------------------------------------- 实名

    private void showRealNamePage() {
        // Set before launching, so an isReal call in between waits instead of answering as
        // unverified.
        isRealNamePageShowing = true;
        // Can fall back to the application context, which is why FLAG_ACTIVITY_NEW_TASK is added
        // to the intent.
        Context context = mActivity != null ? mActivity : LApplication.getAppContext();
        Intent intent = new Intent(context, BaseAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showingType", 9);
        context.startActivity(intent);
        if (mActivity != null) {
            mActivity.overridePendingTransition(0, 0);
        }
    }

    private void startPollingByUserType() {
        // Visitors get the visitor polling and everyone else the adult-aware monitor; both end in
        // restartPolling.
        if (AppConfig.VISITOR) {
            callVisitorPolling();
        } else {
            callValidMonitorPolling(adultAtPresent);
        }
    }

    /**
     * 游客防沉迷轮询
     */
    public void callVisitorPolling() {
        restartPolling();
    }

    /**
     * 实名用户在线监控，adult 随心跳上报
     */
    public void callValidMonitorPolling(int adult) {
        // The value is stored before restarting, so the new polling round sees it.
        adultAtPresent = adult;
        restartPolling();
    }

    /**
     * 按初始化下发的间隔（秒）向实名服务器发心跳；一次只有一个轮询
     */
    private void restartPolling() {
        // Always stops the previous timer first, so at most one polling loop runs.
        RealNamePollingUtils.stopPolling();
        // Polling starts only inside a session and with a positive interval; e.g. onLineTime 0
        // stops polling and starts nothing.
        if (isLoginSession && AppConfig.onLineTime > 0) {
            RealNamePollingUtils.startPolling(AppConfig.onLineTime);
        }
    }

    public int getRealAtPresent() {
        return realAtPresent;
    }

    /**
     * These setters change only the cached values; they neither restart polling nor answer pending
     * queries.
     */
    public void setRealAtPresent(int real) {
        realAtPresent = real;
    }

    public int getAdultAtPresent() {
        return adultAtPresent;
    }

    public void setAdultAtPresent(int adult) {
        adultAtPresent = adult;
    }

    /**
     * 实名认证成功（IDCardPresenter），回复等待中的实名查询
     */
    public void notifyRealNameCallback(int adult) {
        // Marks the session as verified before answering, so later isReal calls also report
        // verified.
        realAtPresent = 0;
        adultAtPresent = adult;
        IRealNameCallback callback = mRealNameCallback;
        mRealNameCallback = null;
        if (callback != null) {
            // Replies directly with the given adult value instead of going through answerRealName,
            // so this path never routes to the fusion channel.
            callback.realName(UserManager.getInstance().getUser().getUid(), adult);
        }
    }

    /**
     * 实名页面关闭：还在等的实名查询按当前状态回复（没认证就是未实名）
     */
    public void onRealNameViewClose() {
        isRealNamePageShowing = false;
        // Outside a session the pending query stays stored for the next login to answer.
        if (isLoginSession) {
            deliverRealNameCallback();
        }
    }

    /**
     * 游戏查询实名状态：已登录且没在实名页面时马上回复，否则等登录（或实名页面结束）后回复
     */
    public void isReal(IRealNameCallback callback) {
        // Replaces any earlier unanswered callback, so only the newest one gets a reply.
        mRealNameCallback = callback;
        // Example: logged in with the required real-name page open, the reply waits until the page
        // closes.
        if (isLoginSession && !isRealNamePageShowing) {
            deliverRealNameCallback();
        }
    }

    /**
     * 游戏获取实名信息：按当前状态马上回复，未登录为未实名
     */
    public void getRealNameInfo(Activity activity, IRealNameCallback callback) {
        if (callback == null) {
            return;
        }
        // When not logged in, the answer is not verified, with whatever uid UserManager still
        // holds.
        if (!isLoginSession) {
            callback.notRealName(UserManager.getInstance().getUser().getUid());
            return;
        }
        answerRealName(activity, callback);
    }

    private void deliverRealNameCallback() {
        // Taken and cleared before answering, so each stored callback is answered once.
        IRealNameCallback callback = mRealNameCallback;
        mRealNameCallback = null;
        if (callback != null) {
            answerRealName(mActivity, callback);
        }
    }

    private void answerRealName(Activity activity, IRealNameCallback callback) {
        if (AppConfig.isFusion) {
            // 融合渠道的实名由渠道负责
            FuseSDK.getInstance().getRealnameInfo(activity, callback);
            return;
        }
        // realAtPresent 0 answers verified with the cached adult value; any other value answers
        // not verified.
        String uid = UserManager.getInstance().getUser().getUid();
        if (realAtPresent == 0) {
            callback.realName(uid, adultAtPresent);
        } else {
            callback.notRealName(uid);
        }
    }

    // ---------------------------------------------------------------- 退出、角色、分享

    /**
     * 退出确认框（融合渠道用渠道的退出框）。确认退出时先停轮询、销毁悬浮球，再回调 ExitSuccess
     */
    public void exit(final Activity activity, final ExitListener listener) {
        // A null activity returns without calling the listener.
        if (activity == null) {
            return;
        }
        if (AppConfig.isFusion) {
            // Wraps the game's listener so the SDK's cleanup runs before ExitSuccess; fail is
            // passed straight through.
            FuseSDK.getInstance().exit(activity, new ExitListener() {
                @Override
                public void ExitSuccess(String msg) {
                    releaseForExit();
                    if (listener != null) {
                        listener.ExitSuccess(msg);
                    }
                }

                @Override
                public void fail(String msg) {
                    if (listener != null) {
                        listener.fail(msg);
                    }
                }
            });
            return;
        }
        // Only one exit dialog exists at a time; an open one is closed before the new one appears.
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        final ExitDialog exitDialog = new ExitDialog(activity, MResources.resourceId(activity, "OkGame_Dialog_theme", "style"),
                new ExitDialog.ExitDialoglistener() {
                    @Override
                    public void onClick(View view) {
                        // The field is cleared first, so a later exit call does not touch this
                        // dismissed dialog.
                        if (mExitDialog != null) {
                            mExitDialog.dismiss();
                            mExitDialog = null;
                        }
                        // Only the exit button confirms; any other button counts as cancel.
                        if (view.getId() == MResources.getId(activity, "dialog_exit")) {
                            releaseForExit();
                            if (listener != null) {
                                listener.ExitSuccess("exit");
                            }
                        } else if (listener != null) {
                            listener.fail("cancel");
                        }
                    }
                });
        // 返回键关闭算取消
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mExitDialog = null;
                if (listener != null) {
                    listener.fail("cancel");
                }
            }
        });
        // Touching outside does nothing, so the only ways to close are the buttons and Back.
        exitDialog.setCanceledOnTouchOutside(false);
        // Tracked before show, so a quick second exit call sees it.
        mExitDialog = exitDialog;
        exitDialog.show();
    }

    private void releaseForExit() {
        // The login session and listeners are left as they are; only the timer and the float ball
        // are torn down.
        RealNamePollingUtils.stopPolling();
        FloatManger.getInstance().destroy(LApplication.getAppContext());
    }

    /**
     * 上报角色信息；进入服务器时另报角色在线（API 24）；融合渠道同时提交给渠道
     */
    public static void setExtData(Context context, ExtraDataInfo extraDataInfo) {
        // Static, so it can be called without the instance; null input does nothing.
        if (context == null || extraDataInfo == null) {
            return;
        }
        new ExtraData().setExtraData(context, extraDataInfo);
        // Only the "enterServer" scene also reports the role as online.
        if ("enterServer".equals(extraDataInfo.getScene_Id())) {
            getInstance().reportRoleOnLine(context, extraDataInfo);
        }
        // Channel submission needs an Activity, so a plain Context skips it.
        if (AppConfig.isFusion && context instanceof Activity) {
            FuseSDK.getInstance().setExtraData((Activity) context, extraDataInfo);
        }
    }

    private void reportRoleOnLine(Context context, ExtraDataInfo info) {
        // Prefers the uid sent by the game and falls back to the saved user's uid.
        String uid = !TextUtils.isEmpty(info.getUserCode()) ? info.getUserCode() : UserManager.getInstance().getUser().getUid();
        OnLineUser onLineUser = new OnLineUser(info.getRoleId(), info.getRoleName(), info.getServerId(),
                info.getServerName(), UserManager.getInstance().getUser().getUserName());
        HashMap<String, Object> map = RequestParamsFactory.getRoleOnLineParamsData(onLineUser, uid);
        // The key passed is EncryptToken followed by appKey, e.g. token "t1" and key "k1" give
        // "t1k1"; it depends on a login having set the token.
        String params = TransformUtil.getParams(map, AppConfig.EncryptToken + AppConfig.appKey);
        Subscription subscription = RetrofitUtil.getInstance().roleOnLine(params, uid,
                new ProgressSubscriber<String>(false, context, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onNext(String data) {
                        LLog.i("LSDK", "角色在线上报成功");
                    }

                    @Override
                    public void onError(String msg) {
                        LLog.e("LSDK", "角色在线上报失败: " + msg);
                    }
                }));
        // Kept so that destroying the game Activity unsubscribes it.
        mSubscriptions.add(subscription);
    }

    /**
     * 分享（需已登录）。onActivityResult 里的 shareCallBack 要用同一个 ShareAndPublicUtil
     */
    public void share(Activity activity, IShareCallback shareCallback) {
        getShareAndPublicUtil().share(activity, shareCallback);
    }

    /**
     * 显示微信公众号二维码
     */
    public void wxPublicAccount(Activity activity) {
        getShareAndPublicUtil().wxPublicAccount(activity);
    }

    /**
     * Does nothing unless share or wxPublicAccount created the helper earlier.
     */
    public void shareCallBack(Activity activity, int requestCode) {
        if (mShareAndPublicUtil != null) {
            mShareAndPublicUtil.shareCallBack(activity, requestCode);
        }
    }

    private ShareAndPublicUtil getShareAndPublicUtil() {
        if (mShareAndPublicUtil == null) {
            mShareAndPublicUtil = new ShareAndPublicUtil();
        }
        return mShareAndPublicUtil;
    }

    // ---------------------------------------------------------------- 生命周期

    /**
     * 游戏主 Activity 创建；会话还在（如 Activity 重建）时重新挂上悬浮球
     */
    public void onCreate(Activity activity) {
        // A recreated Activity replaces the stored one, so dialogs and the float ball attach to
        // the live instance.
        mActivity = activity;
        if (AppConfig.isFusion) {
            FuseSDK.onCreate(activity);
        }
        // Same float-ball condition as at login: skipped when fusion mode hides it.
        if (isLoginSession && !(AppConfig.isFusion && AppConfig.FUSION_HIDE_FLOATVIEW)) {
            FloatManger.getInstance().intentService(LApplication.getAppContext());
        }
    }

    public void onResume(Activity activity) {
        // The stored Activity is refreshed on every resume.
        mActivity = activity;
        if (isLoginSession && !(AppConfig.isFusion && AppConfig.FUSION_HIDE_FLOATVIEW)) {
            FloatManger.getInstance().showFloatingView();
        }
        if (AppConfig.isFusion) {
            FuseSDK.onResume(activity);
        }
    }

    /**
     * 游戏界面不可见时收起悬浮球，onResume 再显示
     */
    public void onStop(Activity activity) {
        // Outside a session there is no float ball to hide.
        if (isLoginSession) {
            FloatManger.getInstance().hideFloatingView();
        }
    }

    public void onDestroy(Activity activity) {
        if (AppConfig.isFusion) {
            FuseSDK.onDestroy(activity);
        }
        // Cleanup runs only for the tracked game Activity; destroying any other Activity leaves
        // polling, the float ball and subscriptions running.
        if (activity == mActivity) {
            RealNamePollingUtils.stopPolling();
            FloatManger.getInstance().destroy(LApplication.getAppContext());
            DialogUtil.dismissFloatMenuDialog();
            // clear unsubscribes and empties the set but keeps it usable for later subscriptions.
            mSubscriptions.clear();
        }
    }
}
