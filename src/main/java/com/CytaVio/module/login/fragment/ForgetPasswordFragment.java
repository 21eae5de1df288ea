/*
 * Resets a password by phone. The user asks for an SMS code, enters it or has it filled in from an
 * incoming SMS, types the new password twice, and the presenter submits the change. An SMS content
 * observer registered in onCreate reaches setAutoFillMessage through a MessageHandler. That
 * observer and the countdown timer are both released in onDestroy. Input is checked locally before
 * any presenter call, and results come back through verifySuccess, forgetPasswordSuccess or fail.
 */
package com.CytaVio.module.login.fragment;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.common.BaseMessageContentObserver;
import com.CytaVio.common.MessageHandler;
import com.CytaVio.module.BaseAutoFillMessageFragment;
import com.CytaVio.module.login.contract.ForgetPasswordContract;
import com.CytaVio.module.login.downtimer.KCodeTimer;
import com.CytaVio.module.login.presenter.ForgetPasswordPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;

public class ForgetPasswordFragment extends BaseAutoFillMessageFragment
		implements View.OnClickListener, ForgetPasswordContract.View {

	private EditText phoneET, verifyET, passwordET, againPasswordET;
	private TextView verifyTv;
	private Button forgetPasswordBtn;
	private ForgetPasswordContract.Presenter presenter;
	/**
	 * Exists only after a successful code request; null means no countdown has been started, or it
	 * has been cancelled.
	 */
	private KCodeTimer timer;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it is set to null afterwards to mark
	 * it as released.
	 */
	private BaseMessageContentObserver messageContentObserver;

	public ForgetPasswordFragment() {
		// The presenter field is set only through setPresenter; the object created here is not
		// kept.
		new ForgetPasswordPresenter(this);
	}

	@Override
	public void setAutoFillMessage(String msg) {
		// Replaces whatever code the user has typed with the received text.
		verifyET.setText(msg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageContentObserver = new BaseMessageContentObserver(getActivity(),
				new MessageHandler(this));
		// Passing true for notifyForDescendants means changes under any path below the SMS root
		// also reach the observer.
		getActivity().getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, messageContentObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(MResources.resourceId(getActivity(),
				"l_frg_forgetpassword", "layout"), container, false);
		View formLayout = view.findViewById(MResources.getId(getActivity(), "id_frg_forget_pwd_layout"));
		viewPostHeightToActivity(formLayout);
		forgetPasswordBtn = (Button) view.findViewById(MResources
				.resourceId(getActivity(), "forgetPasswordBtn", "id"));
		verifyTv = (TextView) view.findViewById(MResources.resourceId(
				getActivity(), "verifyTv", "id"));
		phoneET = (EditText) view.findViewById(MResources.resourceId(
				getActivity(), "phoneET", "id"));
		verifyET = (EditText) view.findViewById(MResources.resourceId(
				getActivity(), "verifyET", "id"));
		passwordET = (EditText) view.findViewById(MResources.resourceId(
				getActivity(), "passwordET", "id"));
		againPasswordET = (EditText) view.findViewById(MResources.resourceId(
				getActivity(), "againPasswordET", "id"));
		forgetPasswordBtn.setOnClickListener(this);
		verifyTv.setOnClickListener(this);
		// The underline makes the resend label look like a link.
		verifyTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseAccountActivity) getActivity()).setTopTitle("找回密码");
		((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
		presenter.subscribe();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops any later onTick or onFinish from writing to verifyTv once the fragment
		// is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (messageContentObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					messageContentObserver);
			messageContentObserver = null;
		}
		presenter.unsubscribe();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResources.resourceId(getActivity(), "goBackImgBtn", "id")) {
			getFragmentManager().popBackStack();
		} else if (id == MResources.resourceId(getActivity(),
				"forgetPasswordBtn", "id")) {
			forgetPassword();
		} else if (id == MResources.resourceId(getActivity(), "verifyTv", "id")) {
			verify();
		}
	}

	private void verify() {
		String phone = phoneET.getText().toString().trim();
		if (!LUtils.isMobileNO(phone)) {
			ToastUtil.toastMsg(getActivity(), "手机号码格式有误");
		} else {
			// Clears the old code before asking for a new one, so a stale or auto-filled code is
			// not submitted along with the new request.
			verifyET.setText("");
			presenter.verify(getActivity(), phone);
		}
	}

	private void forgetPassword() {
		String phone = phoneET.getText().toString().trim();
		String verifyCode = verifyET.getText().toString().trim();
		String password = passwordET.getText().toString().trim();
		String againPwd = againPasswordET.getText().toString().trim();
		// The checks run in form order and stop at the first failure, and the empty branches leave
		// any message to stringIsEmpty. For example, an empty phone with a 3-character password
		// reports only the empty phone. Format, length and match checks run only once every field
		// is filled.
		if (stringIsEmpty(phone, "手机号码不能为空")) {
		} else if (stringIsEmpty(verifyCode, "验证码不能为空")) {
		} else if (stringIsEmpty(password, "密码不能为空")) {
		} else if (stringIsEmpty(againPwd, "再次输入密码不能为空")) {
		} else if (!LUtils.isMobileNO(phone)) {
			ToastUtil.toastMsg(getActivity(), "手机号码格式有误");
		} else if (password.length() < 6) {
			ToastUtil.toastMsg(getActivity(), "密码需6~20位长度");
		} else if (!password.equals(againPwd)) {
			ToastUtil.toastMsg(getActivity(), "两次密码不一致");
		} else {
			presenter.forgetPassword(getActivity(), phone, verifyCode, password);
		}
	}

	@Override
	public void setPresenter(ForgetPasswordContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void forgetPasswordSuccess(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		// Leaves the reset screen after a successful change.
		getFragmentManager().popBackStack();
	}

	@Override
	public void verifySuccess(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		// A 60000 ms countdown with a 1000 ms interval keeps the resend label unclickable for
		// about 60 seconds, showing the remaining seconds.
		timer = new KCodeTimer(verifyTv, 60000, 1000);
		timer.start();
	}

	@Override
	public void fail(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
