/*
 * Gson wrapper for the player's own gift packs under "Data", with the inherited Code and Msg; the
 * getter returns the parsed list or null.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的礼包列表(列表在 "Data")。
 */
public class MyGiftBagListDao extends BaseDao {

	@SerializedName("Data")
	List<MyGiftBagDao> Data;

	public List<MyGiftBagDao> getMyGiftBagDaoList() {
		return Data;
	}

	@Override
	public String toString() {
		return "MyGiftBagListDao{Data=" + Data
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
