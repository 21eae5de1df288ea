/*
 * Gson reply to claiming a gift pack. The redeem code in Card travels with the inherited Code that
 * classifies the outcome, and toString prints all three.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 领取礼包的返回。Code: 0 领取成功, 1 已领取过, 2 暂时不足, 3 已领完, 4 其它。
 */
public class PickGiftBagDao extends BaseDao {

	// 礼包码
	@SerializedName("Card")
	String Card;

	public String getCard() {
		return Card;
	}

	@Override
	public String toString() {
		return "PickGiftBagDao{Card=" + Card
				+ ", Code=" + getCode()
				+ ", Msg=" + getMsg() + "}";
	}

}
