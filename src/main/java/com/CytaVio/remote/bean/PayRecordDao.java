/*
 * Gson wrapper for the recharge history, whose "Data" parses into a PayRecordDataDao array; there
 * is no Code or Msg here.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 充值记录(列表在 "Data")。
 */
public class PayRecordDao {

	@SerializedName("Data")
	PayRecordDataDao[] Data;

	public PayRecordDataDao[] getData() {
		return Data;
	}

	@Override
	public String toString() {
		return "PayRecordDao{Data=" + Arrays.toString(Data) + "}";
	}

}
