/*
 * Runs phone-and-password login. It checks both inputs, sends one login request at a time through
 * the presenter, and on success stores the credentials and then finishes the host activity. The
 * code-login link and back both pop the fragment back stack, returning to the screen that pushed
 * this one. Picking a stored record fills both the number and the password. The presenter is
 * created in the constructor and handed back through setPresenter; it is subscribed on resume and
 * unsubscribed on destroy.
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
import com.CytaVio.module.login.contract.KPhonePwdLoginContract;
import com.CytaVio.module.login.presenter.KPhonePwdLoginPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.ClearEditText;
import com.CytaVio.wight.PhonePopupEditText;

/**
 * Function : 手机密码登录方式
 */
public class KPhonePwdLoginFragment extends BackBaseFragment implements View.OnClickListener,
        KPhonePwdLoginContract.View, PhonePopupEditText.OnPhoneRecordClickListener {

    /**
     * Assigned only in setPresenter; onClick, onResume and onDestroy all call it without a null
     * check, so the presenter must have registered itself before the fragment is shown.
     */
    private KPhonePwdLoginContract.Presenter mPresenter;

    private View mParentView;
    private FrameLayout mFlBack;
    private View mAnchorView;
    private PhonePopupEditText mPPEPhoneNum;
    private ClearEditText mCETPassword;
    private TextView mTvLogin;
    private TextView mTvUseCodeLogin;
    private TextView mTvForgetPassword;

    /**
     * Captured on the login click and reused by loginSuccess, so the saved credentials match the
     * submitted request.
     */
    private String mPhoneNum;
    private String mPwd;
    /**
     * Set just before the request is sent; cleared only in loginSuccess or loginFailed.
     */
    private boolean isLogining = false;

    public KPhonePwdLoginFragment() {
        new KPhonePwdLoginPresenter(this);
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
        mParentView = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_login_phone_pwd_k", "layout"), container, false);
        //初始化界面
        mFlBack = (FrameLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_back"));
        mAnchorView = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_userImg"));
        mPPEPhoneNum = (PhonePopupEditText) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_phone_input"));
        mPPEPhoneNum.setHint("请输入手机号");
        mPPEPhoneNum.setAnchorView(mAnchorView);
        // Limits the keyboard to digits for the phone number.
        mPPEPhoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPPEPhoneNum.setOnPhoneRecordClickListener(this);
        mCETPassword = (ClearEditText) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_password_input"));
        mTvLogin = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_login"));
        mTvUseCodeLogin = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_use_code_login"));
        mTvForgetPassword = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_pwd_forget_password"));

        mFlBack.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvUseCodeLogin.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        /* 设置忘记密码按钮加下画线*/
        mTvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        return mParentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_pwd_login", "id")) {
            mPhoneNum = mPPEPhoneNum.getText().toString();
            mPwd = mCETPassword.getText().toString();
            // The number is checked first, then the password. The presenter is reached only when
            // both are non-empty and no request is pending; for example, an empty number shows
            // only the number prompt, even if the password is also empty.
            if (TextUtils.isEmpty(mPhoneNum)) {
                ToastUtil.toastMsg(getActivity(), "请输入手机号");
            } else if (TextUtils.isEmpty(mPwd)) {
                ToastUtil.toastMsg(getActivity(), "请输入密码");
            } else {
                if (!isLogining) {
                    isLogining = true;
                    mPresenter.phonePwdLogin(getActivity(), mPhoneNum, mPwd);
                }
            }
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_pwd_use_code_login", "id")) {
            // Switching to code login simply pops back, so it returns to the screen that pushed
            // this one.
            getFragmentManager().popBackStack();
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_pwd_back", "id")) {
            getFragmentManager().popBackStack();
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_pwd_forget_password", "id")) {
            //忘记密码,重置密码界面
            Intent resetPwdIntent = new Intent(getActivity(), BaseAccountActivity.class);
            // Opens BaseAccountActivity with showingType 4 and the new-task flag, without
            // finishing the current activity.
            resetPwdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resetPwdIntent.putExtra("showingType", 4);
            getActivity().startActivity(resetPwdIntent);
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
        // Subscribed on each resume and unsubscribed in onDestroy.
        mPresenter.subscribe();
        mPPEPhoneNum.onCheckAccountSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @Override
    public void setPresenter(KPhonePwdLoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void loginSuccess(final LoginDao loginDao) {
        isLogining = false;
        /*登录成功后，把手机号码和密码保存到SharedPreUtil*/
        SharedPreUtil.saveLoginPhone(getActivity(), mPhoneNum, mPwd);  //保存手机号码和密码

        // Both branches show the welcome message through the activity held by LSDK, finish the
        // host activity without animation and send 1001 with the result. Only the granted branch
        // also records the account for switching, with type ACCOUNT_PWD.
        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
            @Override
            public void onPermissionGranted() {
                LoginUser loginUser = new LoginUser(mPhoneNum, mPwd, LoginUser.LoginType.ACCOUNT_PWD);
                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(loginDao.getUserName() + " , " + "欢迎回来 ", Toast.LENGTH_SHORT);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);//去掉切换动画
                LSDK.getInstance().send(1001, loginDao);
            }

            @Override
            public void onPermissionDenied() {
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(loginDao.getUserName() + " , " + "欢迎回来 ", Toast.LENGTH_SHORT);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);//去掉切换动画
                LSDK.getInstance().send(1001, loginDao);
            }
        });
    }

    @Override
    public void loginFailed(String failedMsg) {
        // Clearing the flag lets the user retry after the error message.
        isLogining = false;
        ToastUtil.toastMsg(getActivity(), failedMsg);
    }

    @Override
    public void onPhoneRecordClick(String account, String pwd) {
        // Fills both inputs from the stored record, so the user can log in with the saved pair
        // straight away.
        mPPEPhoneNum.setText(account);
        mCETPassword.setText(pwd);
    }

}
