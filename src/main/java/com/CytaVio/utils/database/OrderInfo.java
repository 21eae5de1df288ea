/*
 * Holds one order record as four strings, userCode, orderId, dateStr and encryptToken, behind
 * getters and setters that do no checks or conversion; each field stays null until its setter
 * runs, and any setter may overwrite it at any time.
 */
package com.CytaVio.utils.database;

/**
 * 待查询支付结果的订单（保存在本地数据库）
 */
public class OrderInfo {

    private String userCode;
    private String orderId;
    private String dateStr;
    private String encryptToken;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getEncryptToken() {
        return encryptToken;
    }

    public void setEncryptToken(String encryptToken) {
        this.encryptToken = encryptToken;
    }
}
