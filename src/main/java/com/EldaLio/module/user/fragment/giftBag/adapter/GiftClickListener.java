/*
 * Click handler for one gift bag row: it looks up the adapter's listener at click time and passes
 * it this row's GiftBagInfo, doing nothing when no listener is set.
 */
package com.EldaLio.module.user.fragment.giftBag.adapter;

import android.view.View;

import com.EldaLio.model.bean.GiftBagInfo;

class GiftClickListener implements View.OnClickListener {
    final GiftBagAdapter adapter;
    final GiftBagInfo item;

    GiftClickListener(GiftBagAdapter adapter, GiftBagInfo giftBag) {
        this.adapter = adapter;
        this.item = giftBag;
    }

    @Override
    public void onClick(View v) {

        if (adapter.listener != null) {
            adapter.listener.onOperate(item);
        }
    }
}
