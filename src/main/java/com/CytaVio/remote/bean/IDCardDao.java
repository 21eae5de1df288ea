/*
 * Gson model for the real-name submission reply, holding the IDCard and Adult flags plus the
 * inherited Code and Msg. Missing keys leave both ints at 0.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证提交的返回。
 */
public class IDCardDao extends BaseDao {

	// 0 = 已实名
	@SerializedName("IDCard")
	int IDCard;
	@SerializedName("Adult")
	int Adult;

	public int getIDCard() {
		return IDCard;
	}

	public int getAdult() {
		return Adult;
	}

	@Override
	public String toString() {
		return "IDCardDao{IDCard=" + IDCard
				+ ", Adult=" + Adult
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
