/*
 * Runs a countdown on a TextView. Each tick shows the whole seconds left and blocks clicks, and
 * the finish restores the retry text and allows clicks again.
 */
package com.CytaVio.module.login.downtimer;

import android.os.CountDownTimer;
import android.widget.TextView;

public class KCodeTimer extends CountDownTimer{

	private TextView MyVerifyTv;
	
	public KCodeTimer(TextView verifyBtn,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.MyVerifyTv = verifyBtn;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59,999 ms left shows as 59.
		MyVerifyTv.setText("发送中" + "(" + millisUntilFinished / 1000 + ")");
		MyVerifyTv.setClickable(false);
	}

	@Override
	public void onFinish() {
		MyVerifyTv.setText("重新获取验证码");
		MyVerifyTv.setClickable(true);
	}

}
