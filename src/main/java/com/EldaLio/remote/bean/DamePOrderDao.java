/*
 * Holds the order fields that Gson reads from JSON, all as strings, and returns them through
 * read-only getters. Nothing in the class sets or checks the values, so any key missing from the
 * JSON leaves its field null.
 */
package com.EldaLio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 融合渠道的订单信息(Gson 解析), FuseSDK.payment 从中取值填入 PaymentInfo。
 */
public class DamePOrderDao {

	@SerializedName("OrderId")
	String OrderId;
	@SerializedName("ProductId")
	String ProductId;
	@SerializedName("ServerName")
	String ServerName;
	@SerializedName("ServerId")
	String ServerId;
	@SerializedName("RoleName")
	String RoleName;
	@SerializedName("RoleId")
	String RoleId;
	@SerializedName("Level")
	String Level;
	@SerializedName("Balance")
	String Balance;
	@SerializedName("Currency")
	String Currency;
	@SerializedName("Vip")
	String Vip;
	@SerializedName("PartyName")
	String PartyName;

	public String getOrderId() {
		return OrderId;
	}

	public String getProductId() {
		return ProductId;
	}

	public String getServerName() {
		return ServerName;
	}

	public String getServerId() {
		return ServerId;
	}

	public String getRoleName() {
		return RoleName;
	}

	public String getRoleId() {
		return RoleId;
	}

	public String getLevel() {
		return Level;
	}

	public String getBalance() {
		return Balance;
	}

	public String getCurrency() {
		return Currency;
	}

	public String getVip() {
		return Vip;
	}

	public String getPartyName() {
		return PartyName;
	}

	@Override
	public String toString() {
		// String concatenation turns a null field into the text null, so an order with missing
		// keys still prints every field on one line.
		return "DamePOrderDao{OrderId=" + OrderId
				+ ", ProductId=" + ProductId
				+ ", ServerName=" + ServerName
				+ ", ServerId=" + ServerId
				+ ", RoleName=" + RoleName
				+ ", RoleId=" + RoleId
				+ ", Level=" + Level
				+ ", Balance=" + Balance
				+ ", Currency=" + Currency
				+ ", Vip=" + Vip
				+ ", PartyName=" + PartyName + "}";
	}

}
