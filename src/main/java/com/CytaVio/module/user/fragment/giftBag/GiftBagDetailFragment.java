/*
 * Gift-bag detail screen that loads one bag by the id in its arguments, shows its name, remaining
 * percentage, time and a summary parsed into a list, and lets the user claim a code for a chosen
 * server and role. It acts as the View of GiftBagDetailContract: mPresenter is assigned only in
 * setPresenter, which the presenter built in the constructor must call. onCreateView requests both
 * the detail and the server list. The operate button opens GiftBagRoleSelectDialog with the cached
 * servers, roles and last selection. Picking a server fetches its roles into the open dialog, and
 * choosing both calls getGiftBagById, whose result getGiftBagSuccess handles by type.
 */
package com.CytaVio.module.user.fragment.giftBag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.adapter.GiftBagShowDetailAdapter;
import com.CytaVio.module.user.contract.GiftBagDetailContract;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.module.user.presenter.GiftBagDetailPresenter;
import com.CytaVio.remote.bean.GameServerDao;
import com.CytaVio.remote.bean.GiftBagDetailDao;
import com.CytaVio.remote.bean.GiftBagShowDetailDao;
import com.CytaVio.remote.bean.RoleDao;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.GiftBagRoleSelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包详情
 */

public class GiftBagDetailFragment extends BackBaseFragment implements GiftBagDetailContract.View {
    private TextView mTvName, mTvLeaveCount, mTvLeaveTime, mTvOperate;
    private TextView mTvCode, mTvCopy;
    private LinearLayout mLlShowCode;
    private ListView mLvShowDetail;
    private String mGiftBagId;
    private GiftBagDetailContract.Presenter mPresenter;
    private GiftBagShowDetailAdapter mGiftBagShowDetailAdapter;
    private List<GiftBagShowDetailDao> mGiftBagShowDetailDaoList;
    private List<GameServerDao> mGameServerList;
    private List<RoleDao> mRoleDaoList;
    private GameServerDao mSelectedServer;
    private RoleDao mSelectedRole;
    //判断要不要统一到拉取区服列表，然后弹出弹窗
    private boolean toGetServerList;
    private GiftBagRoleSelectDialog mGiftBagRoleSelectDialog;
    /**
     * Argument key read in onCreateView; it is public and not final.
     */
    public static String GIFT_BAG_ID = "giftBagId";

    /**
     * The GiftBagDetailPresenter is not kept here; the fragment holds it only through
     * setPresenter, which must have run before onCreateView uses mPresenter.
     */
    public GiftBagDetailFragment() {
        new GiftBagDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_gift_bag_detail_k", "layout"),
                container, false);
        mTvName = (TextView) view.findViewById(MResources.resourceId(getActivity(), "k_item_gift_bag_detail_name", "id"));
        mTvLeaveCount = (TextView) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_leaveCount", "id"));
        mTvLeaveTime = (TextView) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_leaveTime", "id"));
        mTvOperate = (TextView) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_operate", "id"));
        mTvCode = (TextView) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_code", "id"));
        mTvCopy = (TextView) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_copy", "id"));
        mLlShowCode = (LinearLayout) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_showCode_ll", "id"));
        mLvShowDetail = (ListView) view.findViewById(MResources.resourceId(getActivity(),
                "k_item_gift_bag_detail_listView", "id"));
        ((BaseAccountActivity) getActivity()).setTopTitle("礼包详情");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(true);

