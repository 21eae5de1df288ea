/*
 * Backs a list of gift bag rows with a caller-owned List of GiftBagInfo. It inflates
 * l_item_gift_bag rows and fills in the name, description and end time. Each time a row is shown,
 * a new click listener is bound on its operate view. setOperateListener stores the callback the
 * adapter holds.
 */
package com.EldaLio.module.user.fragment.giftBag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.EldaLio.model.bean.GiftBagInfo;
import com.CytaVio.utils.MResources;

import java.util.List;

/**
 * List adapter for gift bag rows. Tapping a row's operate view hands that row's item to the
 * OperateListener.
 */
public class GiftBagAdapter extends BaseAdapter {

    private List<GiftBagInfo> items;
    OperateListener listener;

    /**
     * The list is kept as given, not copied, so later changes to it show on the next refresh. A
     * null list makes getCount throw.
     */
    public GiftBagAdapter(List<GiftBagInfo> items) {
        this.items = items;
    }

    /**
     * Only one listener is kept; a new call replaces the old one.
     */
    public void setOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list make List.get throw IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Views are looked up once per inflated row and cached in the tag, and recycled rows reuse
        // that holder.
        if (convertView == null) {
            // attachToRoot is false because an AdapterView adds row views itself; the parent is
            // passed only so the row's layout params are resolved.
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResources.getLayoutId(parent.getContext(), "l_item_gift_bag"), parent, false);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(MResources.getId(parent.getContext(), "l_item_gift_bag_name"));
            holder.descriptionView = (TextView) convertView.findViewById(MResources.getId(parent.getContext(), "l_item_gift_bag_description"));
            holder.endTimeView = (TextView) convertView.findViewById(MResources.getId(parent.getContext(), "l_item_gift_bag_endTime"));
            holder.operateView = (TextView) convertView.findViewById(MResources.getId(parent.getContext(), "l_item_gift_bag_operate"));

            convertView.setTag(holder);

        } else {
            // The cast relies on every recycled view having come from this method with its holder
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }

        GiftBagInfo item = items.get(position);

        if (item != null) {
            holder.nameView.setText(item.getName());
            holder.descriptionView.setText(item.getDescription());
            holder.endTimeView.setText(item.getEndTime());
            // A fresh listener on every bind ties the click to this position's item, not to
            // whatever the recycled view showed before.
            holder.operateView.setOnClickListener(new GiftClickListener(GiftBagAdapter.this,item));
        }

        return convertView;
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView endTimeView;
        TextView operateView;
    }

    public interface OperateListener {
        void onOperate(GiftBagInfo giftBag);
    }
}
