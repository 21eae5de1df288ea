/*
 * Gson model for the bind-account reply: the OneKey flag alongside the inherited Code and Msg, all
 * three printed by toString for logs.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定账号(一键账号设置账号密码)的返回。
 */
public class BindAccountDao extends BaseDao {

	// 0 = 仍是一键账号
	@SerializedName("OneKey")
	int OneKey;

	public int getOneKey() {
		return OneKey;
	}

	@Override
	public String toString() {
		return "BindAccountDao{OneKey=" + OneKey
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
