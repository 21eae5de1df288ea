/*
 * Gson wrapper whose "Data" is a single GiftBagDetailDao object, beside the inherited Code and
 * Msg; toString nests the detail's own toString.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 礼包详情(详情在 "Data")。
 */
public class GiftBagDetailListDao extends BaseDao {

	@SerializedName("Data")
	GiftBagDetailDao Data;

	public GiftBagDetailDao getGiftBagDetailDao() {
		return Data;
	}

	@Override
	public String toString() {
		return "GiftBagDetailListDao{Data=" + Data
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
