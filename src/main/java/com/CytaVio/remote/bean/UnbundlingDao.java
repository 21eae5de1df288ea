/*
 * Gson reply to unbinding a phone. The Mobile and OneKey flags report whether the account is still
 * bound and still one-key, beside a Name string and the inherited Code and Msg.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 解绑手机的返回。
 */
public class UnbundlingDao extends BaseDao {

	// 0 = 仍绑定手机
	@SerializedName("Mobile")
	int Mobile;
	// 0 = 一键账号
	@SerializedName("OneKey")
	int OneKey;
	@SerializedName("Name")
	String Name;

	public int getMobile() {
		return Mobile;
	}

	public int getOneKey() {
		return OneKey;
	}

	public String getName() {
		return Name;
	}

	@Override
	public String toString() {
		return "UnbundlingDao{Mobile=" + Mobile
				+ ", OneKey=" + OneKey
				+ ", Name=" + Name
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
