/*
 * Gson wrapper with a server's roles under "Data" plus the inherited Code and Msg; the getter
 * returns the parsed list or null.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 区服下的角色列表(列表在 "Data")。
 */
public class RoleListDao extends BaseDao {

	@SerializedName("Data")
	List<RoleDao> Data;

	public List<RoleDao> getRoleDaoList() {
		return Data;
	}

	@Override
	public String toString() {
		return "RoleListDao{Data=" + Data
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
