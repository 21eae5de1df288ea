/*
 * One payment option in an order reply, combining server fields with the list's own selection
 * flag. A missing Close key leaves 0, the hidden state.
 */
package com.CytaVio.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 订单可用的支付方式(PayOrderDao.PayType 中的一项)。
 */
public class PayTypeDao {

	// 1 支付宝, 2 微信, 3 银联, 4 备用
	@SerializedName("Id")
	int Id;
	// 显示的名称
	@SerializedName("Value")
	String Value;
	// 0 = 关闭, 不显示
	@SerializedName("Close")
	int Close;
	// 列表中是否选中, 只是界面状态, 不参与解析
	transient boolean select;

	public int getId() {
		return Id;
	}

	public String getValue() {
		return Value;
	}

	public int getClose() {
		return Close;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * Set by the list UI; toString includes select so logs show the current choice.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public String toString() {
		return "PayTypeDao{Id=" + Id + ", Value=" + Value + ", Close=" + Close + ", select=" + select + "}";
	}

}
