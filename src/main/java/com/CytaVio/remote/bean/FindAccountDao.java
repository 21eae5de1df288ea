/*
 * Gson model of the find-account reply; it does not extend BaseDao, so only the Data list is
 * parsed and returned as-is.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 找回账号: 手机号下的账号列表(Gson 解析, 列表在 "Data")。
 */
public class FindAccountDao {

	@SerializedName("Data")
	List<AccountDao> Data;

	public List<AccountDao> getAccountDaoList() {
		return Data;
	}

	@Override
	public String toString() {
		return "FindAccountDao{Data=" + Data + "}";
	}

}
