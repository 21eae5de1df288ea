/*
 * Feeds a list of payment records into a list view, one row per record. Each row shows the amount,
 * order id, time and a success or failure icon, with a swipe menu that holds a copy action.
 * getView inflates a row only when no recycled view is offered, caches its child views in a
 * ViewHolder stored as the view's tag, and reuses that holder on later calls. Taps on copy are
 * passed by position to the listener set through setOnCopyOrderIdListener, which is read on each
 * click and so can be set or replaced at any time.
 */
package com.CytaVio.module.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CytaVio.remote.bean.PayRecordDataDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.PullToRefresh.SwipeMenuLayout;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {
    private ArrayList<PayRecordDataDao> daoArrayList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnCopyOrderIdListener onCopyOrderIdListener;

    public PayRecordAdapter(ArrayList<PayRecordDataDao> daoArrayList) {
        this.daoArrayList = daoArrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn instead of failing; getItem and
        // getView still expect a non-null list when they are called.
        return daoArrayList == null ? 0 : daoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return daoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when records are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // The context and inflater are captured the first time a row is inflated; recycled
            // rows bind with the context saved by that earlier call.
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(MResources.resourceId(mContext, "l_item_payrecord", "layout"), parent, false);
            mHolder.amount = (TextView) convertView.findViewById(MResources.getId(mContext, "amount"));
            mHolder.status = (ImageView) convertView.findViewById(MResources.getId(mContext, "status"));
            mHolder.orderId = (TextView) convertView.findViewById(MResources.getId(mContext, "orderId"));
            mHolder.time = (TextView) convertView.findViewById(MResources.getId(mContext, "time"));
            mHolder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(MResources.getId(mContext, "swipe_menu_layout"));
            mHolder.copy = (TextView) convertView.findViewById(MResources.getId(mContext, "copyOrderId"));
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.amount.setText(daoArrayList.get(position).getAmount());
        String status = "";
        // Status 0 picks the success drawable and 1 the failure drawable; for any other value the
        // name stays empty.
        if (daoArrayList.get(position).getStatus() == 0) {
            status = "l_pay_success";
        } else if (daoArrayList.get(position).getStatus() == 1) {
            status = "l_pay_fail";
        }
        mHolder.status.setImageResource(MResources.getDrawableId(mContext, status));
        mHolder.orderId.setText(daoArrayList.get(position).getOrderId());
        mHolder.time.setText(daoArrayList.get(position).getTime());

        // A new listener is set on every bind so that a recycled row reports its current position,
        // not the one it was created for; after forwarding, the swipe menu is closed whether or
        // not a listener is set.
        mHolder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCopyOrderIdListener != null) {
                    onCopyOrderIdListener.onCopy(position);
                }
                mHolder.swipeMenuLayout.smoothClose();
            }
        });

        return convertView;
    }

    public void setOnCopyOrderIdListener(OnCopyOrderIdListener onCopyOrderIdListener) {
        this.onCopyOrderIdListener = onCopyOrderIdListener;
    }

    public interface OnCopyOrderIdListener {
        void onCopy(int position);
    }

    class ViewHolder {
        TextView amount, orderId, time, copy;
        ImageView status;
        SwipeMenuLayout swipeMenuLayout;
    }
}
