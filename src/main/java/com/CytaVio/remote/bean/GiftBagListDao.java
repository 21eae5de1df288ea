/*
 * Gson wrapper for the claimable gift-pack list. "Data" parses into ReceiveGiftBagDao items, and
 * the inherited Code and Msg carry the reply status.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 可领取的礼包列表(列表在 "Data")。
 */
public class GiftBagListDao extends BaseDao {

	@SerializedName("Data")
	List<ReceiveGiftBagDao> Data;

	public List<ReceiveGiftBagDao> getReceiveGiftBagDaoList() {
		return Data;
	}

	@Override
	public String toString() {
		return "GiftBagListDao{Data=" + Data
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
