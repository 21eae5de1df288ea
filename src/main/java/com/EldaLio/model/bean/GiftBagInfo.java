package com.EldaLio.model.bean;

import com.CytaVio.remote.bean.GiftBagDao;

/**
 * 礼包列表中的一项(EldaLio 的 giftBag.adapter.GiftBagAdapter 显示名称、描述和截止时间)，与 GiftBagDao 同一数据。
 */
public class GiftBagInfo extends GiftBagDao {
}
