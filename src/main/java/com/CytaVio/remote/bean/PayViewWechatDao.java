/*
 * Gson reply for this payment channel. CodeUrl is the page to open, and setOrderId records which
 * order it serves once parsing is done.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付: 支付页地址。OrderId 由客户端写入。
 */
public class PayViewWechatDao {

	@SerializedName("CodeUrl")
	String CodeUrl;
	@SerializedName("OrderId")
	String OrderId;

	public String getCodeUrl() {
		return CodeUrl;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	@Override
	public String toString() {
		return "PayViewWechatDao{CodeUrl=" + CodeUrl
				+ ", OrderId=" + OrderId + "}";
	}

}
