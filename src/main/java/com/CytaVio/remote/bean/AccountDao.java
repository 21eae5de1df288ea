/*
 * Holds one account entry that Gson fills from JSON by the SerializedName keys. It has only
 * getters, so each field keeps whatever the answer carried, or null when the key is absent.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 找回账号列表中的一项。
 */
public class AccountDao {

	@SerializedName("UserCode")
	String UserCode;
	@SerializedName("Mobile")
	String Mobile;
	@SerializedName("LastGame")
	String LastGame;
	@SerializedName("UserName")
	String UserName;
	@SerializedName("LastTime")
	String LastTime;

	public String getUserCode() {
		return UserCode;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getLastGame() {
		// LastGame and LastTime stay raw strings; nothing here parses them.
		return LastGame;
	}

	public String getUserName() {
		return UserName;
	}

	public String getLastTime() {
		return LastTime;
	}

	@Override
	public String toString() {
		return "AccountDao{UserCode=" + UserCode
				+ ", Mobile=" + Mobile
				+ ", LastGame=" + LastGame
				+ ", UserName=" + UserName
				+ ", LastTime=" + LastTime + "}";
	}

}
