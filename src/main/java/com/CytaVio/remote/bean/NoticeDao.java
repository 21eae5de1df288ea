/*
 * Gson model for the init-time notice; LSDK.checkNotice shows it only when Notice is exactly "1"
 * and Path is non-empty.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 初始化返回中的公告(InitDao.Notice)。
 */
public class NoticeDao {

	// "1" = 显示公告
	@SerializedName("Notice")
	String Notice;
	// 公告页地址
	@SerializedName("Path")
	String Path;

	public String getNotice() {
		return Notice;
	}

	public String getPath() {
		return Path;
	}

	@Override
	public String toString() {
		return "NoticeDao{Notice=" + Notice
				+ ", Path=" + Path + "}";
	}

}
