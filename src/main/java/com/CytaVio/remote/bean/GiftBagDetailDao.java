/*
 * Gson model for a gift pack's detail view. GiftBagSummary is declared as Object, so Gson builds a
 * generic map from the JSON object. That map's toString output is the text the UI splits into
 * rows.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 礼包详情。GiftBagSummary 是 JSON 对象, 界面按其 toString 的 {k=v, k2=v2} 形式拆成行。
 */
public class GiftBagDetailDao {

	@SerializedName("Name")
	String Name;
	// 剩余百分比, 0 = 已领取完
	@SerializedName("LeaveCount")
	int LeaveCount;
	@SerializedName("LeaveTime")
	String LeaveTime;
	@SerializedName("GiftBagSummary")
	Object GiftBagSummary;

	public String getName() {
		return Name;
	}

	public int getLeaveCount() {
		return LeaveCount;
	}

	public String getLeaveTime() {
		return LeaveTime;
	}

	public Object getGiftBagSummary() {
		return GiftBagSummary;
	}

	@Override
	public String toString() {
		return "GiftBagDetailDao{Name=" + Name
				+ ", LeaveCount=" + LeaveCount
				+ ", LeaveTime=" + LeaveTime
				+ ", GiftBagSummary=" + GiftBagSummary + "}";
	}

}
