/*
 * Backs a list of gift-bag rows. Each row shows a GiftBagDao's name, description and end time, and
 * a tap on the row's operate view goes to the one listener set through
 * setOnOperateGiftBagListener. Layout and view ids are looked up by name at run time through
 * MResources. Inflated rows are recycled through a ViewHolder kept in each view's tag. The list is
 * held by reference and read on every call, so the adapter always shows what the list holds now.
 */
package com.CytaVio.module.user.fragment.giftBag.adapter;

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
     * Must be non-null, because getCount calls size on it directly.
     */
    private List<GiftBagDao> giftBagDaoList;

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
        // The position is used as the id, so an id only keeps pointing to the same item while the
        // list order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse. The row is inflated with
        // attachToRoot false so the parent can attach it itself. The four lookups run once and are
        // stored in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(
                   MResources.getLayoutId(viewGroup.getContext(),"l_item_gift_bag"), viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvName = (TextView) convertView
                    .findViewById(MResources.getId(viewGroup.getContext(),"l_item_gift_bag_name"));
            viewHolder.mTvDescription = (TextView) convertView
                    .findViewById(MResources.getId(viewGroup.getContext(),"l_item_gift_bag_description"));
            viewHolder.mTvEndTime = (TextView) convertView
                    .findViewById(MResources.getId(viewGroup.getContext(),"l_item_gift_bag_endTime"));
            viewHolder.mTvOperate = (TextView) convertView
                    .findViewById(MResources.getId(viewGroup.getContext(),"l_item_gift_bag_operate"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new click listener is set on every bind, so a recycled operate view reports the item
        // now at this position. The listener field is read at click time, so a listener set after
        // binding still gets the click.
        final GiftBagDao giftBagDao = giftBagDaoList.get(position);
        if (giftBagDao != null) {
            viewHolder.mTvName.setText(giftBagDao.getName());
            viewHolder.mTvDescription.setText(giftBagDao.getDescription());
            viewHolder.mTvEndTime.setText(giftBagDao.getEndTime());
            viewHolder.mTvOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperateGiftBagListener != null) {
                        onOperateGiftBagListener.onOperateGiftBagClick(giftBagDao);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the four TextViews of one inflated row.
     */
    class ViewHolder {
        TextView mTvName, mTvDescription, mTvEndTime, mTvOperate;
    }

    /**
     * 点击领取或查看的点击监听
     */
    public interface OnOperateGiftBagListener {
        void onOperateGiftBagClick(GiftBagDao giftBagDao);
    }

    /**
     * Holds a single listener and is null until set; clicks made while it is null are dropped.
     */
    private OnOperateGiftBagListener onOperateGiftBagListener;

    public void setOnOperateGiftBagListener(OnOperateGiftBagListener onOperateGiftBagListener) {
        this.onOperateGiftBagListener = onOperateGiftBagListener;
    }
}
