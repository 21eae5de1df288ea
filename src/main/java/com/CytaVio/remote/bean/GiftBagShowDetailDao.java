/*
 * Immutable key/value pair for one displayed line of a gift pack's contents, built in code rather
 * than parsed, so it has no Gson annotations.
 */
package com.CytaVio.remote.bean;

/**
 * 礼包详情中的一行内容(名称 : 数值), 由 GiftBagDetailFragment 拆分礼包内容后生成。
 */
public class GiftBagShowDetailDao {

	String key;
	String value;

	public GiftBagShowDetailDao(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "GiftBagShowDetailDao{key=" + key + ", value=" + value + "}";
	}

}
