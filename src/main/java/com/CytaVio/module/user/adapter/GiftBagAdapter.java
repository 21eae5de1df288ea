/*
 * Turns a list of GiftBagDao entries into rows that show a name, description and end time, with a
 * check view on each row. Each row's layout and view ids are looked up by name through MResources.
 * Its TextViews are cached in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. A click on the check view sends that row's item to the listener set through
 * setOnCheckGiftBagListener.
 */
package com.CytaVio.module.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CytaVio.remote.bean.GiftBagDao;
import com.CytaVio.utils.MResources;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, so getCount, getItem and getView read whatever
	 * it holds at the time of each call.
	 */
	private List<GiftBagDao>		giftBagDaoList;
	private OnCheckGiftBagListener	onCheckGiftBagListener;

	public GiftBagAdapter(List<GiftBagDao> giftBagDaoList) {
		this.giftBagDaoList = giftBagDaoList;
	}

	@Override
	public int getCount() {
		return giftBagDaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftBagDaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a fresh row is inflated and searched for views; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					MResources.getLayoutId(parent.getContext(), "l_item_gift_bag"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTvName = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"l_item_gift_bag_name"));
			viewHolder.mTvDescription = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"l_item_gift_bag_description"));
			viewHolder.mTvEndTime = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"l_item_gift_bag_endTime"));
			viewHolder.mTvCheck = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"l_item_gift_bag_check"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GiftBagDao giftBagDao = giftBagDaoList.get(position);

		if (giftBagDao != null) {
			viewHolder.mTvName.setText(giftBagDao.getName());
			viewHolder.mTvDescription.setText(giftBagDao.getDescription());
			viewHolder.mTvEndTime.setText(giftBagDao.getEndTime());

			// A new listener is attached on each bind, so a recycled row's check view reports the
			// item now shown, not the one it held before.
			viewHolder.mTvCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after rows are drawn still
					// receives clicks; with none set, clicks do nothing.
					if (onCheckGiftBagListener != null) {
						onCheckGiftBagListener.onCheckGiftBagClick(giftBagDao);
					}
				}
			});
		}
		return convertView;
	}

	public void setOnCheckGiftBagListener(OnCheckGiftBagListener onCheckGiftBagListener) {
		this.onCheckGiftBagListener = onCheckGiftBagListener;
	}

	/**
	 * Receives the GiftBagDao whose check view was tapped.
	 */
	public interface OnCheckGiftBagListener {
		public void onCheckGiftBagClick(GiftBagDao giftBagDao);
	}

	class ViewHolder {
		TextView	mTvName;

		TextView	mTvDescription;

		TextView	mTvEndTime;

		TextView	mTvCheck;

	}
}
