/*
 * Runs the account-and-password login screen. It checks the two fields and passes them to the
 * presenter. On success it saves the credentials, records the account for switching when
 * permission is granted, shows a welcome message, closes the host activity and sends 1001 with the
 * login result through LSDK. Fragment arguments can prefill the account name and decide whether
 * back pops the fragment stack or finishes the activity. The isLogining flag blocks repeat
 * submissions until loginSuccess or loginFailed arrives.
 */
package com.CytaVio.module.login.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.contract.KAccountPwdLoginContract;
import com.CytaVio.module.login.presenter.KAccountPwdLoginPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.AccountPopupEditText;
import com.CytaVio.wight.ClearEditText;

public class KAccountPwdLoginFragment extends BackBaseFragment implements View.OnClickListener, KAccountPwdLoginContract.View, AccountPopupEditText.OnRecordClickListener {

    private View mParentView;
    private FrameLayout mFlBack;
    private TextView mTvLogin, mTvRegister, mTvForgetPassword;
    private View mAnchorView;
    private AccountPopupEditText mAPEAccount;
    private ClearEditText mCETPassword;
    private KAccountPwdLoginContract.Presenter mPresenter;
    /**
     * mAccountName and mPwd are captured when login is tapped and reused in loginSuccess. The
     * saved credentials are therefore the submitted ones, even if the fields change while the
     * request is pending.
     */
    private String mAccountName;
    private String mPwd;
    /**
     * Set before the presenter call and cleared only in loginSuccess or loginFailed. If neither is
     * ever called, later login taps are ignored.
     */
    private boolean isLogining = false;
    /**
     * Argument key for an account name to prefill.
     */
    public static final String ACCOUNT_NAME = "use_account_name";
    /**
     * Argument key; getBoolean gives false when the key is missing, and then back finishes the
     * activity.
     */
    public static final String CANBACKSTACK = "canBackStack";
    private boolean mCanBackStack;

    public KAccountPwdLoginFragment() {
        // mPresenter is assigned only in setPresenter; the object created here is not kept.
        new KAccountPwdLoginPresenter(this);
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
        mParentView = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_login_account_pwd_k",
            "layout"), container, false);
        mFlBack =
            (FrameLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_account_pwd_back"));
        mAnchorView = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_account_pwd_userImg"));
        mAPEAccount = (AccountPopupEditText) mParentView.findViewById(MResources.getId(getActivity(),
            "k_frg_login_account_pwd_account_input"));
        mAPEAccount.setHint("请输入账号");
        mAPEAccount.setAnchorView(mAnchorView);
        mAPEAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        mAPEAccount.setOnRecordClickListener(this);
        mCETPassword = (ClearEditText) mParentView.findViewById(MResources.getId(getActivity(),
            "k_frg_login_account_pwd_password_input"));
        mTvLogin = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_account_pwd_login"));
        mTvRegister = (TextView) mParentView.findViewById(MResources.getId(getActivity(),
            "k_frg_login_account_pwd_register"));
        mTvForgetPassword = (TextView) mParentView.findViewById(MResources.getId(getActivity(),
            "k_frg_login_account_pwd_forget_password"));
        mFlBack.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mTvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return mParentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        // onStart runs every time the fragment becomes visible. A prefilled name therefore
        // overwrites typed text on each return, and with no arguments both fields are cleared each
        // time. With arguments but an empty name, both fields stay as they are.
        if (arguments != null) {
            String accountName = arguments.getString(ACCOUNT_NAME);
            if (!TextUtils.isEmpty(accountName)) {
                mAPEAccount.setText(accountName);
            }
            mCanBackStack = arguments.getBoolean(CANBACKSTACK);
        } else {
            mAPEAccount.setText("");
            mCETPassword.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResources.resourceId(getActivity(), "k_frg_login_account_pwd_login", "id")) {
            mAccountName = mAPEAccount.getText().toString();
            mPwd = mCETPassword.getText().toString();
            if (TextUtils.isEmpty(mAccountName)) {
                ToastUtil.toastMsg(getActivity(), "请输入账号");
            } else if (TextUtils.isEmpty(mPwd)) {
                ToastUtil.toastMsg(getActivity(), "请输入密码");
            } else if (mPwd.length() < 6) {
                ToastUtil.toastMsg(getActivity(), "密码需6~20位长度");
            } else {
                // A second tap while a request is pending does nothing.
                if (!isLogining) {
                    isLogining = true;
                    mPresenter.accountPwdLogin(getActivity(), mAccountName, mPwd);
                }
            }
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_account_pwd_register", "id")) {
            KAccountPwdRegisterFragment kAccountPwdRegisterFragment = new KAccountPwdRegisterFragment();
            replaceFragmentToActivity(kAccountPwdRegisterFragment, true);
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_account_pwd_back", "id")) {
            if (mCanBackStack) {
                popStack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_account_pwd_forget_password", "id")) {
            Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showingType", 4);
            getActivity().startActivity(intent);
            // Starting with a zero transition right after startActivity suppresses the switch
            // animation.
            getActivity().overridePendingTransition(0, 0);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
        mAPEAccount.onCheckAccountSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
        // Drops the reference to the inflated view so the fragment does not keep it after
        // destruction.
        if (mParentView != null) {
            mParentView = null;
        }
    }

    @Override
    public void setPresenter(KAccountPwdLoginContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void loginSuccess(final LoginDao loginDao) {
        // Cleared first, so the screen accepts a new attempt no matter what the callback below
        // does.
        isLogining = false;
        SharedPreUtil.saveLoginAccount(getActivity(), mAccountName, mPwd);
        // Both branches show the welcome, finish the activity and send 1001 with loginDao. Only
        // the granted branch also saves a LoginUser for account switching.
        PermissionsUtil.IOnPermissionCallback iOnPermissionCallback = new PermissionsUtil.IOnPermissionCallback() {
            @Override
            public void onPermissionGranted() {
                LoginUser loginUser = new LoginUser(mAccountName, mPwd, LoginUser.LoginType.ACCOUNT_PWD);
                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);
                // The welcome view is built on LSDK's stored activity, not on this fragment's
                // activity, which is finished two lines later.
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(loginDao.getUserName() + " , 欢迎回来 ", Toast.LENGTH_SHORT);
                getActivity().finish();
                // 取消动画
                getActivity().overridePendingTransition(0, 0);
                LSDK.getInstance().send(1001, loginDao);
            }

            @Override
            public void onPermissionDenied() {
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(loginDao.getUserName() + " , 欢迎回来 ", Toast.LENGTH_SHORT);
                getActivity().finish();
                // 取消动画
                getActivity().overridePendingTransition(0, 0);
                LSDK.getInstance().send(1001, loginDao);
            }
        };
        // Finishing and notifying happen only inside the callback, so this screen stays open until
        // saveLoginUserToSwitchAccount calls one of its two methods.
        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), iOnPermissionCallback);
    }

    @Override
    public void loginFailed(String failedMsg) {
        // Clearing the flag lets the user tap login again after the error toast.
        isLogining = false;
        ToastUtil.toastMsg(getActivity(), failedMsg);
    }

    @Override
    public void onRecordClick(String name, String psw) {
        // A picked saved account fills both fields but does not start a login.
        mAPEAccount.setText(name);
        mCETPassword.setText(psw);
    }
}
