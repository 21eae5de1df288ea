/*
 * One server entry of the server list: an id and a display name, both strings that Gson leaves
 * null when their keys are missing.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 区服。
 */
public class GameServerDao {

	@SerializedName("ServerId")
	String ServerId;
	@SerializedName("ServerName")
	String ServerName;

	public String getServerId() {
		return ServerId;
	}

	public String getServerName() {
		return ServerName;
	}

	@Override
	public String toString() {
		return "GameServerDao{ServerId=" + ServerId
				+ ", ServerName=" + ServerName + "}";
	}

}
