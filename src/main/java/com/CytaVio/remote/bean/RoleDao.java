/*
 * One role entry from the role list, holding the role id and role name as strings; both are null
 * when their keys are absent.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 角色。
 */
public class RoleDao {

	@SerializedName("RoleId")
	String RoleId;
	@SerializedName("RoleName")
	String RoleName;

	public String getRoleId() {
		return RoleId;
	}

	public String getRoleName() {
		return RoleName;
	}

	@Override
	public String toString() {
		return "RoleDao{RoleId=" + RoleId
				+ ", RoleName=" + RoleName + "}";
	}

}
