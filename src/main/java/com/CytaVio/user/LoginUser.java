/*
 * Serializable record of one saved login for the account-switch list, pairing a name, a credential
 * string and how the login was made; only the type can change after it is built.
 */
package com.CytaVio.user;

import java.io.Serializable;

/**
 * 登录记录（切换账号列表）：账号、密码(手机验证码登录时为验证码或空)、登录方式
 */
public class LoginUser implements Serializable {

    /**
     * Kept fixed so that serialized records stay readable while the class shape stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 登录方式
     */
    public static enum LoginType {
        ACCOUNT_PWD,    //账号密码登录
        PHONE_CODE,     //手机验证码登录
        FAST_LOGIN      //快速游戏
    }

    private String name;
    private String psw;
    private LoginType type;

    /**
     * Leaves type null, so getType returns null for records built this way.
     */
    public LoginUser(String name, String psw) {
        this.name = name;
        this.psw = psw;
    }

    public LoginUser(String name, String psw, LoginType type) {
        this.name = name;
        this.psw = psw;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPsw() {
        return psw;
    }

    /**
     * 旧版本保存的记录可能为 null
     */
    public LoginType getType() {
        return type;
    }

    public void setType(LoginType type) {
        this.type = type;
    }
}
