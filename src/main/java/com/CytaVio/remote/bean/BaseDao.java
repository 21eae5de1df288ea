/*
 * Gives decoded answer classes a mutable Code and Msg pair, readable through getters, settable
 * through setters and printed by toString.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 解密后的返回数据都带有 Code 和 Msg, 其它返回对象继承本类(子类不要再声明这两个字段,
 * 否则 Gson 会因字段重名而报错)。
 */
public class BaseDao {

	// 业务码, 含义由各接口决定
	@SerializedName("Code")
	int Code;
	@SerializedName("Msg")
	String Msg;

	/**
	 * Code stays 0 when the JSON has no "Code" key; GiftBagPresenter treats 1 as failure.
	 */
	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	@Override
	public String toString() {
		return "BaseDao{Code=" + Code + ", Msg=" + Msg + "}";
	}

}
