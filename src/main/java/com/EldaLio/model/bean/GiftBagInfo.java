package com.EldaLio.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 礼包列表中的一项(GiftBagAdapter2 显示名称、描述和截止时间)。
 */
public class GiftBagInfo {

	@SerializedName("Name")
	String Name;
	@SerializedName("Description")
	String Description;
	@SerializedName("EndTime")
	String EndTime;

	public String getName() {
		return Name;
	}

	public String getDescription() {
		return Description;
	}

	public String getEndTime() {
		return EndTime;
	}

	@Override
	public String toString() {
		return "GiftBagInfo{Name=" + Name + ", Description=" + Description + ", EndTime=" + EndTime + "}";
	}

}
