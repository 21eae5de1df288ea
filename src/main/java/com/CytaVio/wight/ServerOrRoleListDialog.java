/*
 * Shows a list dialog of either game servers or roles and reports the tapped item. The
 * four-argument constructor stores the two lists after the themed constructor has set the
 * listener. onCreate then inflates the layout, wires the close icon to dismiss, and lets
 * initAdapterForServerAndRole pick which list to show. A row tap passes the item at that position
 * to onPickServer or onPickRole and then dismisses the dialog. Both adapters render the same row
 * layout and differ only in which name they show.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.remote.bean.GameServerDao;
import com.CytaVio.remote.bean.RoleDao;
import com.CytaVio.utils.MResources;

import java.util.List;

public class ServerOrRoleListDialog extends Dialog {

    private Context mContext;
    private ListView mLvServerOrRole;
    private ImageView mIvClose;
    private TextView mTvTitle;

    private RoleAdapter mRoleAdapter;
    private ServerAdapter mServerAdapter;
    private OnServerOrRoleSelectListener mOnRoleSelectListener;
    private List<GameServerDao> gameServerDaoList;
    private List<RoleDao> roleDaoList;

    public ServerOrRoleListDialog(@NonNull Context context, @NonNull OnServerOrRoleSelectListener onRoleSelectListener, List<GameServerDao> gameServerDaoList, List<RoleDao> roleDaoList) {
        // The theme comes from MResources under the style name. The lists are assigned after
        // delegation, so both are set before onCreate reads them.
        this(context, MResources.resourceId(context, "OkGame_Dialog_theme", "style"), onRoleSelectListener);
        this.gameServerDaoList = gameServerDaoList;
        this.roleDaoList = roleDaoList;
    }

    /**
     * Used on its own, this constructor leaves both lists null, so onCreate attaches no adapter
     * and keeps the layout's own title text.
     */
    public ServerOrRoleListDialog(@NonNull Context context, int theme, OnServerOrRoleSelectListener onRoleSelectListener) {
        super(context, theme);
        mOnRoleSelectListener = onRoleSelectListener;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and is handed to setContentView only at the end,
        // after the adapter is attached.
        View mParentView = LayoutInflater.from(mContext).inflate(MResources.resourceId(mContext, "l_dialog_server_or_role_list_k", "layout"), null);
        mLvServerOrRole = (ListView) mParentView.findViewById(MResources.getId(mContext, "k_dialog_server_or_role_listView"));
        mTvTitle = (TextView) mParentView.findViewById(MResources.getId(mContext, "k_dialog_server_or_role_text"));
        mIvClose = (ImageView) mParentView.findViewById(MResources.getId(mContext, "k_dialog_server_or_role_close"));
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must run after the findViewById calls above, since it writes to mTvTitle and
        // mLvServerOrRole.
        initAdapterForServerAndRole();
        setContentView(mParentView);
    }


    /**
     * The server block runs first and the role block second. So when both lists are non-null the
     * role title wins, and a non-empty role list replaces the server adapter and click listener. A
     * non-null but empty list sets the title yet attaches no adapter, leaving the list blank. The
     * null checks on the adapters keep each one from being created twice.
     */
    private void initAdapterForServerAndRole() {
        if (gameServerDaoList != null) {
            mTvTitle.setText("选择区服");
            if (mServerAdapter == null && gameServerDaoList.size() > 0) {
                mServerAdapter = new ServerAdapter(gameServerDaoList);
                mLvServerOrRole.setAdapter(mServerAdapter);
                mLvServerOrRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (mOnRoleSelectListener != null) {
                            // position indexes gameServerDaoList directly, and the adapter shows
                            // that same list object, so row n maps to item n.
                            mOnRoleSelectListener.onPickServer(gameServerDaoList.get(position));
                        }
                        // The dialog closes after any row tap, also when no listener is set.
                        dismiss();
                    }
                });
            }
        }
        if (roleDaoList != null) {
            mTvTitle.setText("选择角色");
            if (mRoleAdapter == null && roleDaoList.size() > 0) {
                mRoleAdapter = new RoleAdapter(roleDaoList);
                mLvServerOrRole.setAdapter(mRoleAdapter);
                mLvServerOrRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (mOnRoleSelectListener != null) {
                            mOnRoleSelectListener.onPickRole(roleDaoList.get(position));
                        }
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Each selection calls just one of these two methods, chosen by which adapter is attached.
     */
    public interface OnServerOrRoleSelectListener {
        void onPickRole(RoleDao roleDao);

        void onPickServer(GameServerDao gameServerDao);
    }


    /**
     * Keeps the passed list reference, so it shows the very list the click handler indexes.
     */
    private class RoleAdapter extends BaseAdapter {

        private List<RoleDao> mRoleDaoList;

        public RoleAdapter(List<RoleDao> roleDaoList) {
            this.mRoleDaoList = roleDaoList;
        }

        @Override
        public int getCount() {
            return mRoleDaoList.size();
        }

        @Override
        public RoleDao getItem(int position) {
            return mRoleDaoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(MResources.getLayoutId(viewGroup.getContext(), "l_item_server_and_role_select_k"), viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.mTvRole = (TextView) view.findViewById(MResources.getId(viewGroup.getContext(), "k_item_server_role_select_text"));

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            RoleDao roleDao = mRoleDaoList.get(position);
            if (roleDao != null) {
                viewHolder.mTvRole.setText(roleDao.getRoleName());
            }
            return view;
        }

        class ViewHolder {
            TextView mTvRole;
        }
    }


    /**
     * Mirrors RoleAdapter over the server list, showing getServerName in the same row layout and
     * text view.
     */
    private class ServerAdapter extends BaseAdapter {

        private List<GameServerDao> mGameServerDaoList;

        public ServerAdapter(List<GameServerDao> gameServerDaoList) {
            this.mGameServerDaoList = gameServerDaoList;
        }

        @Override
        public int getCount() {
            return mGameServerDaoList.size();
        }

        @Override
        public GameServerDao getItem(int position) {
            return mGameServerDaoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(MResources.getLayoutId(viewGroup.getContext(), "l_item_server_and_role_select_k"), viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.mTvGameServer = (TextView) view.findViewById(MResources.getId(viewGroup.getContext(), "k_item_server_role_select_text"));

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            GameServerDao gameServerDao = mGameServerDaoList.get(position);
            if (gameServerDao != null) {
                viewHolder.mTvGameServer.setText(gameServerDao.getServerName());
            }
            return view;
        }

        class ViewHolder {
            TextView mTvGameServer;
        }
    }
}
