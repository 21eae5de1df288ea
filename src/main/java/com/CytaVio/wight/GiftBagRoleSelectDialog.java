/*
 * Shows a dialog where the user picks a game server and then a role on it before redeeming a gift
 * bag, and reports the pair through OnRoleSelectListener. Tapping either row opens a
 * ServerOrRoleListDialog over a list held here. A server pick is reported at once through
 * onPickNewServer and clears any earlier role. The caller can then pass the new server's roles in
 * through updateRoleList. The role row is blocked until a server is chosen, and ensure calls
 * onSelect and dismisses only once both picks have non-empty ids.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CytaVio.remote.bean.GameServerDao;
import com.CytaVio.remote.bean.RoleDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包兑换界面选择角色
 */
public class GiftBagRoleSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Bound in onCreate, so none of these views exist before the dialog is first created.
     */
    private TextView mTvServer,mTvRole,mTvCancel,mTvEnsure;
    private RelativeLayout mRlSelectServer,mRlSelectRole;

    /**
     * Mark whether a server or role is shown in its row; isSelectServer gates the role picker in
     * onClick.
     */
    private boolean isSelectServer = false;
    private boolean isSelectRole = false;
    private OnRoleSelectListener mOnRoleSelectListener;
    /**
     * Both lists are held by reference, and each picker reads whichever list is current when its
     * row is tapped.
     */
    private List<GameServerDao> gameServerDaoList;
    private List<RoleDao> roleDaoList;

    private Context mContext;

    /**
     * Current picks, which may be preset through the six-argument constructor; the ensure button
     * validates these and passes them to onSelect.
     */
    private GameServerDao mSelectedServer;
    private RoleDao mSelectedRole;

    /**
     * The picker that is currently open, kept so it can be dismissed when this dialog leaves the
     * window.
     */
    private ServerOrRoleListDialog mServerOrRoleListDialog;
    /**
     * Base constructor; the other two resolve the "OkGame_Dialog_theme" style by name through
     * MResources and delegate here.
     */
    public GiftBagRoleSelectDialog(@NonNull Context context, int theme, OnRoleSelectListener onRoleSelectListener) {
        super(context, theme);
        mOnRoleSelectListener = onRoleSelectListener;
        mContext = context;
    }

    public GiftBagRoleSelectDialog(@NonNull Context context, @NonNull OnRoleSelectListener onRoleSelectListener, List<GameServerDao> gameServerDaoList, List<RoleDao> roleDaoList) {
        this(context, MResources.resourceId(context, "OkGame_Dialog_theme", "style"), onRoleSelectListener);
        this.gameServerDaoList = gameServerDaoList;
        this.roleDaoList = roleDaoList;
    }

    /**
     * Preselects a server and role, so the dialog opens with the earlier choice filled in and
     * ensure can pass without a new pick.
     */
    public GiftBagRoleSelectDialog(@NonNull Context context, @NonNull OnRoleSelectListener onRoleSelectListener, List<GameServerDao> gameServerDaoList, List<RoleDao> roleDaoList, GameServerDao gameServerDao, RoleDao roleDao) {
        this(context, MResources.resourceId(context, "OkGame_Dialog_theme", "style"), onRoleSelectListener);
        this.gameServerDaoList = gameServerDaoList;
        this.roleDaoList = roleDaoList;
        this.mSelectedServer = gameServerDao;
        this.mSelectedRole = roleDao;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, ids and colours are looked up by name at run time, so the casts and listener
        // calls below depend on these names existing in the layout.
        View mParentView = LayoutInflater.from(mContext).inflate(MResources.resourceId(mContext, "l_dialog_gift_bag_role_select_k", "layout"), null);
        mTvServer = (TextView) mParentView.findViewById(MResources.getId(mContext,"k_dialog_gift_bag_select_server"));
        mTvRole = (TextView) mParentView.findViewById(MResources.getId(mContext,"k_dialog_gift_bag_select_role"));

        // A preset server or role is drawn in the blue theme colour and marked as selected. A
        // preset server is enough to unlock the role row without a fresh server pick.
        if (mSelectedServer!=null){
            mTvServer.setText(mSelectedServer.getServerName());
            mTvServer.setTextColor(mContext.getResources().getColor(MResources.getColorId(mContext,"okgame_theme_blue")));
            isSelectServer = true;
        }
        if (mSelectedRole!=null){
            mTvRole.setText(mSelectedRole.getRoleName());
            mTvRole.setTextColor(mContext.getResources().getColor(MResources.getColorId(mContext,"okgame_theme_blue")));
            isSelectRole = true;
        }

        mRlSelectServer = (RelativeLayout) mParentView.findViewById(MResources.getId(mContext,"k_dialog_gift_bag_select_sever_rl"));
        mRlSelectRole = (RelativeLayout) mParentView.findViewById(MResources.getId(mContext,"k_dialog_gift_bag_select_role_rl"));

        mRlSelectServer.setOnClickListener(this);
        mRlSelectRole.setOnClickListener(this);

        mTvCancel = (TextView) mParentView.findViewById(MResources.getId(mContext,"k_dialog_gift_bag_select_cancel"));
        mTvEnsure = (TextView) mParentView.findViewById(MResources.getId(mContext,"k_dialog_gift_bag_select_ensure"));

        mTvCancel.setOnClickListener(this);
        mTvEnsure.setOnClickListener(this);

        setContentView(mParentView);
    }

    /**
     * Dismisses any open picker along with this dialog, so the picker is not left showing on its
     * own.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mServerOrRoleListDialog != null) {
            mServerOrRoleListDialog.dismiss();
            mServerOrRoleListDialog = null;
        }
    }

    /**
     * onSelect receives the validated pair and onCancel the cancel tap. onPickNewServer fires on
     * each server pick so the caller can load that server's roles.
     */
    public interface OnRoleSelectListener{
        void onSelect(GameServerDao selectedServer, RoleDao selectedRole);

        void onCancel();

        void onPickNewServer(GameServerDao selectedServer);
    }

    /**
     * Replaces the contents of the held role list in place rather than swapping the reference. A
     * null or empty input leaves the list empty, so the next tap on the role row shows the
     * no-roles toast.
     */
    public void updateRoleList(List<RoleDao> roleList) {
        if (roleList!= null && roleList.size() > 0) {
            if (roleDaoList == null) {
                roleDaoList = new ArrayList<>();
            }
            roleDaoList.clear();
            roleDaoList.addAll(roleList);
        } else {
            if (roleDaoList == null) {
                roleDaoList = new ArrayList<>();
            }
            roleDaoList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel notifies the listener and closes the dialog; when no listener is set, the tap
        // does nothing.
        if (v.getId() == MResources.getId(getContext(),"k_dialog_gift_bag_select_cancel")) {// 取消
            if (mOnRoleSelectListener!=null){
                mOnRoleSelectListener.onCancel();
                dismiss();
            }
        }else if (v.getId() == MResources.getId(getContext(),"k_dialog_gift_bag_select_ensure")){// 确认选择
            if (mOnRoleSelectListener!=null){
                // Ids that are empty strings are rejected too, so a server whose id is "" gets the
                // same prompt as no server at all.
                if (mSelectedServer!=null){ // 已选择服
                    String serverId = mSelectedServer.getServerId();
                    if (TextUtils.isEmpty(serverId)){
                        ToastUtil.toastMsg(LSDK.getInstance().mActivity,"请选择区服" , false);
                    }else {
                        if (mSelectedRole!=null){ // 已选择角色
                            String roleId = mSelectedRole.getRoleId();
                            if (TextUtils.isEmpty(roleId)){
                                ToastUtil.toastMsg(LSDK.getInstance().mActivity,"请选择角色" , false);
                            }else {
                                mOnRoleSelectListener.onSelect(mSelectedServer, mSelectedRole);
                                dismiss();
                            }

                        }else {// 未选择角色
                            ToastUtil.toastMsg(LSDK.getInstance().mActivity,"请选择角色" , false);
                        }
                    }
                }else { // 未选择服
                    ToastUtil.toastMsg(LSDK.getInstance().mActivity,"请选择区服" , false);
                }
            }
        }else if (v.getId() == MResources.getId(getContext(),"k_dialog_gift_bag_select_sever_rl")){// 选择区服
            // A null or empty server list shows a toast instead of opening an empty picker.
            if (gameServerDaoList!= null && gameServerDaoList.size() > 0) {
                // Passes the server list and null for roles, so the picker lists servers and its
                // onPickRole callback is left empty here.
                mServerOrRoleListDialog = new ServerOrRoleListDialog(mContext, new ServerOrRoleListDialog.OnServerOrRoleSelectListener() {
                    @Override
                    public void onPickRole(RoleDao roleDao) {

                    }

                    @Override
                    public void onPickServer(GameServerDao gameServerDao) {
                        mSelectedServer = gameServerDao;
                        if (mOnRoleSelectListener!=null){
                            mOnRoleSelectListener.onPickNewServer(gameServerDao);
                        }

                        mTvServer.setText(mSelectedServer.getServerName());
                        mTvServer.setTextColor(mContext.getResources().getColor(MResources.getColorId(mContext,"okgame_theme_blue")));
                        isSelectServer = true;

                        // A role picked earlier is dropped and its row reset to the grey prompt,
                        // so ensure shows the role toast until a role is picked again.
                        if (isSelectRole){
                            mTvRole.setText("请选择角色");
                            mTvRole.setTextColor(mContext.getResources().getColor(MResources.getColorId(mContext,"okgame_light_grey")));
                            mSelectedRole = null;
                        }
                    }
                }, gameServerDaoList, null);
                mServerOrRoleListDialog.show();
            }else {
                ToastUtil.toastMsg(LSDK.getInstance().mActivity,"没有区服信息" , false);
            }

        }else if (v.getId() == MResources.getId(getContext(),"k_dialog_gift_bag_select_role_rl")){// 选择角色
            // Roles can be listed only once a server has been picked here or preset through the
            // constructor.
            if (!isSelectServer){
                ToastUtil.toastMsg(LSDK.getInstance().mActivity,"请选择区服" , false);
            }else {

                if (roleDaoList!= null && roleDaoList.size() > 0) {
                    // Mirrors the server picker: it passes a null server list and the role list,
                    // and only onPickRole acts.
                    mServerOrRoleListDialog = new ServerOrRoleListDialog(mContext, new ServerOrRoleListDialog.OnServerOrRoleSelectListener() {
                        @Override
                        public void onPickRole(RoleDao roleDao) {
                            mSelectedRole = roleDao;
                            mTvRole.setText(mSelectedRole.getRoleName());
                            mTvRole.setTextColor(mContext.getResources().getColor(MResources.getColorId(mContext,"okgame_theme_blue")));
                            isSelectRole = true;
                        }

                        @Override
                        public void onPickServer(GameServerDao gameServerDao) {

                        }
                    }, null, roleDaoList);
                    mServerOrRoleListDialog.show();
                }else {
                    ToastUtil.toastMsg(LSDK.getInstance().mActivity,"当前区服无角色" , false);
                }
            }

        }
    }
}