        // getArguments() must be non-null. An empty id skips both loads below, so a first tap on
        // the button then finds no servers and offers to fetch them.
        mGiftBagId = getArguments().getString(GIFT_BAG_ID, "");
        mTvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // There are no servers yet when the background fetch failed, returned an empty
                    // list, or has not answered. The user can then fetch again, and the flag makes
                    // the success callback open the dialog.
                    if(mGameServerList == null || mGameServerList.size() == 0) {
                        DialogUtil.showTipDialog(getActivity(), "无法获取区服列表，请先获取区服列表", new DialogUtil.OnCustomTipListener() {
                            @Override
                            public void ensure() {
                                toGetServerList = true;
                                mPresenter.getServerList(getActivity());
                            }

                            @Override
                            public void cancel() {

                            }
                        }, "获取", "取消", true);
                    }else{
                        showSelectDialog();
                    }

                }
            }
        });
        // Both requests start together while toGetServerList is still false, so a successful
        // server list is only cached and a failure stays silent.
        if (!TextUtils.isEmpty(mGiftBagId) && getActivity() != null) {
            mPresenter.loadGiftBagDetailById(getActivity(), mGiftBagId);
            mPresenter.getServerList(getActivity());
        }
        return view;
    }

    /**
     * 显示select对话框
     */
    private void showSelectDialog() {
        // A new dialog is built on every open and replaces the field. It receives the current
        // cached lists and the last selected server and role.
        mGiftBagRoleSelectDialog = new GiftBagRoleSelectDialog(getActivity(), new GiftBagRoleSelectDialog.OnRoleSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelect(GameServerDao server, RoleDao role) {
                // A null server or role is ignored.
                if (server != null && role != null) {
                    LLog.e("区服ID = " + server.getServerId() + "\n角色ID = " + role.getRoleId());
                    // The choice is stored before the request, so a later reopening passes it back
                    // to the dialog.
                    mSelectedServer = server;
                    mSelectedRole = role;
                    mPresenter.getGiftBagById(getActivity(), mGiftBagId, server.getServerId(), server.getServerName(),
                            role.getRoleId(), role.getRoleName());
                }
            }

            @Override
            public void onPickNewServer(GameServerDao server) {
                if(server != null) {
                    String serverId = server.getServerId();
                    if(!TextUtils.isEmpty(serverId)) {
                        // The roles arrive in getServerRoleListSuccess, which pushes them into
                        // this dialog through mGiftBagRoleSelectDialog.
                        mPresenter.getServerRoleList(getActivity(), serverId);
                    }
                }
            }
        }, mGameServerList, mRoleDaoList, mSelectedServer, mSelectedRole);
        mGiftBagRoleSelectDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LLog.e("礼包详情   ： onDestroy");
        // Dismissed here so the dialog does not outlive the fragment; the null reference also
        // stops the role callbacks from updating it.
        if(mGiftBagRoleSelectDialog != null) {
            mGiftBagRoleSelectDialog.dismiss();
            mGiftBagRoleSelectDialog = null;
        }
    }

    @Override
    public void setPresenter(GiftBagDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void loadGiftBagDetailByIdSuccess(GiftBagDetailDao giftBagDetail) {
        if (giftBagDetail != null) {
            mTvName.setText(giftBagDetail.getName());
            int leaveCount = giftBagDetail.getLeaveCount();
            // Only the zero case changes the button; a non-zero count never restores it, so once
            // the button is greyed it stays disabled for this view.
            if (leaveCount == 0) {
                mTvOperate.setBackgroundResource(MResources.getDrawableId(getActivity(), "l_grey_bg"));
                mTvOperate.setText("已领取完");
                mTvOperate.setClickable(false);
            }
            // The count is shown as a percentage, for example 35 becomes "35%".
            mTvLeaveCount.setText(giftBagDetail.getLeaveCount() + "%");
            mTvLeaveTime.setText(giftBagDetail.getLeaveTime());
            // The summary is used through toString; a null summary parses as empty.
            Object giftBagSummary = giftBagDetail.getGiftBagSummary();
            LLog.e("礼包详情数据  -------> " + giftBagSummary);
            parseGiftBagSummary(giftBagSummary == null ? "" : giftBagSummary.toString());
        }
    }

    /**
     * Worked example: "{a=1, b=2}" loses its braces, becomes "a=1, b=2", splits at commas into
     * "a=1" and " b=2", and each piece splits at "=" into trimmed pairs a/1 and b/2. An empty
     * summary leaves the previous list untouched.
     */
    private void parseGiftBagSummary(String summaryStr) {
        if (!TextUtils.isEmpty(summaryStr)) {
            // Braces are removed everywhere, including inside values. A value that itself holds a
            // comma or "=" is cut: "a=x=y" keeps only "x".
            summaryStr = summaryStr.replace("{", "").replace("}", "");
            String[] tmpArray = summaryStr.split(",");
            if (mGiftBagShowDetailDaoList == null) {
                mGiftBagShowDetailDaoList = new ArrayList<>();
            }
            // 重新加载详情时避免重复条目
            mGiftBagShowDetailDaoList.clear();
            for (int i = 0; i < tmpArray.length; i++) {
                String tmpStr = tmpArray[i];
                if (tmpStr.contains("=")) {
                    String[] tmpResult = tmpStr.split("=");
                    // "a=" splits to just ["a"], because String.split drops trailing empty
                    // strings, so the piece is skipped.
                    if (tmpResult.length < 2) {
                        continue;
                    }
                    String name = tmpResult[0].trim();
                    String contentStr = tmpResult[1].trim();
                    // Pairs with a blank name or blank content after trimming are dropped.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(contentStr)) {
                        GiftBagShowDetailDao giftBagShowDetailDao = new GiftBagShowDetailDao(name, contentStr);
                        mGiftBagShowDetailDaoList.add(giftBagShowDetailDao);
                    }
                }
            }
            // The adapter is created once around this same list object, which is cleared and
            // refilled on every later parse, and then told of the change.
            if(mGiftBagShowDetailAdapter == null) {
                mGiftBagShowDetailAdapter = new GiftBagShowDetailAdapter(mGiftBagShowDetailDaoList);
                mLvShowDetail.setAdapter(mGiftBagShowDetailAdapter);
            } else {
                mGiftBagShowDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadGiftBagDetailByIdFail(String msg) {
        ToastUtil.toastMsg(getActivity(), msg);
    }

    @Override
    public void getServerListSuccess(List<GameServerDao> gameServerList) {
        mGameServerList = gameServerList;
        // The flag is cleared before opening the dialog, so a later background refresh does not
        // open it again.
        if(toGetServerList) {
            toGetServerList = false;
            showSelectDialog();
        }
    }

    @Override
    public void getServerListFail(String failMsg) {
        // A failure is reported only when the user asked for the fetch; failures of the initial
        // background load are not shown.
        if(toGetServerList) {
            toGetServerList = false;
            ToastUtil.toastMsg(getActivity(), "无法获取区服列表");
        }
    }

    @Override
    public void getServerRoleListSuccess(List<RoleDao> roleList) {
        // The cached roles belong to whichever server was picked last, and they seed the next
        // dialog that is built.
        mRoleDaoList = roleList;
        if(mGiftBagRoleSelectDialog != null) {
            mGiftBagRoleSelectDialog.updateRoleList(roleList);
        }
    }

    @Override
    public void getServerRoleListFail(String failMsg) {
        if(mGiftBagRoleSelectDialog != null) {
            // On failure the open dialog is given null, which replaces the role list it showed
            // before.
            mGiftBagRoleSelectDialog.updateRoleList(null);
        }
    }

    @Override
    public void getGiftBagSuccess(int type, final String giftBagCode, String msg) {
        //type   0：成功  1:已领取  2:礼包码不足,稍后领取    3：已领取完   4：其他错误
        if (type == 0) {
            // On success the code is shown and the detail is reloaded so that the remaining
            // percentage updates. The reload clears and rebuilds the summary list rather than
            // appending to it.
            showGiftBagCodeLayout(giftBagCode, msg);
            mPresenter.loadGiftBagDetailById(getActivity(), mGiftBagId);    //刷新礼包详情
        } else if (type == 1) {
            // Type 1 (already claimed) shows the message and then the code. If the code is empty,
            // showGiftBagCodeLayout shows the message again.
            showEnsureDialog(msg);
            showGiftBagCodeLayout(giftBagCode, msg);
        } else if (type == 2) {
            showEnsureDialog(msg);
        } else if (type == 3) {
            // Type 3 disables the button without changing its text, unlike the zero-count case in
            // loadGiftBagDetailByIdSuccess.
            mTvOperate.setBackgroundResource(MResources.getDrawableId(getActivity(), "l_grey_bg"));
            mTvOperate.setClickable(false);
        } else {    //其他错误
            showEnsureDialog(msg);
        }
    }

    private void showEnsureDialog(String msg) {
        // An empty message shows no dialog at all.
        if (!TextUtils.isEmpty(msg)) {
            DialogUtil.showTipTwoDialog(getActivity(), msg, null, "确定");
        }
    }

    private void showGiftBagCodeLayout(final String giftBagCode, String msg) {
        // With a code, the code row is revealed, a copy handler is bound and the button is marked
        // as claimed. Without one, only the message is shown.
        if (!TextUtils.isEmpty(giftBagCode)) {
            mLlShowCode.setVisibility(View.VISIBLE);
            mTvCode.setText(giftBagCode);
            mTvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is copied as plain text under the label "text", replacing the
                    // clipboard's current primary clip.
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("text", giftBagCode);
                    cm.setPrimaryClip(myClip);
                    ToastUtil.toastMsg(getActivity(), "礼包码复制成功");
                }
            });
            mTvOperate.setBackgroundResource(MResources.getDrawableId(getActivity(), "l_grey_bg"));
            mTvOperate.setText("已领取");
            mTvOperate.setClickable(false);
        } else {
            showEnsureDialog(msg);
        }
    }

    @Override
    public void getGiftBagFail(String failMsg) {
        // The presenter's failure message is shown unchanged as a toast.
        ToastUtil.toastMsg(getActivity(), failMsg);
    }
}
