/*
 * Shows GiftBagShowDetailDao entries as key and value rows, with the key followed by " : " and
 * then the value. Row layouts and view ids are resolved by name through MResources. The two
 * TextViews are cached in a ViewHolder kept as the row's tag and refilled whenever a row is
 * recycled.
 */
package com.CytaVio.module.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CytaVio.remote.bean.GiftBagShowDetailDao;
import com.CytaVio.utils.MResources;

import java.util.List;

public class GiftBagShowDetailAdapter extends BaseAdapter {
	private List<GiftBagShowDetailDao>	mGiftBagShowDetailDaoList;

	public GiftBagShowDetailAdapter(List<GiftBagShowDetailDao> giftBagShowDetailDaos) {
		mGiftBagShowDetailDaoList = giftBagShowDetailDaos;
	}

	@Override
	public int getCount() {
		return mGiftBagShowDetailDaoList.size();
	}

	@Override
	public GiftBagShowDetailDao getItem(int position) {
		return mGiftBagShowDetailDaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A row is inflated only when none is offered for reuse; otherwise the cached holder is
		// taken from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					MResources.getLayoutId(parent.getContext(), "l_item_gift_bag_show_detail_k"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTvKey = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_gift_bag_show_detail_key"));
			viewHolder.mTvValue = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_gift_bag_show_detail_value"));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GiftBagShowDetailDao giftBagShowDetailDao = mGiftBagShowDetailDaoList.get(position);

		if (giftBagShowDetailDao != null) {
			// The separator is appended to the key, so a key "Level" with value "5" shows as
			// "Level : " beside "5".
			viewHolder.mTvKey.setText(giftBagShowDetailDao.getKey() + " : ");
			viewHolder.mTvValue.setText(giftBagShowDetailDao.getValue());
		}
		return convertView;
	}

	class ViewHolder {
		TextView	mTvKey;
		TextView	mTvValue;
	}
}
