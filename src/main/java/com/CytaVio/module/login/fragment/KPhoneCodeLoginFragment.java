/*
 * Runs the second step of phone login. The number arrives in the "KPhoneNum" argument, the SMS
 * code is typed or filled in automatically, and the presenter performs the login. A content
 * observer on the SMS provider reaches setAutoFillMessage through a MessageHandler bound to this
 * fragment, so a received code can fill the input without typing. The presenter answers through
 * sendPhoneCodeFinish, loginSuccess and loginFailed. isLogining is set on submit and cleared only
 * by the two login callbacks. The SMS observer, the countdown and the presenter subscription are
 * all released in onDestroy.
 */
package com.CytaVio.module.login.fragment;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.common.BaseMessageContentObserver;
import com.CytaVio.common.MessageHandler;
import com.CytaVio.module.BaseAutoFillMessageFragment;
import com.CytaVio.module.login.contract.KPhoneCodeLoginContract;
import com.CytaVio.module.login.downtimer.KCodeTimer;
import com.CytaVio.module.login.presenter.KPhoneCodeLoginPresenter;
import com.CytaVio.remote.bean.LoginDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.ClearEditText;

/**
 * Function : 手机验证码登录主界面
 */
public class KPhoneCodeLoginFragment extends BaseAutoFillMessageFragment implements View.OnClickListener,
        KPhoneCodeLoginContract.View{

    /**
     * Assigned only in setPresenter; the constructor builds the presenter with this view but keeps
     * no reference to it, so every later presenter call depends on that callback having run.
     */
    private KPhoneCodeLoginContract.Presenter mPresenter;

    private TextView mTvLogin;
    private TextView mTvFetchPhoneCode;
    private FrameLayout mFlBack;
    private ClearEditText mCETPhoneCode;
    private View mParentView;
    /**
     * Countdown bound to the fetch-code text; a new instance is created each time a code is sent,
     * and onDestroy cancels whichever instance is current.
     */
    private KCodeTimer mCodeTimer;
    private BaseMessageContentObserver messageContentObserver;    //监听短信
    private String mPhoneNum; // 当前登录的手机号码
    private String mPhoneCode;// 当前用户输入的验证码
    /**
     * Prevents duplicate login requests while one is pending.
     */
    private boolean isLogining = false;
    private TextView mTvPhoneNum;

    public KPhoneCodeLoginFragment() {
        new KPhoneCodeLoginPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so it pairs with the unregister in onDestroy and covers the whole
        // fragment lifetime; notifyForDescendants is true, so changes under child URIs of the SMS
        // provider are reported too.
        messageContentObserver = new BaseMessageContentObserver(getActivity(), new MessageHandler(this));
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, messageContentObserver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_login_phone_code_k", "layout"), container, false);

        //初始化界面
        mTvPhoneNum = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_code_phone_num"));
        mTvLogin = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_code_login"));
        mTvFetchPhoneCode = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_code_fetch_code"));
        mCETPhoneCode = (ClearEditText) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_code_input"));
        mFlBack = (FrameLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_login_phone_code_back"));

        mTvLogin.setOnClickListener(this);
        mTvFetchPhoneCode.setOnClickListener(this);
        mFlBack.setOnClickListener(this);

        /*获取验证码按钮加下画线*/
        mTvFetchPhoneCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // getArguments() must be non-null here; KPhoneLoginFragment sets a bundle with this key
        // before it shows this screen.
        String phoneNum = getArguments().getString("KPhoneNum");
        if (!TextUtils.isEmpty(phoneNum)) {
            mTvPhoneNum.setText(phoneNum);//设置手机号码
            // The previous screen has just sent a code, so the resend countdown starts
            // immediately: 1000 * 60 = 60000 ms in total with a 1000 ms tick, which gives sixty
            // ticks.
            mCodeTimer = new KCodeTimer(mTvFetchPhoneCode, 1000 * 60, 1000);
            mCodeTimer.start();
        }

        return mParentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, including a return from the back stack, so the code input is
        // prepared each time the screen becomes visible.
        mCETPhoneCode.showSoftInout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_code_login", "id")) {
            // Both values are kept in fields because loginSuccess later saves exactly what was
            // submitted, not what the inputs hold by then.
            mPhoneNum = mTvPhoneNum.getText().toString();
            mPhoneCode = mCETPhoneCode.getText().toString();
            // Repeated taps while a request is pending are ignored; the flag is cleared only in
            // loginSuccess or loginFailed.
            if (!isLogining) {
                isLogining = true;
                if (getActivity() != null)
                    mPresenter.codeLogin(getActivity(), mPhoneNum, mPhoneCode);
            }
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_code_fetch_code", "id")) {
            // The number comes from the label filled from the argument, not from an editable
            // field.
            String phoneNum = mTvPhoneNum.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                ToastUtil.toastMsg(getActivity(), "手机号码不能为空");
                return;
            }
            mPresenter.fetchPhoneCode(getActivity(), phoneNum);
            mCETPhoneCode.setFocusable(true);
        } else if (id == MResources.resourceId(getActivity(), "k_frg_login_phone_code_back", "id")) {
            popStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed on each resume; the matching unsubscribe runs in onDestroy.
        mPresenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
        // Removes the observer registered in onCreate, so the content resolver stops calling into
        // a destroyed fragment.
        getActivity().getContentResolver().unregisterContentObserver(messageContentObserver);
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    @Override
    public void sendPhoneCodeFinish(String verifyCode) {
        // An empty result shows no toast and starts no new countdown.
        if (!TextUtils.isEmpty(verifyCode)) {
            ToastUtil.toastMsg(getActivity(), verifyCode);
            // Restarts the same 60000 ms countdown with a 1000 ms tick that started when the
            // screen opened.
            mCodeTimer = new KCodeTimer(mTvFetchPhoneCode, 1000 * 60, 1000);
            mCodeTimer.start();
        }
    }

    @Override
    public void loginSuccess(final LoginDao loginDao) {
        isLogining = false;
        /*登录成功后，把手机号码和验证码保存到SharedPreUtil*/
        SharedPreUtil.saveLoginPhone(getActivity(), mPhoneNum, mPhoneCode);  //保存手机号码和验证码登录

        // Both branches show the welcome message, finish the host activity without a transition
        // animation and send 1001 with the login result. Only the granted branch also records the
        // account for switching, with type PHONE_CODE.
        SharedPreUtil.saveLoginUserToSwitchAccount(getActivity(), new PermissionsUtil.IOnPermissionCallback() {
            @Override
            public void onPermissionGranted() {
                LoginUser loginUser = new LoginUser(mPhoneNum, mPhoneCode, LoginUser.LoginType.PHONE_CODE);
                SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);    //保存手机号码和验证码登录
                ToastUtil toastUtil = new ToastUtil(LSDK.getInstance().mActivity);
                // Shown through the activity held by LSDK, not through this host activity, which
                // is finished on the next line.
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
    public void setPresenter(KPhoneCodeLoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setAutoFillMessage(String message) {
        // The null check covers a message that arrives after onCreate registered the observer but
        // before onCreateView created the input.
        if (mCETPhoneCode != null && !TextUtils.isEmpty(message)) {
            mCETPhoneCode.setText(message);
        }
    }
}
