/*
 * One recharge-history row, with amount and time as server strings, an order id and an int Status.
 * A reply missing Status leaves 0, which reads as success.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 充值记录中的一条。
 */
public class PayRecordDataDao {

	@SerializedName("Amount")
	String Amount;
	// 0 = 成功, 1 = 失败
	@SerializedName("Status")
	int Status;
	@SerializedName("OrderId")
	String OrderId;
	@SerializedName("Time")
	String Time;

	public String getAmount() {
		return Amount;
	}

	public int getStatus() {
		return Status;
	}

	public String getOrderId() {
		return OrderId;
	}

	public String getTime() {
		return Time;
	}

	@Override
	public String toString() {
		return "PayRecordDataDao{Amount=" + Amount
				+ ", Status=" + Status
				+ ", OrderId=" + OrderId
				+ ", Time=" + Time + "}";
	}

}
