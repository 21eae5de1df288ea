/*
 * Gson model for the init-time patch offer; LSDK.checkPatch downloads Path only when Ver is
 * greater than the locally recorded patch version.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 初始化返回中的补丁信息(InitDao.Patch)。
 */
public class Patch {

	@SerializedName("Path")
	String Path;
	@SerializedName("Ver")
	int Ver;

	public String getPath() {
		return Path;
	}

	public int getVer() {
		return Ver;
	}

	@Override
	public String toString() {
		return "Patch{Path=" + Path
				+ ", Ver=" + Ver + "}";
	}

}
