/*
 * Lists ReceiveGiftBagDao entries as rows showing a name, a description, a remaining-percentage
 * label and a seek bar set to the same progress value. The item's stock value decides whether a
 * row can be acted on. At 0, both the row and its operate view forward clicks with the item to the
 * listener set through setOnOperateGiftBagListener, and the operate view gets the l_bg_btn
 * background. Any other value clears both handlers and greys the operate view. Views come from a
 * layout named through MResources and are cached in a ViewHolder tag across recycling.
 */
package com.CytaVio.module.user.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CytaVio.remote.bean.ReceiveGiftBagDao;
import com.CytaVio.utils.MResources;

import java.util.List;

public class ReceiveGiftBagAdapter extends BaseAdapter {
	/**
	 * Kept by reference from the constructor; getCount, getItem and getView all index into it.
	 */
	private List<ReceiveGiftBagDao>	mReceiveGiftBagDaoList;
	private OnOperateGiftBagListener	onOperateGiftBagListener;

	public ReceiveGiftBagAdapter(List<ReceiveGiftBagDao> receiveGiftBagDaoList) {
		mReceiveGiftBagDaoList = receiveGiftBagDaoList;
	}

	@Override
	public int getCount() {
		return mReceiveGiftBagDaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mReceiveGiftBagDaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// New rows are inflated and their five views looked up once; later binds reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					MResources.getLayoutId(parent.getContext(), "l_item_gift_bag_k"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTvName = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_gift_bag_name"));
			viewHolder.mTvDescription = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_gift_bag_description"));
			viewHolder.mTvProgress = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_gift_bag_progress"));
			viewHolder.mTvOperate = (TextView) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_gift_bag_operate"));
			viewHolder.mSeekBar = (SeekBar) convertView.findViewById(MResources.getId(parent.getContext(),
					"k_item_gift_bag_seekBar"));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ReceiveGiftBagDao receiveGiftBagDao = mReceiveGiftBagDaoList.get(position);

		if (receiveGiftBagDao != null) {
			viewHolder.mTvName.setText(receiveGiftBagDao.getName());
			viewHolder.mTvDescription.setText(receiveGiftBagDao.getDescription());
			// The label and the bar share one integer, so a progress of 40 gives the label "剩余40%"
			// and sets the bar to 40.
			viewHolder.mTvProgress.setText("剩余" + receiveGiftBagDao.getProgress() + "%");
			viewHolder.mSeekBar.setProgress(receiveGiftBagDao.getProgress());

			// The seek bar only displays progress; swallow touches so the user cannot drag it
			viewHolder.mSeekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// Only a stock value of 0 attaches click handlers and the normal button. Any other value
			// clears the handlers of a recycled row and greys the operate button.
			int stock = receiveGiftBagDao.getStock();
			if (stock == 0) {
				viewHolder.mTvOperate.setBackgroundResource(MResources.getDrawableId(parent.getContext(), "l_bg_btn"));
				// The row and its operate view get handlers that make the same call, so a tap on
				// either one reports this item.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onOperateGiftBagListener != null) {
							onOperateGiftBagListener.onOperateGiftBagClick(receiveGiftBagDao);
						}
					}
				});

				viewHolder.mTvOperate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so a null listener makes the tap do
						// nothing.
						if (onOperateGiftBagListener != null) {
							onOperateGiftBagListener.onOperateGiftBagClick(receiveGiftBagDao);
						}
					}
				});
			} else {
				convertView.setOnClickListener(null);
				viewHolder.mTvOperate.setOnClickListener(null);
				// The colour resource is turned into a colour value and set as the background,
				// replacing any l_bg_btn drawable left on a recycled row. That drawable is set
				// again whenever the row later shows a stock of 0.
				viewHolder.mTvOperate.setBackgroundColor(parent.getContext().getResources()
						.getColor(MResources.getColorId(parent.getContext(), "okgame_high_light_grey")));
			}

		}
		return convertView;
	}

	public void setOnOperateGiftBagListener(OnOperateGiftBagListener onOperateGiftBagListener) {
		this.onOperateGiftBagListener = onOperateGiftBagListener;
	}

	/**
	 * Called with the ReceiveGiftBagDao of a row whose stock is 0, when that row or its operate
	 * view is tapped.
	 */
	public interface OnOperateGiftBagListener {
		public void onOperateGiftBagClick(ReceiveGiftBagDao receiveGiftBagDao);
	}

	/**
	 * Caches the row's views, including the seek bar, so a bind only has to set text, progress and
	 * handlers.
	 */
	class ViewHolder {
		TextView	mTvName;
		TextView	mTvDescription;
		TextView	mTvProgress;
		TextView	mTvOperate;
		SeekBar	mSeekBar;
	}
}
