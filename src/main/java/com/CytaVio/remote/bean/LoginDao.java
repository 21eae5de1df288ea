/*
 * Gson model shared by every login-style reply and consumed by LSDK.onLoginSuccess, which copies
 * its flags into AppConfig and builds the game's LoginMessageInfo. Several int fields are flags
 * where 0 means the positive state, so a missing key, left at 0, reads as bound, real-named or
 * one-key. Only Password and IsFastLogin have setters, for values written locally after parsing.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录、注册、一键登录等接口返回的账号信息(Gson 解析)。
 * Password、IsFastLogin 由客户端在解析后写入，不来自服务器。
 */
public class LoginDao extends BaseDao {

	@SerializedName("UserName")
	String UserName;
	// UserName 为空时显示的账号名
	@SerializedName("AccountName")
	String AccountName;
	/**
	 * After a verification-code login this holds the code; LSDK compares it with the newest
	 * switch-account record to recognise that case.
	 */
	@SerializedName("Password")
	String Password;
	// 0 = 已绑定手机
	@SerializedName("Mobile")
	int Mobile;
	@SerializedName("MobileNum")
	String MobileNum;
	@SerializedName("LoginStatus")
	int LoginStatus;
	@SerializedName("IsFastLogin")
	String IsFastLogin;
	// uid
	@SerializedName("UserCode")
	String UserCode;
	// 0 = 老用户; 1..6 = 本次注册方式(手机/账号/一键/验证码/快速游戏/融合)
	@SerializedName("Register")
	int Register;
	// 会话密钥, 存为 AppConfig.EncryptToken
	@SerializedName("Token")
	String Token;
	// 0 = 一键(游客)账号
	@SerializedName("OneKey")
	int OneKey;
	// 0 = 已实名
	@SerializedName("IDCard")
	int IDCard;
	@SerializedName("Adult")
	int Adult;
	// 1 = 游客
	@SerializedName("Visitor")
	int Visitor;
	// 1 = 登录时必须实名
	@SerializedName("RealNameRegister")
	int RealNameRegister;
	@SerializedName("NoticeContentOfValidate")
	String NoticeContentOfValidate;

	public String getUserName() {
		return UserName;
	}

	public String getAccountName() {
		return AccountName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public int getMobile() {
		return Mobile;
	}

	public String getMobileNum() {
		return MobileNum;
	}

	public int getLoginStatus() {
		return LoginStatus;
	}

	public void setIsFastLogin(String isFastLogin) {
		IsFastLogin = isFastLogin;
	}

	/**
	 * LSDK saves this as the uid in UserManager and in AppConfig.userCode.
	 */
	public String getUserCode() {
		return UserCode;
	}

	public int getRegister() {
		return Register;
	}

	/**
	 * Also handed to the game inside LoginMessageInfo at login.
	 */
	public String getToken() {
		return Token;
	}

	public int getOneKey() {
		return OneKey;
	}

	public int getIDCard() {
		return IDCard;
	}

	public int getAdult() {
		return Adult;
	}

	public int getVisitor() {
		return Visitor;
	}

	public int getRealNameRegister() {
		return RealNameRegister;
	}

	/**
	 * Copied into AppConfig.noticeContentOfValidate when the login is accepted.
	 */
	public String getNoticeContentOfValidate() {
		return NoticeContentOfValidate;
	}

	// 会写进日志, 密码和会话密钥不打印
	@Override
	public String toString() {
		// A null value is still printed as null, so logs show whether a password or token was
		// present without revealing it.
		return "LoginDao{UserName=" + UserName
				+ ", AccountName=" + AccountName
				+ ", Password=" + (Password == null ? null : "***")
				+ ", Mobile=" + Mobile
				+ ", MobileNum=" + MobileNum
				+ ", LoginStatus=" + LoginStatus
				+ ", IsFastLogin=" + IsFastLogin
				+ ", UserCode=" + UserCode
				+ ", Register=" + Register
				+ ", Token=" + (Token == null ? null : "***")
				+ ", OneKey=" + OneKey
				+ ", IDCard=" + IDCard
				+ ", Adult=" + Adult
				+ ", Visitor=" + Visitor
				+ ", RealNameRegister=" + RealNameRegister
				+ ", NoticeContentOfValidate=" + NoticeContentOfValidate
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
