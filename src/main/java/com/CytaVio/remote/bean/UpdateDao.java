/*
 * Gson model for the init-time update offer. LSDK.checkUpdate skips to the notice unless Update is
 * non-empty and not "0" and both Content and Path are present.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 初始化返回中的更新信息(InitDao.Update)。
 */
public class UpdateDao {

	// "0" 不更新, "1" 可选更新, "2" 强制更新
	@SerializedName("Update")
	String Update;
	@SerializedName("Content")
	String Content;
	// apk 地址
	@SerializedName("Path")
	String Path;

	public String getUpdate() {
		return Update;
	}

	public String getContent() {
		return Content;
	}

	public String getPath() {
		return Path;
	}

	@Override
	public String toString() {
		return "UpdateDao{Update=" + Update
				+ ", Content=" + Content
				+ ", Path=" + Path + "}";
	}

}
