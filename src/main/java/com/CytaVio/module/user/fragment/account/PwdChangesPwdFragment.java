/*
 * Changes the password by checking the old one and entering a new one twice. The constructor
 * creates the presenter, which registers itself through setPresenter. The button leads to
 * pwdChangesPwd, which checks the three fields and hands the old and new passwords to the
 * presenter. The presenter answers through pwdChangesPwdSuccess, which stores the new credentials
 * under AppConfig.account and closes the screen, or through fail, which only shows the message.
 */
package com.CytaVio.module.user.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.contract.PwdChangesPwdContract;
import com.CytaVio.module.user.presenter.PwdChangesPwdPresenter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;

/**
 * 密码改密
 */
public class PwdChangesPwdFragment extends BackBaseFragment implements PwdChangesPwdContract.View, View.OnClickListener {
    private Button pwdchangesPwdBtn;
    private EditText oldPasswordET, newPasswordET, againPasswordET;
    private PwdChangesPwdContract.Presenter mPwdChangesPwdPresenter;

    public PwdChangesPwdFragment() {
        // the presenter registers itself through setPresenter
        new PwdChangesPwdPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(),"l_frg_pwd_changes_pwd","layout"), container, false);
        viewPostHeightToActivity(view.findViewById(MResources.getId(getActivity(),"id_frg_pwd_change_pwd_layout")));
        oldPasswordET = (EditText) view.findViewById(MResources.getId(getActivity(),"oldPasswordET"));
        newPasswordET = (EditText) view.findViewById(MResources.getId(getActivity(),"newPasswordET"));
        againPasswordET = (EditText) view.findViewById(MResources.getId(getActivity(),"againPasswordET"));
        pwdchangesPwdBtn = (Button) view.findViewById(MResources.getId(getActivity(),"pwdchangesPwdBtn"));
        pwdchangesPwdBtn.setOnClickListener(this);
        ((BaseAccountActivity) getActivity()).setTopTitle("密码改密");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResources.resourceId(getActivity(), "pwdchangesPwdBtn", "id")) {
            pwdChangesPwd();
        }
    }

    /**
     * 密码改密
     */
    private void pwdChangesPwd() {
        String oldPassword = oldPasswordET.getText().toString().trim();
        String newPassword = newPasswordET.getText().toString().trim();
        String againPassword = againPasswordET.getText().toString().trim();
        // The empty checks come first and run in field order, so an empty old password is reported
        // even when the other fields are empty too.
        if (stringIsEmpty(oldPassword, "原密码不能为空")) {
            return;
        }
        if (stringIsEmpty(newPassword, "新密码不能为空")) {
            return;
        }
        if (stringIsEmpty(againPassword, "再次输入密码不能为空")) {
            return;
        }
        // Both the old and the new password need at least 6 characters; for example, an old
        // password of 5 and a new one of 8 stop here, before the match check.
        if (oldPassword.length() < 6 || newPassword.length() < 6)
            ToastUtil.toastMsg(getActivity(), "密码需6~20位长度");
        else if (!newPassword.equals(againPassword))
            ToastUtil.toastMsg(getActivity(), "两次密码不一致，请重新输入");
        else {
            // The confirmation is not sent; it only has to equal the new password.
            mPwdChangesPwdPresenter.pwdChangesPwd(getActivity(), oldPassword, newPassword);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter on destroy; this fragment has no matching subscribe call.
        mPwdChangesPwdPresenter.unsubscribe();
    }

    @Override
    public void setPresenter(PwdChangesPwdContract.Presenter presenter) {
        this.mPwdChangesPwdPresenter = presenter;
    }

    @Override
    public void pwdChangesPwdSuccess(String successMsg) {
        ToastUtil.toastMsg(getActivity(), successMsg);
        String pwd= newPasswordET.getText().toString().trim();
        // Saves the new password together with AppConfig.account and the current uid from
        // UserManager.
        UserManager.getInstance().saveUser(AppConfig.account,pwd,UserManager.getInstance().getUser().getUid());
        LoginUser loginUser = new LoginUser(AppConfig.account, pwd, LoginUser.LoginType.ACCOUNT_PWD);
        // Records the same account and password as an ACCOUNT_PWD entry for account switching,
        // then pops the fragment off the stack.
        SharedPreUtil.saveSwitchAccount(getActivity(),loginUser);
        popStack();
    }

    @Override
    public void fail(String failMsg) {
        // A failure only shows the message, and the fields keep what was typed so the user can
        // correct it and retry.
        ToastUtil.toastMsg(getActivity(), failMsg);
    }
}
