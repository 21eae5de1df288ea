/*
 * Gson model of the real-name data already on file: a name and a card number as plain strings,
 * null when absent.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 已提交的实名信息。
 */
public class UserRealDao {

	@SerializedName("Name")
	String Name;
	@SerializedName("Card")
	String Card;

	public String getName() {
		return Name;
	}

	public String getCard() {
		return Card;
	}

	@Override
	public String toString() {
		return "UserRealDao{Name=" + Name
				+ ", Card=" + Card + "}";
	}

}
