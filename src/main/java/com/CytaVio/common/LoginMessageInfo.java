/*
 * A value set once through the constructor and only read afterwards, because it has no setters.
 */
package com.CytaVio.common;

/**
 * 登录成功后回调给游戏的用户信息。
 */
public class LoginMessageInfo {

    private String userName;
    private String userCode;
    private String loginToken;

    /**
     * The arguments are stored as given, nulls included.
     */
    public LoginMessageInfo(String userName, String userCode, String loginToken) {
        this.userName = userName;
        this.userCode = userCode;
        this.loginToken = loginToken;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 用户uid
     */
    public String getUserCode() {
        return userCode;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
