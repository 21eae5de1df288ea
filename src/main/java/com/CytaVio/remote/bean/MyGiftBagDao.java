/*
 * Gson item for the player's claimed gift packs: pack name, redeemable code and pick time, each
 * stored exactly as the server sent it.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 我的礼包中的一项。
 */
public class MyGiftBagDao {

	@SerializedName("Name")
	String Name;
	@SerializedName("GiftBagCode")
	String GiftBagCode;
	@SerializedName("PickTime")
	String PickTime;

	public String getName() {
		return Name;
	}

	public String getGiftBagCode() {
		return GiftBagCode;
	}

	public String getPickTime() {
		return PickTime;
	}

	@Override
	public String toString() {
		return "MyGiftBagDao{Name=" + Name
				+ ", GiftBagCode=" + GiftBagCode
				+ ", PickTime=" + PickTime + "}";
	}

}
