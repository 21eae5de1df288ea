/*
 * Runs a registration screen where the user types or generates an account name and password, then
 * hands them to a presenter that registers and logs in. The presenter reports back through
 * loginSuccess or loginFailed. On success the credentials kept from the click are saved, a welcome
 * toast is shown, the host activity is closed and the login result is sent through LSDK. The
 * random button and the first layout pass both fill the fields with generated values. The back
 * button pops the fragment stack, and every other click is blocked while AppConfig.isLogin is
 * false.
 */
package com.CytaVio.module.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.contract.KAccountPwdRegisterContract;
import com.CytaVio.module.login.presenter.KAccountPwdRegisterPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.SaveFileToDisk;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.TextViewUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.AccountPopupEditText;
import com.CytaVio.wight.ClearEditText;

import java.security.SecureRandom;

/**
 * 账号密码注册Fragment
 */
public class KAccountPwdRegisterFragment extends BackBaseFragment implements View.OnClickListener, KAccountPwdRegisterContract.View, AccountPopupEditText.OnRecordClickListener {

    private FrameLayout mFlBack;
    private FrameLayout mFlRandomAccount;
    private ClearEditText mCETAccount;
    private ClearEditText mCETPassword;
    private TextView mTvRegisterNow;
    private TextView mTvTip;

    /**
     * Set only through setPresenter. onClick, onResume and onDestroy dereference it without a null
     * check, so it must be assigned before the view is used.
     */
    private KAccountPwdRegisterContract.Presenter mPresenter;
    //父布局
    private View mParentView;

    /**
     * Captured when register is clicked and read again in loginSuccess, so later edits to the
     * fields do not change what gets saved.
     */
    private String mAccountName;
    private String mPwd;


