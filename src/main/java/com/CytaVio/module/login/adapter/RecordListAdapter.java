/*
 * Feeds a dropdown of saved LoginUser entries. getView inflates a row or reuses one through a
 * ViewHolder, shows the user's name, and wires the row and its delete icon to
 * OnRecordItemClickListener with that row's position. Layouts and view ids are looked up by name
 * through MResources at runtime.
 */
package com.CytaVio.module.login.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.MResources;

import java.util.List;

/**
 * 登录记录下拉框的列表项：每行显示一个已保存的账号（或手机号），右侧是删除按钮。
 * 列表按引用保存，回调里的位置就是调用方所给列表的下标（下拉框会先把列表倒序）。
 */
public class RecordListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; a caller that changes this list has to call
     * notifyDataSetChanged so the dropdown redraws.
     */
    private List<LoginUser> users;
    private OnRecordItemClickListener onRecordItemClickListener;

    public RecordListAdapter(List<LoginUser> users) {
        this.users = users;
    }

    public void setOnRecordItemClickListener(OnRecordItemClickListener onRecordItemClickListener) {
        this.onRecordItemClickListener = onRecordItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list widget asks for no rows and users.get is not
        // reached.
        return users == null ? 0 : users.size();
    }

    @Override
    public LoginUser getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // First use of a row: inflate it without attaching it to the parent, look up the two
            // views once and keep them in the tag, so reused rows skip findViewById.
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(MResources.getLayoutId(viewGroup.getContext(), "l_item_record"), viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(MResources.getId(viewGroup.getContext(), "l_item_record_name"));
            viewHolder.ivDelete = (ImageView) convertView.findViewById(MResources.getId(viewGroup.getContext(), "l_item_record_delete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: with three users, getView(2, ...) shows users.get(2).getName(), and tapping
        // that row or its delete icon passes 2 to the listener.
        viewHolder.tvName.setText(users.get(i).getName());
        // 监听器每次绑定时重设，复用的行也对应当前位置
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the rows were built still
                // gets the clicks; with none set, taps do nothing.
                if (onRecordItemClickListener != null) {
                    onRecordItemClickListener.onRecordClick(i);
                }
            }
        });
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRecordItemClickListener != null) {
                    onRecordItemClickListener.onRecordDelete(i);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvName; //账号或手机号
        ImageView ivDelete; //删除记录
    }

    public interface OnRecordItemClickListener {
        //选中一条记录
        void onRecordClick(int position);

        //删除一条记录
        void onRecordDelete(int position);
    }
}
