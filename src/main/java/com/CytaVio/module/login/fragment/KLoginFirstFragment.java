/*
 * Runs the first login screen: a guest "fast game" login, buttons that open phone or account
 * login, an optional back button, and an automatic login with the last saved switch-account user
 * when storage permission is already granted. The presenter passed to setPresenter does the real
 * logins and answers through loginSuccess, loginFailed, usePhoneLogin or useAccountLogin. The
 * fields loginType, loginUserName, loginUserPsw, isSwitchFastLogin and isNeedShowNoticeDialog
 * carry the chosen account from the start of a login to those callbacks. The callbacks then pick a
 * binding prompt or enterGame, and some prompts appear only on every tenth login, counted in
 * shared preferences.
 */
package com.CytaVio.module.login.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.CytaVio.common.LApplication;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.AccountPhoneActivity;
import com.CytaVio.module.login.LoginActivity;
import com.CytaVio.module.login.SwitchAccountActivity;
import com.CytaVio.module.login.contract.KSwitchAccountLoginContract;
import com.CytaVio.module.login.presenter.KLoginFirstPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.DeviceInfo;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.AutoDialog;

import java.util.Collections;
import java.util.List;

public class KLoginFirstFragment extends BackBaseFragment implements View.OnClickListener, KSwitchAccountLoginContract.View {

    private LinearLayout mFlFastGame;
    private LinearLayout mFlPhoneLogin;
    private LinearLayout mTvAccountLogin;
    private FrameLayout mFlBack;

    /**
     * Root of the inflated layout. It is hidden while an automatic login runs and shown again when
     * that login is skipped, cancelled or fails.
     */
    private View mParentView;

    // 设备UUID，为空时隐藏快速游戏入口
    private String mUuid;

    /**
     * Set in onCreate and read in onCreateView. Because onCreate runs first, the flag is ready
     * before the button is laid out.
     */
    private boolean shouldHideFastGame = false;

    private KSwitchAccountLoginContract.Presenter mPresenter;
    /**
     * Blocks repeated taps on the fast-game button while its tip dialog or login is pending. The
     * dialog's cancel clears it, and so does every presenter result callback.
     */
    private boolean isLogining = false;

    /**
     * Holds the credentials of the login in progress. They come from the saved user during
     * automatic login and are later replaced from the server response, then written to the
     * switch-account list.
     */
    private String loginUserName;
    private String loginUserPsw;

    private AutoDialog autoDialog;
    /**
     * Is true for a fast login, whether started by the button or by an automatic login of a saved
     * FAST_LOGIN user. usePhoneLogin and useAccountLogin use it to choose between entering the
     * game and telling the user to switch to the bound login.
     */
    private boolean isSwitchFastLogin;
    /**
     * Is true only for a fast login started by the button, and false after an automatic login.
     * Together with FAST_LOGIN and isSwitchFastLogin, it selects the cancelable binding prompt
     * that appears on every such success.
     */
    private boolean isNeedShowNoticeDialog = true;

    /**
     * Chooses which presenter call an automatic login makes, which page loginFailed opens, and
     * which counter branch loginSuccess takes.
     */
    private LoginUser.LoginType loginType;

    private KLoginFirstPresenter kLoginFirstPresenter = new KLoginFirstPresenter(this);

    /**
     * The stored counters are compared before the increment counts, so a threshold of 9 shows the
     * prompt on the tenth login. For example, stored 9 → 9 >= 9 → prompt and reset to 0.
     */
    public static int COUNT = 9;
    /**
     * Preference key for the counter of automatic fast-login successes.
     */
    public static String LOGIN_COUNT = "loginCount";
    /**
     * Preference key for the counter of account or phone logins whose getMobile value is not 0.
     */
    public static String ACCOUNT_LOGIN_COUNT = "AccountLoginCount";

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing UUID hides the fast-game entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo = new DeviceInfo();
        mUuid = deviceInfo.getUuid();
        if (TextUtils.isEmpty(mUuid)) {
            shouldHideFastGame = true;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by resource name through MResources instead of
        // generated R constants.
        mParentView = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_login_first_k", "layout"), container, false);

        mFlFastGame = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_first_fast_game"));
        mFlPhoneLogin = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_first_phone_login"));
        mTvAccountLogin = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_first_account_login"));
        mFlBack = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_first_back"));

        mFlFastGame.setOnClickListener(this);
        mFlPhoneLogin.setOnClickListener(this);
        mTvAccountLogin.setOnClickListener(this);
        mFlBack.setOnClickListener(this);

        if (shouldHideFastGame) {
            mFlFastGame.setVisibility(View.GONE);
        }

        // The back button shows only when the arguments carry isShowBack = true. With no
        // arguments, or no key (getBoolean defaults to false), it stays hidden.
        if (null != getArguments()) {
            boolean isShowBack = getArguments().getBoolean("isShowBack");
            if (isShowBack) {
                mFlBack.setVisibility(View.VISIBLE);
            } else {
                mFlBack.setVisibility(View.GONE);
            }
        } else {
            mFlBack.setVisibility(View.GONE);
        }

        // This may hide mParentView before it is returned, so with a saved user the screen starts
        // invisible behind the auto-login dialog.
        autoLogin();
        return mParentView;
    }

