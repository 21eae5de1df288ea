/*
 * Order created by the server, parsed by Gson and then filled in on the client. The server fields
 * (order id, amount, subject, pay types, Change) have getters only, while role, server and bill
 * fields have setters for values copied in after parsing. Because the client-side fields also
 * carry @SerializedName, a Gson serialisation of this object uses the same key names. toString
 * expands the PayType array element by element through Arrays.toString.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 下单返回的订单(Gson 解析)。
 * 角色、区服等信息由客户端在解析后从 PaymentInfo 写入。
 */
public class PayOrderDao {

	@SerializedName("OrderId")
	String OrderId;
	// 金额(元), 如 "6.00"
	@SerializedName("Amount")
	String Amount;
	@SerializedName("Subject")
	String Subject;
	/**
	 * Null when the reply lacks the key; Arrays.toString in toString prints that as null rather
	 * than failing.
	 */
	@SerializedName("PayType")
	PayTypeDao[] PayType;
	// true = 融合模式下也走本 SDK 收银台
	@SerializedName("Change")
	boolean Change;
	/**
	 * BillNo, ProductId, ExtraInfo and Currency have setters but no getters here, so their values
	 * leave the object only through toString or reflection-based serialisation.
	 */
	@SerializedName("BillNo")
	String BillNo;
	@SerializedName("ProductId")
	String ProductId;
	@SerializedName("ExtraInfo")
	String ExtraInfo;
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
	@SerializedName("Vip")
	String Vip;
	@SerializedName("Balance")
	String Balance;
	@SerializedName("Currency")
	String Currency;
	@SerializedName("PartyName")
	String PartyName;

	public String getOrderId() {
		return OrderId;
	}

	/**
	 * Kept as text, so no floating-point rounding happens here; any numeric use must parse it
	 * first.
	 */
	public String getAmount() {
		return Amount;
	}

	public String getSubject() {
		return Subject;
	}

	public PayTypeDao[] getPayType() {
		return PayType;
	}

	/**
	 * Gson leaves false when the key is missing, so without it fused mode does not use this SDK's
	 * checkout.
	 */
	public boolean isChange() {
		return Change;
	}

	public void setBillNo(String billNo) {
		BillNo = billNo;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public void setExtraInfo(String extraInfo) {
		ExtraInfo = extraInfo;
	}

	public String getServerName() {
		return ServerName;
	}

	public void setServerName(String serverName) {
		ServerName = serverName;
	}

	public void setServerId(String serverId) {
		ServerId = serverId;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	public String getRoleId() {
		return RoleId;
	}

	public void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public String getVip() {
		return Vip;
	}

	public void setVip(String vip) {
		Vip = vip;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getPartyName() {
		return PartyName;
	}

	public void setPartyName(String partyName) {
		PartyName = partyName;
	}

	@Override
	public String toString() {
		return "PayOrderDao{OrderId=" + OrderId
				+ ", Amount=" + Amount
				+ ", Subject=" + Subject
				+ ", PayType=" + Arrays.toString(PayType)
				+ ", Change=" + Change
				+ ", BillNo=" + BillNo
				+ ", ProductId=" + ProductId
				+ ", ExtraInfo=" + ExtraInfo
				+ ", ServerName=" + ServerName
				+ ", ServerId=" + ServerId
				+ ", RoleName=" + RoleName
				+ ", RoleId=" + RoleId
				+ ", Level=" + Level
				+ ", Vip=" + Vip
				+ ", Balance=" + Balance
				+ ", Currency=" + Currency
				+ ", PartyName=" + PartyName + "}";
	}

}
