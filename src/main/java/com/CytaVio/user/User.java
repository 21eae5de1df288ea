/*
 * Immutable name, password and uid; the no-argument constructor leaves all three null, and
 * UserManager returns that as the not-logged-in user.
 */
package com.CytaVio.user;

/**
 * 当前登录用户
 */
public class User {

    private String userName;
    private String pwd;
    private String uid;

    public User() {
    }

    public User(String userName, String pwd, String uid) {
        this.userName = userName;
        this.pwd = pwd;
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUid() {
        return uid;
    }
}