    /**
     * This only checks the permission and never requests it. Without the grant no automatic login
     * happens, and the user simply sees the buttons.
     */
    private void autoLogin() {
        // 检查权限
        boolean checkSelfPermission = PermissionsUtil.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission) {
            // 有读写权限，读取已保存的切换账号用户
            checkIsNeedToLogin();
        }
    }

    /**
     * When AppConfig.isLogin is false, only the simulator message is shown. A null or empty saved
     * list leaves the screen visible with no login started.
     */
    private void checkIsNeedToLogin() {
        if (!AppConfig.isLogin) {
            ToastUtil.toastMsg(getActivity(), AppConfig.simulatorMsg);
        } else {
            List<LoginUser> loginUsers = SharedPreUtil.readSwitchUsers();
            if (null != loginUsers && loginUsers.size() > 0) {
                mParentView.setVisibility(View.GONE);
                // Reversing the list and taking index 0 picks the last stored entry. For example,
                // [A, B, C] becomes [C, B, A] and C is used.
                Collections.reverse(loginUsers);
                LoginUser loginUser = loginUsers.get(0);
                loginType = loginUser.getType();
                loginUserName = loginUser.getName();
                loginUserPsw = loginUser.getPsw();

                // An automatic login never shows the per-login notice prompt. A FAST_LOGIN user
                // has isSwitchFastLogin set back to true in onLogin.
                isSwitchFastLogin = false;
                isNeedShowNoticeDialog = false;
                // 启动登陆
                autoLoginStart();
            }
        }
    }

    /**
     * Builds the auto-login dialog for the saved name. Its onLogin starts the presenter call and
     * its onCancel leaves for the switch-account screen. If the activity is already gone, the
     * screen is simply shown again.
     */
    private void autoLoginStart() {
        if (getActivity() == null) {
            mParentView.setVisibility(View.VISIBLE);
            return;
        }
        autoDialog = new AutoDialog(getActivity(), MResources.resourceId(getActivity(), "OkGame_Dialog_theme", "style"), loginUserName,
                new AutoDialog.AutoDialogListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling sets AppConfig.isLogout. Later calls to this method then skip
                        // the dialog and show the buttons instead. It also replaces this activity
                        // with SwitchAccountActivity on page 1 without animation.
                        if (null != autoDialog && autoDialog.isShowing()) {
                            autoDialog.dismiss();
                        }
                        AppConfig.isLogout = true;
                        Intent intent = new Intent(getActivity(), SwitchAccountActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("showPage", 1);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onLogin() {
                        // The presenter gets LoginActivity.mLoginActivity as its context, not
                        // getActivity().
                        switch (loginType) {
                            case PHONE_CODE:
                                //phoneLogin
                                mPresenter.phoneCodeLogin(LoginActivity.mLoginActivity, loginUserName, loginUserPsw);
                                break;
                            case ACCOUNT_PWD:
                                //accountLogin
                                mPresenter.accountPwdLogin(LoginActivity.mLoginActivity, loginUserName, loginUserPsw);
                                break;
                            case FAST_LOGIN:
                                // Marks the automatic fast login so the phone or account redirect
                                // callbacks treat it as fast. isNeedShowNoticeDialog stays false,
                                // so loginSuccess takes the counted branch.
                                isSwitchFastLogin = true;
                                //fastLogin
                                mPresenter.fastLogin(LoginActivity.mLoginActivity);
                                break;
                        }
                    }
                });
        // The Handler is built without a looper argument, so it posts to the current thread's
        // looper. The dialog appears 200 ms later, only if both the dialog and the activity still
        // exist then. It is not cancelable by back press, so the user must use its own buttons.
        if (!AppConfig.isLogout) {
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 200ms后显示dialog
                    if (null != autoDialog && getActivity() != null) {
                        autoDialog.setCancelable(false);
                        autoDialog.show();
                    }
                    return false;
                }
            }).sendEmptyMessageDelayed(0, 200);
        } else {
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // The back id is checked before AppConfig.isLogin, so going back works even when logins
        // are disabled.
        if (id == MResources.resourceId(getActivity(), "k_frg_login_first_back", "id")) {
            getFragmentManager().popBackStack();
        } else {
            if (!AppConfig.isLogin) {
                ToastUtil.toastMsg(getActivity(), AppConfig.simulatorMsg);
            } else {
                if (id == MResources.resourceId(getActivity(), "k_frg_login_first_fast_game", "id")) {
                    if (!isLogining) {
                        isLogining = true;
                        // The fast login starts only after the user confirms the tip. Cancelling
                        // releases the isLogining guard.
                        DialogUtil.showTipDialog(getActivity(), AppConfig.fastGameSuggestion, new DialogUtil.OnCustomTipListener() {
                            @Override
                            public void ensure() {
                                // Both flags are set so that a success on this path always offers
                                // the cancelable bind prompt.
                                isSwitchFastLogin = true;
                                isNeedShowNoticeDialog = true;
                                //fastLogin
                                mPresenter.fastLogin(getActivity());
                                loginType = LoginUser.LoginType.FAST_LOGIN;
                                Log.d("lgame", "游客登录确认");
                            }

                            @Override
                            public void cancel() {
                                isLogining = false;
                                Log.d("lgame", "游客登录取消");
                            }
                        }, "确定", "取消", false);
                    }
                } else if (id == MResources.resourceId(getActivity(), "k_frg_login_first_phone_login", "id")) {
                    Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // showPage 2 opens the phone page of AccountPhoneActivity. The account button
                    // below uses 3, and loginFailed and the redirect callbacks reuse the same
                    // values.
                    intent.putExtra("showPage", 2);
                    getActivity().startActivity(intent);

                } else if (id == MResources.resourceId(getActivity(), "k_frg_login_first_account_login", "id")) {
                    Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("showPage", 3);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * mPresenter is used here without the null check that onDestroy has, so setPresenter must run
     * before the first resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }


    /**
     * The presenter is unsubscribed and a leftover auto-login dialog is dismissed only when the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mPresenter) {
            mPresenter.unsubscribe();
        }
        if (null != autoDialog) {
            autoDialog.dismiss();
        }
        if (kLoginFirstPresenter != null) {
            kLoginFirstPresenter = null;
        }
    }

    @Override
    public void setPresenter(KSwitchAccountLoginContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Takes the name from the response, preferring getUserName over getAccountName. If both are
     * empty, it shows a toast and stops without entering the game. Otherwise one of three branches
     * runs: a button fast login always prompts; another fast login prompts every tenth time; any
     * other login prompts every tenth time only when getMobile is not 0.
     */
    @Override
    public void loginSuccess(final LoginDao loginDao) {
        isLogining = false;

        if (null != autoDialog && autoDialog.isShowing() && getActivity() != null) {
            autoDialog.dismiss();
            autoDialog = null;
        }

        // 取出优先级最高的账号
        String preName = loginDao.getUserName();
        if (!TextUtils.isEmpty(preName)) {
            loginUserName = preName;
        } else {
            preName = loginDao.getAccountName();
            if (!TextUtils.isEmpty(preName)) {
                loginUserName = preName;
            } else {
                ToastUtil.toastMsg(getActivity(),"找不到账号，请重新打开游戏或切换其他账号登录");
                return;
            }
        }
        loginUserPsw = loginDao.getPassword();

        if (loginType == LoginUser.LoginType.FAST_LOGIN &&
                isSwitchFastLogin && isNeedShowNoticeDialog) {
            showBindAccountAndPhoneForUser(loginDao, true);
        } else if (loginType == LoginUser.LoginType.FAST_LOGIN) {
            // Example: stored 3 → saves 4 and enters the game. Stored 9 → saves 10, then 9 >= 9
            // resets it to 0 and shows a non-cancelable prompt.
            int count = SharedPreUtil.getInt(LApplication.getAppContext(),LOGIN_COUNT,0);
            SharedPreUtil.saveInt(LApplication.getAppContext(),LOGIN_COUNT,count + 1);
            if (count >= COUNT){
                SharedPreUtil.saveInt(LApplication.getAppContext(),LOGIN_COUNT,0);
                if (getActivity() != null) {
                    showBindAccountAndPhoneForUser(loginDao, false);
                }
            }else {
                enterGame(loginDao);
            }
        } else {
            // 是否绑定手机号
            int mobile = loginDao.getMobile();
            // When getMobile returns 0 the game is entered at once, and ACCOUNT_LOGIN_COUNT is
            // left unchanged.
            if (mobile == 0) {
                enterGame(loginDao);
            } else {
                // Same counting as the fast-login branch, but kept under its own key, and it leads
                // to the phone-only bind prompt.
                int count = SharedPreUtil.getInt(LApplication.getAppContext(),ACCOUNT_LOGIN_COUNT,0);
                SharedPreUtil.saveInt(LApplication.getAppContext(),ACCOUNT_LOGIN_COUNT,count + 1);
                if (count >= COUNT){
                    SharedPreUtil.saveInt(LApplication.getAppContext(),ACCOUNT_LOGIN_COUNT,0);
                    if (getActivity() != null) {
                        showBindPhoneForUser(loginDao, false);
                    }
                }else {
                    enterGame(loginDao);
                }
            }
        }
    }

    /**
     * Shows the phone-binding tip. Cancel enters the game normally. Confirm leaves for
     * BaseAccountActivity with showingType 5 after sending the same 1001 message that enterGame
     * sends. isCancelable comes from loginSuccess, which always passes false here.
     */
    private void showBindPhoneForUser(final LoginDao loginDao, boolean isCancelable) {
        DialogUtil.showTipDialog(getActivity(), "为了您的账号安全，请尽快绑定您的手机。一旦丢失，概不负责。",
                new DialogUtil.OnCustomTipListener() {
                    @Override
                    public void ensure() {
                        if (null != autoDialog && autoDialog.isShowing() && getActivity() != null) {
                            autoDialog.dismiss();
                            autoDialog = null;
                        }

                        // The LoginUser is added to the switch-account list only when storage
                        // permission is granted. The SDK message, the new activity and finish
                        // happen in both branches.
                        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                LoginUser loginUser = new LoginUser(loginUserName, loginUserPsw, loginType);
                                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                                LSDK.getInstance().send(1001, loginDao);

                                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showingType", 5);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                            }

                            @Override
                            public void onPermissionDenied() {
                                LSDK.getInstance().send(1001, loginDao);
                                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showingType", 5);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                            }
                        });

                    }

                    @Override
                    public void cancel() {
                        enterGame(loginDao);
                    }
                }, "绑定手机", "取消", isCancelable);
    }

    /**
     * Same as showBindPhoneForUser, but the negative button continues as a fast game. Before
     * saving, a FAST_LOGIN user's name is refreshed from the response.
     */
    private void showBindAccountAndPhoneForUser(final LoginDao loginDao, boolean isCancelable) {
        DialogUtil.showTipDialog(getActivity(), "为了您的账号安全，请尽快绑定您的手机。一旦丢失，概不负责。",
                new DialogUtil.OnCustomTipListener() {
                    @Override
                    public void ensure() {
                        if (null != autoDialog && autoDialog.isShowing() && getActivity() != null) {
                            autoDialog.dismiss();
                            autoDialog = null;
                        }

                        // If both names are empty, only a toast appears and the flow goes on with
                        // the earlier loginUserName.
                        if (loginType == LoginUser.LoginType.FAST_LOGIN) {
                            if (!TextUtils.isEmpty(loginDao.getUserName())) {
                                loginUserName = loginDao.getUserName();
                            } else if (!TextUtils.isEmpty(loginDao.getAccountName())) {
                                loginUserName = loginDao.getAccountName();
                            } else {
                                ToastUtil.toastMsg(getActivity(), "登录失败，请重新登录");
                            }
                        }
                        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                LoginUser loginUser = new LoginUser(loginUserName, loginUserPsw, loginType);
                                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                                LSDK.getInstance().send(1001, loginDao);

                                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showingType", 5);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                            }

                            @Override
                            public void onPermissionDenied() {
                                LSDK.getInstance().send(1001, loginDao);
                                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showingType", 5);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                            }
                        });

                    }

                    @Override
                    public void cancel() {
                        enterGame(loginDao);
                    }
                }, "绑定手机", "快速游戏", isCancelable);
    }

    /**
     * The final step of a successful login. It saves the account when permission allows, shows a
     * welcome toast, sends the loginDao through LSDK, and finishes the activity with no
     * transition. The denied branch skips only the saving.
     */
    private void enterGame(final LoginDao loginDao) {

        // For fast logins, the response name replaces the saved one, so the switch list records
        // the server's name. If both names are empty, it warns but still proceeds.
        if (loginType == LoginUser.LoginType.FAST_LOGIN) {
            if (!TextUtils.isEmpty(loginDao.getUserName())) {
                loginUserName = loginDao.getUserName();
            } else if (!TextUtils.isEmpty(loginDao.getAccountName())) {
                loginUserName = loginDao.getAccountName();
            } else {
                ToastUtil.toastMsg(getActivity(), "登录失败，请重新登录");
            }
        }

        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // 保存到切换账号列表
                LoginUser loginUser = new LoginUser(loginUserName, loginUserPsw, loginType);
                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                ToastUtil toastUtil = new ToastUtil(getActivity());
                toastUtil.showWelcomeView(loginUserName + " , 欢迎回来 ", Toast.LENGTH_SHORT);

                LSDK.getInstance().send(1001, loginDao);

                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }

            @Override
            public void onPermissionDenied() {
                ToastUtil toastUtil = new ToastUtil(getActivity());
                toastUtil.showWelcomeView(loginUserName + " , 欢迎回来 ", Toast.LENGTH_SHORT);

                LSDK.getInstance().send(1001, loginDao);
                
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        });


    }

    /**
     * PHONE_CODE failures open the phone page (2). Every other type, a null loginType included,
     * opens the account page (3). The known name is prefilled as pass_text when it is not empty.
     * The screen is shown again and the auto-login dialog is closed.
     */
    @Override
    public void loginFailed(String failedMsg) {
        isLogining = false;
        ToastUtil.toastMsg(getActivity(), failedMsg);

        if (loginType == LoginUser.LoginType.PHONE_CODE) {
            //跳转到手机登录页面
            final Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showPage", 2);
            if (!TextUtils.isEmpty(loginUserName)) {
                intent.putExtra("pass_text", loginUserName);
            }
            getActivity().startActivity(intent);
            mParentView.setVisibility(View.VISIBLE);
            if (autoDialog != null) {
                autoDialog.dismiss();
            }
        } else {
            //跳转到账号登录页面
            final Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showPage", 3);
            if (!TextUtils.isEmpty(loginUserName)) {
                intent.putExtra("pass_text", loginUserName);
            }
            getActivity().startActivity(intent);
            mParentView.setVisibility(View.VISIBLE);
            if (autoDialog != null) {
                autoDialog.dismiss();
            }
        }
    }

    /**
     * Called when the presenter finds the account bound to a phone. A non-fast automatic login
     * just enters the game, with the screen hidden again. A fast login gets a tip whose confirm
     * opens the phone page, prefilled with the bound number when the response has one.
     */
    @Override
    public void usePhoneLogin(final LoginDao loginDao) {
        isLogining = false;
        mParentView.setVisibility(View.VISIBLE);
        if (autoDialog != null) {
            // hide() keeps the auto-login dialog object, unlike the dismiss calls elsewhere.
            autoDialog.hide();
        }
        if (!isSwitchFastLogin) {
            mParentView.setVisibility(View.GONE);
            enterGame(loginDao);
        } else {
            DialogUtil.showTipTwoDialog(getActivity(), "您已绑定手机，请使用手机登录", new DialogUtil.OnTipEnsureListener() {
                @Override
                public void ensure() {
                    Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("showPage", 2);
                    if (!TextUtils.isEmpty(loginDao.getMobileNum())) {
                        intent.putExtra("pass_text", loginDao.getMobileNum());
                    }
                    getActivity().startActivity(intent);
                }
            }, "确定");
        }

    }

    /**
     * The account-bound counterpart of usePhoneLogin. It follows the same split, but its confirm
     * opens the account page (3) and prefills the account name from the response.
     */
    @Override
    public void useAccountLogin(final LoginDao loginDao) {
        isLogining = false;
        mParentView.setVisibility(View.VISIBLE);
        if (autoDialog != null) {
            autoDialog.hide();
        }
        if (!isSwitchFastLogin) {
            mParentView.setVisibility(View.GONE);
            enterGame(loginDao);
        } else {
            DialogUtil.showTipTwoDialog(getActivity(), "您已绑定账号，请使用账号登录", new DialogUtil.OnTipEnsureListener() {
                @Override
                public void ensure() {
                    Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("showPage", 3);
                    if (!TextUtils.isEmpty(loginDao.getAccountName())) {
                        intent.putExtra("pass_text", loginDao.getAccountName());
                    }
                    getActivity().startActivity(intent);
                }
            }, "确定");
        }

    }

}
