/*
 * Gson model with a single string field, the QR-code image reference, which is null when the reply
 * lacks PublicPic.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 公众号二维码图片。
 */
public class PublicAccountDao {

	@SerializedName("PublicPic")
	String PublicPic;

	public String getPublicPic() {
		return PublicPic;
	}

	@Override
	public String toString() {
		return "PublicAccountDao{PublicPic=" + PublicPic + "}";
	}

}
