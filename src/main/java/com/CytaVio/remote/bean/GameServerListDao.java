/*
 * Gson wrapper with the server list under "Data" plus the inherited Code and Msg; the getter
 * returns the parsed list itself, or null.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 区服列表(列表在 "Data")。
 */
public class GameServerListDao extends BaseDao {

	@SerializedName("Data")
	List<GameServerDao> Data;

	public List<GameServerDao> getGameServerDaoList() {
		return Data;
	}

	@Override
	public String toString() {
		return "GameServerListDao{Data=" + Data
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
