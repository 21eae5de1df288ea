/*
 * Fills a list of account rows from AccountDao records. Each row shows user ID, account name,
 * mobile number, last game and last login time inside a swipe layout. The list given to the
 * constructor is held by reference, and getCount, getItem and getView all read it directly. Rows
 * reuse views through a ViewHolder kept in the view's tag. Each row's copy button puts that row's
 * user ID on the clipboard.
 */
package com.CytaVio.module.login.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.remote.bean.AccountDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.PullToRefresh.SwipeMenuLayout;

import java.util.List;

public class AccountAdapter extends BaseAdapter {


    /**
     * Must not be null, since getCount calls size on it directly.
     */
    private List<AccountDao> findAccountDaoList;


    public AccountAdapter(List<AccountDao> findAccountDaoList) {
        this.findAccountDaoList = findAccountDaoList;
    }

    @Override
    public int getCount() {
        return findAccountDaoList.size();
    }

    @Override
    public AccountDao getItem(int i) {
        return findAccountDaoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so the same record gets a different id if items before it
        // are added or removed.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup viewGroup) {
        final ViewHolder viewHolder ;
        // A row is inflated only when there is no recycled view. The child views are then resolved
        // by resource name once and cached in the holder.
        if (convertView ==null){
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(MResources.getLayoutId(viewGroup.getContext(),"l_item_forget_account"),viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tvUserId =convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_user_id")) ;
            viewHolder.tvAccountName =convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_name")) ;
            viewHolder.tvphone = convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_phone")) ;
            viewHolder.tvLastGame =convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_game")) ;
            viewHolder.tvLastTime =convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_last_time")) ;
            viewHolder.swipeMenuLayout =convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_swipe_menu_layout")) ;
            viewHolder.tvCopy = convertView.findViewById(MResources.getId(viewGroup.getContext(),"l_item_forget_account_copy")) ;
            convertView.setTag(viewHolder);
        }else {
            // A recycled view is expected to carry the holder set by the branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AccountDao accountDao = findAccountDaoList.get(i);
        viewHolder.tvUserId.setText(accountDao.getUserCode());
        viewHolder.tvphone.setText(accountDao.getMobile());
        viewHolder.tvLastGame.setText(accountDao.getLastGame());
        viewHolder.tvAccountName.setText(accountDao.getUserName());
        viewHolder.tvLastTime.setText(accountDao.getLastTime());
        // A new listener is attached on every bind, so a recycled row copies the ID for its
        // current position i, not the one it was first built for. The user code is read from the
        // list at click time.
        viewHolder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the user code as plain text under the clip label "text".
                ClipboardManager cm = (ClipboardManager) viewGroup.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", findAccountDaoList.get(i).getUserCode());
                cm.setPrimaryClip(myClip);
                Toast.makeText(viewGroup.getContext(),"用户ID复制成功",Toast.LENGTH_SHORT).show();
                // Closes the swipe menu of this row once the copy is done.
                viewHolder.swipeMenuLayout.smoothClose();
            }
        });
        return convertView;
    }

    /**
     * Filled once per inflated row and reused whenever that row view is recycled.
     */
    class ViewHolder{
        TextView tvUserId ; //用户ID
        TextView tvphone ;//手机号
        TextView tvAccountName; //账号
        TextView tvLastGame; //最后玩过的游戏
        TextView tvLastTime; //最后登录时间
        SwipeMenuLayout swipeMenuLayout ; //item加滑动控件
        TextView tvCopy ; //复制用户ID
    }
}
