/*
 * Lets the user reset the account password with the phone number and an SMS verification code. The
 * constructor builds the presenter, which hands itself back through setPresenter. Clicks go to
 * verify or pwdChangesPwd, which check the input and call the presenter, and the presenter answers
 * through verifySuccess, phoneChangesPwdSuccess or fail. An SMS content observer registered in
 * onCreate can fill the code field through setAutoFillMessage, and onDestroy cancels the
 * countdown, unregisters the observer and unsubscribes the presenter.
 */
package com.CytaVio.module.user.fragment.account;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.CytaVio.common.BaseMessageContentObserver;
import com.CytaVio.common.MessageHandler;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BaseAutoFillMessageFragment;
import com.CytaVio.module.login.downtimer.KCodeTimer;
import com.CytaVio.module.user.contract.PhoneChangesPwdContract;
import com.CytaVio.module.user.presenter.PhoneChangesPwdPresenter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;

/**
 * 手机改密
 */
public class PhoneChangesPwdFragment extends BaseAutoFillMessageFragment implements PhoneChangesPwdContract.View, View.OnClickListener {
    private Button changesUserPasswordBtn;
    private EditText phoneET, verifyET, passwordET, againpasswordET;
    private TextView verifyTv;
    /**
     * Watches the SMS provider; registered in onCreate and set to null in onDestroy after it is
     * unregistered.
     */
    private BaseMessageContentObserver messageContentObserver;
    private PhoneChangesPwdContract.Presenter mPhoneChangesPwdPresenter;
    /**
     * Countdown shown on verifyTv after a code is sent; it stays null until verifySuccess runs.
     */
    private KCodeTimer timer;

    public PhoneChangesPwdFragment() {
        // the presenter registers itself through setPresenter
        new PhoneChangesPwdPresenter(this);
    }

    @Override
    public void setAutoFillMessage(String verifyCode) {
        // Replaces any code the user typed with the given one.
        verifyET.setText(verifyCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageContentObserver =
                new BaseMessageContentObserver(getActivity(), new MessageHandler(this));
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                messageContentObserver);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at runtime through MResources rather than
        // through generated R constants.
        View view = inflater.inflate(MResources.resourceId(getActivity(),"l_frg_phone_changes_pwd","layout"), container, false);
        phoneET = (EditText) view.findViewById(MResources.getId(getActivity(),"phoneET"));
        viewPostHeightToActivity(view.findViewById(MResources.getId(getActivity(),"id_frg_phone_change_phone_layout")));
        verifyET = (EditText) view.findViewById(MResources.getId(getActivity(),"verifyET"));
        passwordET = (EditText) view.findViewById(MResources.getId(getActivity(),"passwordET"));
        againpasswordET = (EditText) view.findViewById(MResources.getId(getActivity(),"againpasswordET"));
        verifyTv = (TextView) view.findViewById(MResources.getId(getActivity(),"verifyTv"));
        changesUserPasswordBtn = (Button) view.findViewById(MResources.getId(getActivity(),"changesUserPasswordBtn"));
        verifyTv.setOnClickListener(this);
        verifyTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        changesUserPasswordBtn.setOnClickListener(this);
        // Pre-fills the phone field from AppConfig.userPhone; the user can still edit it before
        // asking for a code.
        phoneET.setText(AppConfig.userPhone);
        ((BaseAccountActivity) getActivity()).setTopTitle("手机改密");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared with values resolved by name, so these names must match the ones used
        // in onCreateView.
        if (id == MResources.resourceId(getActivity(), "verifyTv", "id")) {
            verify();
        } else if (id == MResources.resourceId(getActivity(), "changesUserPasswordBtn", "id")) {
            pwdChangesPwd();
        }
    }

    /**
     * 获取验证码
     */
    private void verify() {
        String phone = phoneET.getText().toString().trim();
        // A code is requested only for a number that passes LUtils.isMobileNO; otherwise a toast
        // is shown and nothing is sent.
        if (!LUtils.isMobileNO(phone))
            ToastUtil.toastMsg(getActivity(), "手机号码格式有误");
        else {
            // Clears any earlier code before a new one is requested, so an old code is not
            // submitted with the new request.
            verifyET.setText("");
            mPhoneChangesPwdPresenter.verify(getActivity(),phone);
            //让验证码edittext 获取焦点
            verifyET.setFocusable(true);
            verifyET.setFocusableInTouchMode(true);
            verifyET.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(verifyET, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 手机改密
     */
    private void pwdChangesPwd() {
        String phone = phoneET.getText().toString().trim();
        String verify = verifyET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        String againpassword = againpasswordET.getText().toString().trim();

        // stringIsEmpty is given the message for an empty value, and a true result stops the
        // submit; the checks run in the order code, password, confirmation, then phone format,
        // length and match.
        if (stringIsEmpty(verify,"验证码不能为空")) {
            return;
        }
        if (stringIsEmpty(password,"密码不能为空")) {
            return;
        }

        if (stringIsEmpty(againpassword,"再次输入密码不能为空")) {
            return;
        }

        if (!LUtils.isMobileNO(phone))
            ToastUtil.toastMsg(getActivity(), "手机号码格式有误");
        else if (password.length() < 6)
            ToastUtil.toastMsg(getActivity(), "密码需6~20位长度");
        else if (!password.equals(againpassword))
            ToastUtil.toastMsg(getActivity(), "两次密码不一致");
        else {
            // The presenter takes the arguments in the order password, phone, code, not the order
            // in which the fields were read.
            mPhoneChangesPwdPresenter.phoneChangesPwd(getActivity(),password, phone, verify);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating verifyTv after the fragment is gone.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(messageContentObserver!=null){
            // Pairs with the registration in onCreate; setting the field to null keeps a second
            // pass from unregistering again.
            getActivity().getContentResolver().unregisterContentObserver(messageContentObserver);
            messageContentObserver=null;
        }
        mPhoneChangesPwdPresenter.unsubscribe();
    }

    @Override
    public void setPresenter(PhoneChangesPwdContract.Presenter presenter) {
        this.mPhoneChangesPwdPresenter = presenter;
    }

    @Override
    public void phoneChangesPwdSuccess(String successMsg) {
        ToastUtil.toastMsg(getActivity(), successMsg);
        String pwd= passwordET.getText().toString().trim();
        String account= phoneET.getText().toString().trim();
        // The new credentials are stored with the phone number as the account name and the uid of
        // the user UserManager currently holds; both fields are read again here, when the reply
        // arrives.
        UserManager.getInstance().saveUser(account,pwd,UserManager.getInstance().getUser().getUid());
        LoginUser loginUser = new LoginUser(account, pwd, LoginUser.LoginType.ACCOUNT_PWD);
        // Also stores the pair as an ACCOUNT_PWD login for account switching, then takes this
        // fragment off the back stack.
        SharedPreUtil.saveSwitchAccount(getActivity(),loginUser);
        popStack();
    }

    @Override
    public void verifySuccess(String verifyMsg) {
        ToastUtil.toastMsg(getActivity(), verifyMsg);
        // A 60000 ms countdown with 1000 ms ticks gives 60 updates on verifyTv.
        timer = new KCodeTimer(verifyTv, 60000, 1000);
        timer.start();
    }

    @Override
    public void fail(String failMsg) {
        ToastUtil.toastMsg(getActivity(), failMsg);
    }
}
