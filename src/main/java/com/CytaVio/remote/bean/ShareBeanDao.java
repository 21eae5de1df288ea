/*
 * Gson model for share content, with three strings: an id, the message text and a picture
 * reference. Each is left null when the reply omits it.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 分享内容。
 */
public class ShareBeanDao {

	@SerializedName("ShareId")
	String ShareId;
	@SerializedName("ShareMsg")
	String ShareMsg;
	@SerializedName("SharePic")
	String SharePic;

	public String getShareId() {
		return ShareId;
	}

	public String getShareMsg() {
		return ShareMsg;
	}

	public String getSharePic() {
		return SharePic;
	}

	@Override
	public String toString() {
		return "ShareBeanDao{ShareId=" + ShareId
				+ ", ShareMsg=" + ShareMsg
				+ ", SharePic=" + SharePic + "}";
	}

}
