/*
 * Lists MyGiftBagDao entries as rows showing a name, a gift bag code and a pick time, with an
 * operate view on each. Rows are inflated from a layout named through MResources. Their views are
 * cached in a ViewHolder tag and refilled on each bind. A click on the operate view passes the
 * row's item to the listener set through setOnCopyGiftBagCodeListener. That listener is read when
 * the click happens, not when the row is bound.
 */
package com.CytaVio.module.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CytaVio.remote.bean.MyGiftBagDao;
import com.CytaVio.utils.MResources;

import java.util.List;

public class MyGiftBagAdapter extends BaseAdapter {
	/**
	 * The list passed to the constructor, kept by reference; every count, item and row is read
	 * from it.
	 */
	private List<MyGiftBagDao>				mMyGiftBagDaoList;
	private OnCopyGiftBagCodeListener	mOnCopyGiftBagCodeListener;

	public MyGiftBagAdapter(List<MyGiftBagDao> myGiftBagDaosList) {
		mMyGiftBagDaoList = myGiftBagDaosList;
	}

	@Override
	public int getCount() {
		return mMyGiftBagDaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyGiftBagDaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable if entries are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					MResources.getLayoutId(parent.getContext(), "l_item_my_gift_bag_k"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTvName = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_my_gift_bag_name"));
			// The code text goes into the view whose resource name is k_item_my_gift_bag_progress.
			viewHolder.mTvGiftBagCode = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_my_gift_bag_progress"));
			viewHolder.mTvOperate = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_my_gift_bag_operate"));
			viewHolder.mTvPickTime = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_my_gift_bag_pick_time"));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MyGiftBagDao myGiftBagDao = mMyGiftBagDaoList.get(position);

		if (myGiftBagDao != null) {
			viewHolder.mTvName.setText(myGiftBagDao.getName());
			viewHolder.mTvGiftBagCode.setText(myGiftBagDao.getGiftBagCode());

			// Replaced on every bind, so a recycled row's operate view always carries its current
			// item.
			viewHolder.mTvOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, taps on the operate view are ignored.
					if (mOnCopyGiftBagCodeListener != null) {
						mOnCopyGiftBagCodeListener.onOperateGiftBagClick(myGiftBagDao);
					}
				}
			});

			viewHolder.mTvPickTime.setText(myGiftBagDao.getPickTime());
		}
		return convertView;
	}

	public void setOnCopyGiftBagCodeListener(OnCopyGiftBagCodeListener onCopyGiftBagCodeListener) {
		mOnCopyGiftBagCodeListener = onCopyGiftBagCodeListener;
	}

	/**
	 * Called with the MyGiftBagDao of the row whose operate view was tapped.
	 */
	public interface OnCopyGiftBagCodeListener {
		public void onOperateGiftBagClick(MyGiftBagDao myGiftBagDao);
	}

	/**
	 * Holds the four row views so a recycled row needs no findViewById calls.
	 */
	class ViewHolder {
		TextView	mTvName;
		TextView	mTvGiftBagCode;
		TextView	mTvOperate;
		TextView	mTvPickTime;
	}
}