    public KAccountPwdRegisterFragment() {
        // presenter 通过 setPresenter 回传自身
        new KAccountPwdRegisterPresenter(this);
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

        // Layout and view ids are looked up by name at runtime through MResources, so the string
        // names must match the packaged resources.
        mParentView = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_login_account_register_k", "layout"), container, false);

        mFlBack = (FrameLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_account_register_back"));
        mFlRandomAccount = (FrameLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_account_register_random"));
        mCETAccount = (ClearEditText) mParentView.findViewById(MResources.getId(getActivity(), "k_account_register_account_name"));
        mCETPassword = (ClearEditText) mParentView.findViewById(MResources.getId(getActivity(), "k_account_register_psw"));
        mTvRegisterNow = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_account_register_now"));
        mTvTip = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_account_register_tip"));

        mFlBack.setOnClickListener(this);
        mFlRandomAccount.setOnClickListener(this);
        mTvRegisterNow.setOnClickListener(this);

        //显示点击
        TextViewUtil.getInstance().setPartOnClickListener(mTvTip, "服务协议", new TextViewUtil.PartOnClickListener() {
            @Override
            public void partOnClick(View view) {
                // Both clickable spans open BaseAccountActivity with the same showingType and
                // differ only in protocol_Type. The zero-argument transition override turns off
                // the animation.
                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                intent.putExtra("showingType", 6);
                intent.putExtra("protocol_Type", 2);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        }, "隐私声明", new TextViewUtil.PartOnClickListener() {
            @Override
            public void partOnClick(View view) {
                Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
                intent.putExtra("showingType", 6);
                intent.putExtra("protocol_Type", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // 显示随机字符串
        randomTextForNameAndPassword();

        // The form is never shown empty: randomTextForNameAndPassword has already filled both
        // fields before the view is returned.
        return mParentView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by resolving the id name at click time. Back is checked before the
        // isLogin gate, so it still works when registration is blocked.
        if (id == MResources.resourceId(getActivity(), "k_account_register_back", "id")) {
            getFragmentManager().popBackStack();
        } else {

            // While this flag is false, both register and random only show simulatorMsg and
            // return.
            if (!AppConfig.isLogin) {
                ToastUtil.toastMsg(getActivity(), AppConfig.simulatorMsg);
                return;
            }

            if (id == MResources.resourceId(getActivity(), "k_account_register_now", "id")) {
                // Account checks stop at the first failure: empty account, then empty password,
                // then password length. The account has no length rule, and a password of exactly
                // 6 characters passes.
                mAccountName = mCETAccount.getText().toString();
                mPwd = mCETPassword.getText().toString();

                if (TextUtils.isEmpty(mAccountName)) {
                    ToastUtil.toastMsg(getActivity(), "请输入账号");
                    return;
                }
                if (TextUtils.isEmpty(mPwd)) {
                    ToastUtil.toastMsg(getActivity(), "请输入密码");
                    return;
                }
                if (mPwd.length() < 6) {
                    ToastUtil.toastMsg(getActivity(), "密码不能少于6位数");
                    return;
                }
                // Nothing on the screen is disabled here, so repeated taps can call
                // registerAndLogin again before a result arrives.
                mPresenter.registerAndLogin(getActivity(), mAccountName, mPwd);

            } else if (id == MResources.resourceId(getActivity(), "k_account_register_random", "id")) {
                // 显示随机字符串
                randomTextForNameAndPassword();
            }
        }
    }


    /**
     * 给账号密码随机生成字符：账号为 "ok" + 时间戳 + 3位数字，密码为10位数字
     */
    private void randomTextForNameAndPassword() {

        String randomUserName = "ok";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // substring(2) drops the first two characters of the millisecond timestamp. For
        // 1234567890123 it gives "34567890123", and three random digits follow, so the account is
        // "ok" plus 14 digits.
        randomUserName += timestamp.substring(2) + randomString(3);

        mCETAccount.setText(randomUserName);
        mCETPassword.setText(randomString(10));
    }


    private String randomString(int len) {
        // A new generator is made on each call. Digits are joined as text, so leading zeros are
        // kept and the result is always exactly len characters.
        SecureRandom random = new SecureRandom();
        String data = "";
        for (int i = 0; i < len; i++) {
            data += random.nextInt(9);//0-8
        }
        return data;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // subscribe runs on every resume, but unsubscribe only runs once, in onDestroy.
        mPresenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }


    @Override
    public void setPresenter(KAccountPwdRegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void loginSuccess(final LoginDao loginDao) {

        // The image save and the account save run before the switch-account step, so they happen
        // whether the permission callback later grants or denies.
        SaveFileToDisk.saveCurrentImage(getActivity());
        SharedPreUtil.saveLoginAccount(getActivity(), mAccountName, mPwd);

        //保存用户切换账号
        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Only the granted path stores the account as a switch-account entry of type
                // ACCOUNT_PWD. The denied path skips that and otherwise repeats the same steps.
                LoginUser loginUser = new LoginUser(mAccountName, mPwd, LoginUser.LoginType.ACCOUNT_PWD);
                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);

                // The toast is built on LSDK's activity, not this fragment's, so it can still show
                // after getActivity().finish().
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(loginDao.getUserName() + " , 欢迎回来 ", Toast.LENGTH_SHORT);

                //关闭账号注册页
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);


                LLog.e("loginDao ===  " + loginDao.toString());
                // The activity is finished before the result is sent, so whatever receives code
                // 1001 runs after this screen has started closing.
                LSDK.getInstance().send(1001, loginDao);
            }

            @Override
            public void onPermissionDenied() {
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                toastUtil.showWelcomeView(loginDao.getUserName() + " , 欢迎回来 ", Toast.LENGTH_SHORT);

                //关闭账号注册页
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);

                LLog.e("loginDao ===  " + loginDao.toString());
                LSDK.getInstance().send(1001, loginDao);
            }
        });

    }

    @Override
    public void loginFailed(String failedMsg) {
        // The presenter's message is shown as is, and the fields keep their values so the user can
        // retry.
        ToastUtil.toastMsg(getActivity(), failedMsg);
    }


    @Override
    public void onRecordClick(String userName, String pwd) {
        // Fills both fields from a selected record. It overwrites any typed or generated values
        // and does not register until the user taps register.
        mCETAccount.setText(userName);
        mCETPassword.setText(pwd);
    }


}
