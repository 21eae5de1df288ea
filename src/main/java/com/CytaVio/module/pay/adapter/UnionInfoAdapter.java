/*
 * Feeds saved bank cards into a list view, one row per card. Each row has a card-kind label, a
 * masked number and a swipe menu that holds a delete action. getView inflates and caches the row's
 * children in a ViewHolder tag only when no recycled view is given, then binds the card at that
 * position. Deleting and tapping the row both go through the single OnUnionInfoDeleteListener,
 * which receives only the position, so the card must be found in the list passed to the
 * constructor.
 */
package com.CytaVio.module.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CytaVio.remote.bean.UnionCardDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.PullToRefresh.SwipeMenuLayout;

import java.util.ArrayList;

public class UnionInfoAdapter extends BaseAdapter {
    private ArrayList<UnionCardDao> unionCardDaos;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnUnionInfoDeleteListener onUnionInfoDeleteListener;

    public UnionInfoAdapter(ArrayList<UnionCardDao> unionCardDaos) {
        this.unionCardDaos = unionCardDaos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still expect a non-null list when they
        // are called.
        return unionCardDaos == null ? 0 : unionCardDaos.size();
    }

    @Override
    public Object getItem(int position) {
        return unionCardDaos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The context is captured on first inflation and reused when resolving view ids;
            // recycled rows rely on that earlier capture.
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(MResources.resourceId(mContext, "l_item_unioninfo", "layout"), parent, false);
            holder.unionNameTV = (TextView) convertView.findViewById(MResources.getId(mContext, "unionNameTV"));
            holder.unionNumberTV = (TextView) convertView.findViewById(MResources.getId(mContext, "unionNumberTV"));
            holder.unionLayout = (LinearLayout) convertView.findViewById(MResources.getId(mContext, "union_item_layout"));
            holder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(MResources.getId(mContext, "union_swipe_menu_layout"));
            holder.deleteUnionInfo = (TextView) convertView.findViewById(MResources.getId(mContext, "deleteUnionInfo"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type 1 gets the first fixed label; every other type value, including 0 or unknown
        // values, gets the second.
        if (unionCardDaos.get(position).getType() == 1) {
            holder.unionNameTV.setText("储蓄卡");
        } else {
            holder.unionNameTV.setText("信用卡");
        }

        // Show only the last four digits of the card number
        String card = unionCardDaos.get(position).getCard();
        // Keeps the last four characters. For example, "6222020200001234" has length 16,
        // substring(12) gives "1234", and the row reads "****    ****    ****    1234". The card
        // string must be non-null and at least four characters long.
        card = card.substring(card.length() - 4);
        holder.unionNumberTV.setText("****    ****    ****    " + card);

        // Listeners are reset on each bind so that a recycled row reports its current position;
        // the delete path also closes the swipe menu whether or not a listener is set.
        holder.deleteUnionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUnionInfoDeleteListener != null) {
                    onUnionInfoDeleteListener.onUnionInfoDelete(position);
                }
                holder.swipeMenuLayout.smoothClose();
            }
        });

        // Row taps report onUnionInfoClick through the same listener and leave the swipe menu as
        // it is.
        holder.unionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUnionInfoDeleteListener != null) {
                    onUnionInfoDeleteListener.onUnionInfoClick(position);
                }
            }
        });

        return convertView;
    }

    public void setOnUnionInfoDeleteListener(OnUnionInfoDeleteListener onUnionInfoDeleteListener) {
        this.onUnionInfoDeleteListener = onUnionInfoDeleteListener;
    }

    public interface OnUnionInfoDeleteListener {
        void onUnionInfoDelete(int position);

        void onUnionInfoClick(int position);
    }

    class ViewHolder {
        TextView unionNameTV, unionNumberTV, deleteUnionInfo;
        LinearLayout unionLayout;
        SwipeMenuLayout swipeMenuLayout;
    }
}
