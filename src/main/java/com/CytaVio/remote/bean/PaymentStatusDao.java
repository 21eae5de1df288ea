/*
 * Gson reply to an order-status query. Status stays a string, so callers compare it with "0"
 * rather than a number. The two int amounts use different units for the two ad reporters, e.g. 6
 * yuan arrives as Amount 600 and JrttAmount 6.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 订单状态查询的返回。
 */
public class PaymentStatusDao {

	// "0" = 支付成功, "1" = 未支付
	@SerializedName("Status")
	String Status;
	// 游戏的订单号
	@SerializedName("BillNo")
	String BillNo;
	// 1 = 首次充值的新用户
	@SerializedName("New")
	int New;
	// 广点通上报金额(分)
	@SerializedName("Amount")
	int Amount;
	// 头条上报金额(元)
	@SerializedName("JrttAmount")
	int JrttAmount;

	public String getStatus() {
		return Status;
	}

	public String getBillNo() {
		return BillNo;
	}

	public int getNew() {
		return New;
	}

	public int getAmount() {
		return Amount;
	}

	public int getJrttAmount() {
		return JrttAmount;
	}

	@Override
	public String toString() {
		return "PaymentStatusDao{Status=" + Status
				+ ", BillNo=" + BillNo
				+ ", New=" + New
				+ ", Amount=" + Amount
				+ ", JrttAmount=" + JrttAmount + "}";
	}

}
