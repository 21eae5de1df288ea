/*
 * Gson model for the bind-phone reply, carrying the Mobile flag beside the inherited Code and Msg;
 * toString prints all three.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定手机的返回。
 */
public class BindPhoneDao extends BaseDao {

	// 0 = 已绑定手机
	@SerializedName("Mobile")
	int Mobile;

	public int getMobile() {
		return Mobile;
	}

	@Override
	public String toString() {
		return "BindPhoneDao{Mobile=" + Mobile
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
