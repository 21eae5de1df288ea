/*
 * Shows a screen for picking a saved account and logging back in with it, or for moving on to
 * another login page. A single selection (name, password and login type) is filled from the
 * account field's last record, or else from the stored User, and it changes when a record is
 * chosen or deleted. Pressing the enter button passes that selection to the presenter. After a
 * successful login, a counter kept in shared preferences decides whether the game is entered
 * directly or a bind prompt comes first. Every path out of a success sends message 1001 with the
 * LoginDao through LSDK and finishes the host activity. mPresenter must be set through
 * setPresenter before the fragment resumes; onResume subscribes it and onDestroy unsubscribes it.
 */
package com.CytaVio.module.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.common.LApplication;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.AccountPhoneActivity;
import com.CytaVio.module.login.contract.KSwitchAccountLoginContract;
import com.CytaVio.module.login.presenter.KSwitchAccountLoginPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.LoginUser.LoginType;
import com.CytaVio.user.User;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.SwitchAccountPopupEditText;

import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener, record-click listener, delete callback and contract View, so all
 * account-field events and login results come back to the fields of this one object.
 */
public class KLoginAccountSwitchFragment extends BackBaseFragment implements View.OnClickListener,
        SwitchAccountPopupEditText.OnRecordClickListener,
        KSwitchAccountLoginContract.View,
        SwitchAccountPopupEditText.IOnDeleteSwitchUser {

    /**
     * Found by the user image id and passed to mSAPEDTAccount.setAnchorView.
     */
    private View mAnchorView;
    private SwitchAccountPopupEditText mSAPEDTAccount;
    private TextView mTvEnterGame;
    private TextView mTvLoginOtherAccount;
    private View mParentView;

    /**
     * Assigned only in setPresenter, yet onClick, onResume and onDestroy dereference it, so it has
     * to be set before the fragment resumes.
     */
    private KSwitchAccountLoginContract.Presenter mPresenter;

    /**
     * These three fields hold the current selection. onCreateView, onRecordClick, onDelete and the
     * fast-login branch of loginSuccess write them. onClick reads them to pick the login call, and
     * enterGame and the bind dialogs read them to build the LoginUser that is saved. A null
     * mLoginType blocks login in onClick.
     */
    private String mAccount;
    private String mPassword;
    private LoginType mLoginType;

    /**
     * Built in the constructor with this fragment as its view. The fragment itself calls the
     * presenter only through mPresenter.
     */
    KSwitchAccountLoginPresenter kSwitchAccountLoginPresenter = null;

    public KLoginAccountSwitchFragment() {
        this.kSwitchAccountLoginPresenter = new KSwitchAccountLoginPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are looked up by name through MResources at run time, not
        // through generated constants. onClick matches ids the same way.
        mParentView = inflater.inflate(MResources.resourceId(getActivity(),
                "l_frg_login_account_switch_k", "layout"), container, false);

        // 找到View
        mAnchorView = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_account_switch_userImg"));
        mSAPEDTAccount = (SwitchAccountPopupEditText) mParentView.findViewById(
                MResources.getId(getActivity(), "k_frg_login_account_switch_account"));
        mSAPEDTAccount.setAnchorView(mAnchorView);
        mSAPEDTAccount.setHint("请选择账号");
        mSAPEDTAccount.setOnRecordClickListener(this);
        mSAPEDTAccount.setOnDeleteSwitchUser(this);

        mTvEnterGame = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_account_switch_enter_game"));
        mTvLoginOtherAccount = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_account_switch_login_other_account"));

        mTvEnterGame.setOnClickListener(this);
        mTvLoginOtherAccount.setOnClickListener(this);

        // 初始化数据
        LoginUser currLoginUser = mSAPEDTAccount.getLastLoginUser();
        // The field's last login user is preferred. Its name, password and type are copied as they
        // are, even when the name is empty; only the text update is skipped.
        if (currLoginUser != null) {
            mAccount = currLoginUser.getName();
            if (!TextUtils.isEmpty(mAccount)) {
                mSAPEDTAccount.setText(mAccount);
            }
            mPassword = currLoginUser.getPsw();
            mLoginType = currLoginUser.getType();
        } else {
            // This fallback sets a type only for a non-empty name. The "isPhoneLogin" flag chooses
            // PHONE_CODE or ACCOUNT_PWD, and FAST_LOGIN is never chosen here. A User with an empty
            // name leaves mLoginType null, so onClick will ask for another account.
            User user = UserManager.getInstance().readUser();
            if (user != null) {
                mAccount = user.getUserName();
                mPassword = user.getPwd();
                if (!TextUtils.isEmpty(mAccount)) {
                    boolean isPhoneLogin = SharedPreUtil.getBoolean(getActivity(), "isPhoneLogin", false);
                    if (isPhoneLogin) {
                        mLoginType = LoginType.PHONE_CODE;
                    } else {
                        mLoginType = LoginType.ACCOUNT_PWD;
                    }
                    mSAPEDTAccount.setText(mAccount);
                }
            }
        }

        return mParentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The id is compared with values looked up by name, so this is an if chain and not a
        // switch. The checks run in a fixed order: the AppConfig.isLogin gate with the simulator
        // message, then an empty account, then a null type. Only a selection that passes all three
        // reaches the presenter.
        if ( id == MResources.resourceId(getActivity(), "k_frg_login_account_switch_enter_game", "id")) {
            if (!AppConfig.isLogin) {
                ToastUtil.toastMsg(getActivity(), AppConfig.simulatorMsg);
                return;
            }

            if (TextUtils.isEmpty(mAccount)) {
                ToastUtil.toastMsg(getActivity(), "请选择账号");
                return;
            }

            if (mLoginType == null) {
                ToastUtil.toastMsg(getActivity(), "请使用其他账号登录");
                return;
            }

            // 切换账号页面点击进入游戏时
            switch (mLoginType) {
                // There is no default case, so any other LoginType value does nothing. fastLogin
                // takes no account or password; for that type, loginSuccess later copies them from
                // the LoginDao.
                case PHONE_CODE:
                    mPresenter.phoneCodeLogin(getActivity(), mAccount, mPassword);
                    break;
                case ACCOUNT_PWD:
                    mPresenter.accountPwdLogin(getActivity(), mAccount, mPassword);
                    break;
                case FAST_LOGIN:
                    mPresenter.fastLogin(getActivity());
                    break;
            }

        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_account_switch_login_other_account", "id")) {

            // Opens the first login page with "isShowBack" set to true in its arguments.
            KLoginFirstFragment frg = new KLoginFirstFragment();
            Bundle arg = new Bundle();
            arg.putBoolean("isShowBack", true);
            frg.setArguments(arg);
            replaceFragmentToActivity(frg, true);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, while the matching unsubscribe is only in onDestroy.
        // onCheckAccountSize runs after the presenter is subscribed.
        mPresenter.subscribe();
        // 检查保存的账号数量
        mSAPEDTAccount.onCheckAccountSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes before the view reference is dropped. mPresenter itself is kept.
        mPresenter.unsubscribe();
        if (this.kSwitchAccountLoginPresenter != null) {
            this.kSwitchAccountLoginPresenter = null;
        }
        if (mParentView != null) {
            mParentView = null;
        }
    }

    @Override
    public void onRecordClick(LoginUser loginUser) {
        // All three fields are overwritten even when the chosen record's name is empty; only the
        // text field update is skipped.
        mAccount = loginUser.getName();
        if (!TextUtils.isEmpty(mAccount)) {
            mSAPEDTAccount.setText(mAccount);
        }
        mPassword = loginUser.getPsw();
        mLoginType = loginUser.getType();
    }

    @Override
    public void setPresenter(KSwitchAccountLoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void loginSuccess(LoginDao loginDao) {
        // Fast login first replaces the selection with the credentials in the LoginDao. If both
        // names are empty, it shows a toast and stops without entering the game or touching the
        // counter.
        if (this.mLoginType == LoginType.FAST_LOGIN) {
            /**
             * 将快速登录返回的 账号密码 存储到 mAccount mPassword 中
             */
            if (!TextUtils.isEmpty(loginDao.getUserName())) {
                mAccount = loginDao.getUserName();
                mPassword = loginDao.getPassword();
            } else if (!TextUtils.isEmpty(loginDao.getAccountName())) { // UserName 为空时使用 AccountName
                mAccount = loginDao.getAccountName();
                mPassword = loginDao.getPassword();
            } else {
                ToastUtil.toastMsg(getActivity(), "登录失败，请重新登录");
                return;
            }

            // 游客模式登录成功，登录次数达到 COUNT 时弹出绑定提示
            int loginCount = SharedPreUtil.getInt(LApplication.getAppContext(), KLoginFirstFragment.LOGIN_COUNT, 0);
            // 登录次数加 1
            SharedPreUtil.saveInt(LApplication.getAppContext(), KLoginFirstFragment.LOGIN_COUNT, (loginCount + 1));

            // The count read before the increment is what gets compared. Say COUNT were 3: a
            // stored 2 is saved as 3, and since 2 < 3 the game is entered. The next login reads 3,
            // saves 4, then resets the count to 0 and shows the bind dialog. The reset happens
            // before the getActivity check, so with no activity attached the prompt is skipped and
            // nothing more happens.
            if (loginCount >= KLoginFirstFragment.COUNT) {

                SharedPreUtil.saveInt(LApplication.getAppContext(), KLoginFirstFragment.LOGIN_COUNT, 0);

                if (getActivity() == null)
                    return;

                showBindAccountAndPhoneForUser(loginDao, false);
            } else {
                // 进入游戏
                enterGame(loginDao);
            }
        } else {
            // When getMobile() is 0, the game is entered at once and ACCOUNT_LOGIN_COUNT is left
            // unchanged. Any other value uses the same read, increment, compare and reset steps as
            // the fast-login branch, but on its own counter and with the phone-only prompt.
            if (loginDao.getMobile() == 0) {
                // 进入游戏
                enterGame(loginDao);
            } else {
                // 登录次数达到 COUNT 时弹出绑定手机提示
                int loginCount = SharedPreUtil.getInt(LApplication.getAppContext(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 0);
                SharedPreUtil.saveInt(LApplication.getAppContext(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, (loginCount + 1));

                if (loginCount >= KLoginFirstFragment.COUNT) {

                    SharedPreUtil.saveInt(LApplication.getAppContext(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 0);

                    if (getActivity() == null)
                        return;

                    showBindPhoneForUser(loginDao, false);
                } else {
                    enterGame(loginDao);
                }
            }
        }
    }

    /**
     * Confirming runs the permission step in saveLoginUserToSwitchAccount. Either outcome sends
     * message 1001, opens BaseAccountActivity in a new task with showingType 5 and finishes the
     * host activity. Only the granted path also saves the selection to the switch list. Cancelling
     * goes through enterGame instead. isCancelable is passed straight to the dialog.
     */
    private void showBindPhoneForUser(final LoginDao loginDao, boolean isCancelable) {
        DialogUtil.showTipDialog(getActivity(), "为了您的账号安全，请尽快绑定您的手机。一旦丢失，概不负责。", new DialogUtil.OnCustomTipListener() {
            @Override
            public void ensure() {
                // 申请权限后保存登录账号
                SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
                            @Override
                            public void onPermissionGranted() {

                                // Built from the fields, which for fast login already hold the
                                // credentials copied from the LoginDao.
                                LoginUser loginUser = new LoginUser(mAccount, mPassword, mLoginType);
                                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                                // 发送消息，处理登录成功后的逻辑
                                LSDK.getInstance().send(1001, loginDao);

                                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showingType", 5);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                            }

                            // Sends the same message and opens the same page as the granted path,
                            // but nothing is saved to the switch list.
                            @Override
                            public void onPermissionDenied() {
                                // 发送消息，处理登录成功后的逻辑
                                LSDK.getInstance().send(1001, loginDao);

                                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showingType", 5);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                            }
                        }
                );
            }
            @Override
            public void cancel() {
                enterGame(loginDao);
            }
        }, "绑定手机", "取消", isCancelable);
    }

    /**
     * Same flow as showBindPhoneForUser, except that cancel does not enter the game. It also runs
     * the permission step and opens BaseAccountActivity, with showingType 8 in place of 5. In the
     * shown code it is called only from the fast-login branch.
     */
    private void showBindAccountAndPhoneForUser(final LoginDao loginDao, boolean isCancelable) {
        DialogUtil.showTipDialog(getActivity(), "为了您的账号安全，请尽快绑定您的手机。一旦丢失，概不负责。", new DialogUtil.OnCustomTipListener() {
            @Override
            public void ensure() {

                // 申请权限后保存登录账号
                SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
                    @Override
                    public void onPermissionGranted() {

                        LoginUser loginUser = new LoginUser(mAccount, mPassword, mLoginType);
                        SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                        // 发送消息，处理登录成功后的逻辑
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
                        // 发送消息，处理登录成功后的逻辑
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

                // Runs the permission step again: whichever button is pressed, this dialog leaves
                // through BaseAccountActivity, and never through enterGame.
                SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
                    @Override
                    public void onPermissionGranted() {

                        LoginUser loginUser = new LoginUser(mAccount, mPassword, mLoginType);
                        SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                        // 发送消息，处理登录成功后的逻辑
                        LSDK.getInstance().send(1001, loginDao);

                        Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("showingType", 8);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // 发送消息，处理登录成功后的逻辑
                        LSDK.getInstance().send(1001, loginDao);

                        Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("showingType", 8);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                    }
                });

            }
        }, "绑定手机", "绑定账号", isCancelable);
    }

    /**
     * Unlike the bind paths, the host activity is finished here before message 1001 is sent, and
     * no other page is started. The welcome view is built on LSDK's mActivity rather than on
     * getActivity(). Only the granted path stores the selection as a switch account.
     */
    private void enterGame(final LoginDao loginDao) {
        // 申请权限后保存登录账号
        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
            @Override
            public void onPermissionGranted() {

                LoginUser loginUser = new LoginUser(mAccount, mPassword, mLoginType);
                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                // 欢迎语对话框
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                // Uses mAccount, so after a fast login the greeting shows the name copied from the
                // LoginDao in loginSuccess.
                toastUtil.showWelcomeView(mAccount + " , " + "欢迎回来 ", Toast.LENGTH_SHORT);

                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);

                // 发送消息，处理登录成功后的逻辑
                LSDK.getInstance().send(1001, loginDao);
            }

            @Override
            public void onPermissionDenied() {
                // 欢迎语对话框
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(mAccount + " , " + "欢迎回来 ", Toast.LENGTH_SHORT);

                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);

                // 发送消息，处理登录成功后的逻辑
                LSDK.getInstance().send(1001, loginDao);
            }
        });
    }

    @Override
    public void loginFailed(final String failedMsg) {
        // The host activity is not finished here. AccountPhoneActivity opens in a new task with
        // showPage 2 after a phone-code failure and 3 for any other type, null included. pass_text
        // carries the account only when it is non-empty.
        ToastUtil.toastMsg(getActivity(), failedMsg);
        // 跳转到登录界面
        if (mLoginType == LoginType.PHONE_CODE) {
            // 手机验证码登录失败
            Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showPage", 2);
            if (!TextUtils.isEmpty(mAccount)) {
                intent.putExtra("pass_text", mAccount);
            }
            getActivity().startActivity(intent);

        } else {
            // 其他登录方式失败
            Intent intent = new Intent(getActivity(), AccountPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showPage", 3);
            if (!TextUtils.isEmpty(mAccount)) {
                intent.putExtra("pass_text", mAccount);
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Shows a one-button dialog. On confirm, it makes the root view visible and replaces this page
     * with the phone login page. use_mobile_num is passed only when the LoginDao has a non-empty
     * mobile number; otherwise the new fragment gets no arguments at all.
     */
    @Override
    public void usePhoneLogin(final LoginDao loginDao) {
        // 已绑定手机，使用手机登录

        DialogUtil.showTipTwoDialog(getActivity(), "您已绑定手机，请使用手机登录", new DialogUtil.OnTipEnsureListener() {
            @Override
            public void ensure() {

                // 跳转到手机号登录界面
                mParentView.setVisibility(View.VISIBLE);
                KPhoneLoginFragment frg = new KPhoneLoginFragment();
                if (!TextUtils.isEmpty(loginDao.getMobileNum())) {
                    Bundle arg = new Bundle();
                    arg.putString("use_mobile_num", loginDao.getMobileNum());
                    frg.setArguments(arg);
                }

                replaceFragmentToActivity(frg, true);
            }
        }, "确定");
    }

    /**
     * Mirrors usePhoneLogin but opens the account and password page. use_account_name is passed
     * only when the LoginDao has a non-empty account name.
     */
    @Override
    public void useAccountLogin(final LoginDao loginDao) {
        // 已绑定账号，使用账号登录

        DialogUtil.showTipTwoDialog(getActivity(), "您已绑定账号，请使用账号登录", new DialogUtil.OnTipEnsureListener() {
            @Override
            public void ensure() {

                // 跳转到账号登录界面
                mParentView.setVisibility(View.VISIBLE);
                KAccountPwdLoginFragment frg = new KAccountPwdLoginFragment();
                if (!TextUtils.isEmpty(loginDao.getAccountName())) {
                    Bundle arg = new Bundle();
                    arg.putString("use_account_name", loginDao.getAccountName());
                    frg.setArguments(arg);
                }

                replaceFragmentToActivity(frg, true);
            }
        }, "确定");
    }

    /**
     * A null record, or no attached activity, means nothing happens. Name and password are
     * captured before the dialog, so the confirm callback deletes exactly the record that was
     * tapped, even if the selection changes meanwhile.
     */
    @Override
    public void onDelete(final LoginUser loginUser) {

        if (loginUser != null) {
            final String name = loginUser.getName();
            final String psw = loginUser.getPsw();

            if (getActivity() != null) {
                DialogUtil.showTipDialog(getActivity(), "确定要删除账号：\n\n" + name + "\n\n在本设备上的登录记录？\n（不会删除账号本身）", new DialogUtil.OnCustomTipListener() {
                    @Override
                    public void ensure() {
                        // After the record is removed, the selection is rebuilt from the stored
                        // switch users rather than kept, because the deleted record may have been
                        // the selected one.
                        mSAPEDTAccount.deleteRecordFromCache(name, psw);

                        // set the account and login type
                        List<LoginUser> accounts = SharedPreUtil.readSwitchUsers();
                        if (accounts != null && accounts.size() != 0) {
                            // Reversed so that index 0 is the list's last stored entry. For
                            // example, [A, B, C] selects C, and its name, password and type all
                            // become the new selection.
                            Collections.reverse(accounts);
                            LoginUser lastLoginUser = accounts.get(0);
                            mSAPEDTAccount.setText(lastLoginUser.getName());
                            mAccount = lastLoginUser.getName();
                            mPassword = lastLoginUser.getPsw();
                            mLoginType = lastLoginUser.getType();
                        } else {
                            // 跳转到第一个登录界面
                            KLoginFirstFragment frg = new KLoginFirstFragment();
                            // With no records left, the page is replaced by the first login page
                            // with no arguments, passing false where the other replacements in
                            // this class pass true.
                            replaceFragmentToActivity(frg, false);
                        }

                    }

                    @Override
                    public void cancel() {
                    }
                }, "删除", "取消", true);
            }

        }
    }
}
