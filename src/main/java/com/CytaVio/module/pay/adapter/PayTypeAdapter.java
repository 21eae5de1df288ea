/*
 * Feeds the available payment types into a list view, one row per type. Each row has an icon, a
 * title taken from the type's value, a fixed hint line, and a selected or unselected marker.
 * getView inflates a row and caches its children in a ViewHolder tag only when no recycled view is
 * given, then picks the icon and hint from the type's numeric id. Rows only reflect isSelect, so
 * the selection has to be changed in the list the adapter holds before the rows are redrawn.
 */
package com.CytaVio.module.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CytaVio.remote.bean.PayTypeDao;
import com.CytaVio.utils.MResources;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {
    private ArrayList<PayTypeDao> payTypes;
    private Context mContext;
    private LayoutInflater mInflater;

    public PayTypeAdapter(ArrayList<PayTypeDao> payTypes) {
        this.payTypes = payTypes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still expect a non-null list when they
        // are called.
        return payTypes == null ? 0 : payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay with a type if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The context is captured when a row is first inflated, and the switch below uses it
            // to resolve and load every drawable, including on recycled rows.
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(MResources.resourceId(mContext, "l_item_paytype", "layout"), parent, false);
            holder.image = (ImageView) convertView.findViewById(MResources.getId(mContext, "image"));
            holder.title = (TextView) convertView.findViewById(MResources.getId(mContext, "title"));
            holder.context = (TextView) convertView.findViewById(MResources.getId(mContext, "context"));
            holder.select = (ImageView) convertView.findViewById(MResources.getId(mContext, "select"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The id alone chooses the icon and hint, while the title always comes from getValue. For
        // example, id 2 with isSelect true shows the second icon, its hint, the type's value and
        // the l_select_on marker.
        int ID = payTypes.get(position).getId();
        switch (ID) {
            case 1:
                // Drawables are looked up by name at run time through MResources, then loaded from
                // the captured context's resources.
                holder.image.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_pay_type_alipay")));
                holder.title.setText(payTypes.get(position).getValue());
                holder.context.setText("推荐有支付宝账户的用户使用");
                // The marker is set in both branches so that a recycled row never keeps the
                // previous row's selection image.
                if (payTypes.get(position).isSelect()) {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_on")));
                } else {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_off")));
                }
                break;
            case 2:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_pay_type_wx")));
                holder.title.setText(payTypes.get(position).getValue());
                holder.context.setText("推荐安装微信5.0及以上版本的用户使用");
                if (payTypes.get(position).isSelect()) {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_on")));
                } else {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_off")));
                }
                break;
            case 3:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_pay_type_unionpay")));
                holder.title.setText(payTypes.get(position).getValue());
                holder.context.setText("推荐使用银行卡的用户使用");
                if (payTypes.get(position).isSelect()) {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_on")));
                } else {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_off")));
                }
                break;
            // Id 4 uses the same icon as id 3 and differs only in its hint text.
            case 4:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_pay_type_unionpay")));
                holder.title.setText(payTypes.get(position).getValue());
                holder.context.setText("推荐用户使用");
                if (payTypes.get(position).isSelect()) {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_on")));
                } else {
                    holder.select.setImageDrawable(mContext.getResources().getDrawable(MResources.getDrawableId(mContext, "l_select_off")));
                }
                break;
            // An id outside 1 to 4 sets nothing, so a recycled row keeps whatever the previous row
            // bound into it.
            default:
                break;
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image, select;
        TextView title, context;
    }
}
