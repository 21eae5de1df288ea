/*
 * Immutable holder for one role's online report, with the role id and name, the server id and
 * name, and the user name, all set once and read back unchecked, so any of them may be null.
 */
package com.CytaVio.user;

/**
 * 角色在线上报信息
 */
public class OnLineUser {

    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String userName;

    /**
     * Five same-typed strings are stored in this order, so swapped arguments compile without
     * warning.
     */
    public OnLineUser(String roleId, String roleName, String serverId, String serverName, String userName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.userName = userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserName() {
        return userName;
    }
}
