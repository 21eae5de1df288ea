/*
 * Holds the init interface response as Gson decodes it: each @SerializedName key maps onto one
 * field, and Update, Notice, Patch and FuseInit decode as nested objects. A key missing from the
 * response leaves its String or object null and its int at 0, so a check on an absent flag reads
 * 0. Fields up to onLineTime have both getters and setters, while the keys from RealRestriction on
 * have getters only. FuseInit uses the same FuseInitDao type that FuseSDK.init receives.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

public class InitDao extends BaseDao {

    @SerializedName("QQ")
    String QQ;
    @SerializedName("Phone")
    String phone;
    @SerializedName("Agreement")
    String agreement;
    @SerializedName("Privacy")
    String privacy;
    @SerializedName("Login")
    String Login;
    /**
     * Nested objects decoded from the Update, Notice and Patch keys; an absent key leaves them
     * null, so check before use.
     */
    @SerializedName("Update")
    UpdateDao Update;
    @SerializedName("Notice")
    NoticeDao Notice;
    @SerializedName("Patch")
    Patch patch;
    @SerializedName("Channel")
    String Channel;
    /**
     * Decoded from the FuseInit key; a null value here would fail in FuseSDK.init, which calls
     * toString and the getters on its dao.
     */
    @SerializedName("FuseInit")
    FuseInitDao FuseInit;

    @SerializedName("SimulatorMsg")
    String simulatorMsg;
    @SerializedName("QQGroup")
    String qqGroup;
    /**
     * The JSON key is lower-camel onlineTime, unlike the capitalized keys around it, and
     * getOnLineTime and setOnLineTime wrap it.
     */
    @SerializedName("onlineTime")
    int onLineTime;
    /**
     * 以下为初始化接口的其余键。int 型缺省为 0。
     */
    // 实名限制级别
    @SerializedName("RealRestriction")
    int RealRestriction;
    // onlineTime 不大于 0 时使用的在线时长上报间隔(秒)
    @SerializedName("AndOnlineTime")
    int AndOnlineTime;
    // 0 = 开启礼包
    @SerializedName("IsOPenGift")
    int IsOPenGift;
    // 非空时初始化成功后把该链接交给游戏
    @SerializedName("H5LoginLink")
    String H5LoginLink;
    @SerializedName("FastGameSuggestion")
    String FastGameSuggestion;
    // 1 = 隐藏切换账号
    @SerializedName("HideChangeAccount")
    int HideChangeAccount;
    // 1 = 开启广点通上报
    @SerializedName("OpenGdt")
    int OpenGdt;
    // 1 = 开启头条上报
    @SerializedName("OpenJrtt")
    int OpenJrtt;
    // 1 = 融合模式下隐藏悬浮球
    @SerializedName("FusionHideFloatView")
    int FusionHideFloatView;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public FuseInitDao getFuseInit() {
        return FuseInit;
    }

    public void setFuseInit(FuseInitDao fuseInit) {
        FuseInit = fuseInit;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public NoticeDao getNotice() {
        return Notice;
    }

    public void setNotice(NoticeDao notice) {
        Notice = notice;
    }

    public int getOnLineTime() {
        return onLineTime;
    }

    public void setOnLineTime(int onLineTime) {
        this.onLineTime = onLineTime;
    }

    public Patch getPatch() {
        return patch;
    }

    public void setPatch(Patch patch) {
        this.patch = patch;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getSimulatorMsg() {
        return simulatorMsg;
    }

    public void setSimulatorMsg(String simulatorMsg) {
        this.simulatorMsg = simulatorMsg;
    }

    public UpdateDao getUpdate() {
        return Update;
    }

    public void setUpdate(UpdateDao update) {
        Update = update;
    }

    /**
     * Read-only accessors for the later keys; with no setters, these values are filled when the
     * response is decoded.
     */
    public int getRealRestriction() {
        return RealRestriction;
    }

    public int getAndOnlineTime() {
        return AndOnlineTime;
    }

    public int getIsOPenGift() {
        return IsOPenGift;
    }

    public String getH5LoginLink() {
        return H5LoginLink;
    }

    public String getFastGameSuggestion() {
        return FastGameSuggestion;
    }

    public int getHideChangeAccount() {
        return HideChangeAccount;
    }

    public int getOpenGdt() {
        return OpenGdt;
    }

    public int getOpenJrtt() {
        return OpenJrtt;
    }

    public int getFusionHideFloatView() {
        return FusionHideFloatView;
    }

    @Override
    public String toString() {
        // Only some fields are printed: patch, FuseInit, simulatorMsg and the keys from RealRestriction on are left out, and
        // onLineTime appears in quotes like a string.
        return "InitDao{" +
                "QQ='" + QQ + '\'' +
                ", phone='" + phone + '\'' +
                ", agreement='" + agreement + '\'' +
                ", privacy='" + privacy + '\'' +
                ", Login='" + Login + '\'' +
                ", onLineTime='" + onLineTime + '\'' +
                ", Update=" + Update +
                ", Notice=" + Notice +
                ", Channel='" + Channel + '\'' +
                ", qqGroup='" + qqGroup + '\'' +
                '}';
    }
}
