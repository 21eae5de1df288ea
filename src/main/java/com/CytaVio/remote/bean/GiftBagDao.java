/*
 * Plain Gson item for a gift-pack list: name, description and end time, all kept as the raw
 * strings the server sent.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 礼包列表中的一项。
 */
public class GiftBagDao {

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

	/**
	 * Returned unparsed; any date handling is left to the caller.
	 */
	public String getEndTime() {
		return EndTime;
	}

	@Override
	public String toString() {
		return "GiftBagDao{Name=" + Name
				+ ", Description=" + Description
				+ ", EndTime=" + EndTime + "}";
	}

}
