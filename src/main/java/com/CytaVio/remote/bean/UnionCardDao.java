/*
 * Bank-card record used in both directions: Gson fills it from a reply, and the card form fills it
 * through setters before it is sent. Every field keeps its @SerializedName, so parsing and
 * serialising use the same keys.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 银联卡信息: 既由服务器返回(UnionInfoDao.Card), 也由绑卡页填写后提交。
 */
public class UnionCardDao {

	@SerializedName("Card")
	String Card;
	// 1 = 储蓄卡, 其它 = 信用卡
	@SerializedName("Type")
	int Type;
	@SerializedName("Mobile")
	String Mobile;
	@SerializedName("Name")
	String Name;
	@SerializedName("IDCard")
	String IDCard;
	/**
	 * Kept as the raw string entered or returned; no format is checked here.
	 */
	@SerializedName("ExpDate")
	String ExpDate;

	public String getCard() {
		return Card;
	}

	public void setCard(String card) {
		Card = card;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}

	public String getExpDate() {
		return ExpDate;
	}

	public void setExpDate(String expDate) {
		ExpDate = expDate;
	}

	@Override
	public String toString() {
		return "UnionCardDao{Card=" + Card
				+ ", Type=" + Type
				+ ", Mobile=" + Mobile
				+ ", Name=" + Name
				+ ", IDCard=" + IDCard
				+ ", ExpDate=" + ExpDate + "}";
	}

}
