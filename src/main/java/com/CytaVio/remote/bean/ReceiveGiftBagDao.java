/*
 * Gson item for a claimable gift pack: a string id, name and description, a remaining percentage
 * for a progress display, and a Stock flag. A missing Stock key leaves 0, which reads as
 * claimable.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 可领取礼包列表中的一项。Code 是礼包 id(字符串), 不是返回码。
 */
public class ReceiveGiftBagDao {

	@SerializedName("Code")
	String Code;
	@SerializedName("Name")
	String Name;
	@SerializedName("Description")
	String Description;
	// 剩余百分比 0-100
	@SerializedName("Progress")
	int Progress;
	// 0 = 可领取
	@SerializedName("Stock")
	int Stock;

	public String getCode() {
		return Code;
	}

	public String getName() {
		return Name;
	}

	public String getDescription() {
		return Description;
	}

	/**
	 * Used directly as a percentage, e.g. 25 means a quarter of the stock remains.
	 */
	public int getProgress() {
		return Progress;
	}

	public int getStock() {
		return Stock;
	}

	@Override
	public String toString() {
		return "ReceiveGiftBagDao{Code=" + Code
				+ ", Name=" + Name
				+ ", Description=" + Description
				+ ", Progress=" + Progress
				+ ", Stock=" + Stock + "}";
	}

}
