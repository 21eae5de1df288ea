/*
 * Shows the user's gift bags in a pull-to-refresh list that a presenter fills page by page, where
 * each page is addressed by an offset that moves in steps of 10. onCreateView builds an empty
 * shared row list and adapter, then asks for offset 0. Pull-down resets the offset to 0 and
 * load-more advances it; the presenter answers through loadMyGiftBagSuccess or
 * loadMyGiftBagByIdFail. A success at offset 0 replaces the rows, any other success appends them,
 * and a failure steps the offset back. Tapping a row's action copies its gift bag code to the
 * clipboard.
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
import android.widget.TextView;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.adapter.MyGiftBagAdapter;
import com.CytaVio.module.user.contract.MyGiftBagContract;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.module.user.presenter.MyGiftBagPresenter;
import com.CytaVio.remote.bean.MyGiftBagDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.PullToRefresh.OnRefreshListener;
import com.CytaVio.wight.PullToRefresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftBagFragment extends BackBaseFragment implements MyGiftBagContract.View,MyGiftBagAdapter.OnCopyGiftBagCodeListener, OnRefreshListener {

    /**
     * Assigned only in setPresenter; onCreateView, onResume and both refresh callbacks use it
     * without a null check.
     */
    private MyGiftBagContract.Presenter mPresenter;
    private RefreshListView mLvGiftBag;
    private List<MyGiftBagDao> mMyGiftBagDaoList;
    private MyGiftBagAdapter mMyGiftBagAdapter;
    private TextView mTvNoData;
    /**
     * Offset of the most recently requested page: 0 for the first page, then 10, 20 and so on.
     */
    private int loadLength=0;


    public MyGiftBagFragment() {
        new MyGiftBagPresenter(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MResources.resourceId(getActivity(),"l_frg_gift_bag_my_gift_bag_k","layout"), container, false);
        mLvGiftBag = (RefreshListView)rootView.findViewById(MResources.resourceId(getActivity(),"k_frg_gift_bag_my_gift_bag_listView","id"));
        mTvNoData=(TextView)rootView.findViewById(MResources.getId(getActivity(),"k_frg_my_gift_bag_receiveGiftBag_noData"));
        initListView();
        if (getActivity()!=null){
            mPresenter.loadMyGiftBag(getActivity(),loadLength);
        }
        ((BaseAccountActivity)getActivity()).setTopTitle("我的礼包");
        ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity)getActivity()).hideAccountNameLayout(true);
        return rootView;
    }

    private void initListView() {
        mMyGiftBagDaoList=new ArrayList<>();
        // The adapter is built over mMyGiftBagDaoList, so later callbacks change rows by editing
        // that list and calling notifyDataSetChanged.
        mMyGiftBagAdapter=new MyGiftBagAdapter(mMyGiftBagDaoList);
        mLvGiftBag.setAdapter(mMyGiftBagAdapter);
        mLvGiftBag.setOnRefreshListener(this);
        mMyGiftBagAdapter.setOnCopyGiftBagCodeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Returns to the first page with no rows, so the next success replaces rows instead of
     * appending them.
     */
    public void resetDataToOrignal() {
        loadLength=0;
        mMyGiftBagDaoList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, while unsubscribe runs only in onDestroy.
        mPresenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @Override
    public void setPresenter(MyGiftBagContract.Presenter presenter) {
        mPresenter=presenter;
    }

    @Override
    public void loadMyGiftBagSuccess(List<MyGiftBagDao> myGiftBagList) {
        mLvGiftBag.hideFooterView();
        mLvGiftBag.hideHeaderView();
        mLvGiftBag.setVisibility(View.VISIBLE);
        mTvNoData.setVisibility(View.GONE);
        // Offset 0 means a first load or a pull-down, so the page replaces all rows; for example,
        // 25 shown rows become the 10 received.
        if (loadLength==0){
            if (mMyGiftBagAdapter==null){
                mMyGiftBagAdapter=new MyGiftBagAdapter(myGiftBagList);
                mLvGiftBag.setAdapter(mMyGiftBagAdapter);
                mMyGiftBagAdapter.setOnCopyGiftBagCodeListener(this);
            }else{
                mMyGiftBagDaoList.clear();
                mMyGiftBagDaoList.addAll(myGiftBagList);
                mMyGiftBagAdapter.notifyDataSetChanged();
            }
        }else{
            if (mMyGiftBagAdapter==null){
                mMyGiftBagAdapter=new MyGiftBagAdapter(myGiftBagList);
                mLvGiftBag.setAdapter(mMyGiftBagAdapter);
                mMyGiftBagAdapter.setOnCopyGiftBagCodeListener(this);
            }else{
                mMyGiftBagDaoList.addAll(myGiftBagList);
                mMyGiftBagAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadMyGiftBagByIdFail(String msg) {
        mLvGiftBag.hideHeaderView();
        mLvGiftBag.hideFooterView();
        // A page that did not load is asked for again by the next load-more.
        if (loadLength>0){
            loadLength=loadLength-10;
        }
        // A null or empty message only hides the indicators. "noData" shows the empty view at any
        // offset. Other errors show it only when no rows are loaded; otherwise the message is
        // toasted over the kept rows.
        if (!TextUtils.isEmpty(msg)){
            if (msg.equals("noData")){
                mLvGiftBag.setVisibility(View.GONE);
                mTvNoData.setVisibility(View.VISIBLE);
            }else {
                if (mMyGiftBagDaoList==null||mMyGiftBagDaoList.size()==0){
                    mLvGiftBag.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.toastMsg(getActivity(),msg);
                }
            }
        }
    }

    @Override
    public void onOperateGiftBagClick(MyGiftBagDao myGiftBagDao) {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the row's code on the clipboard as plain text under the label "text", replacing the
        // current primary clip.
        ClipData myClip= ClipData.newPlainText("text", myGiftBagDao.getGiftBagCode());
        cm.setPrimaryClip(myClip);
        ToastUtil.toastMsg(getActivity(),"礼包码复制成功");
    }

    @Override
    public void onDownPullRefresh() {
        loadLength=0;
        mPresenter.loadMyGiftBag(getActivity(),loadLength);
    }

    @Override
    public void onLoadingMore() {
        // Advances before the request so the presenter gets the next page, for example 10 to 20; a
        // failure undoes this step.
        loadLength=loadLength+10;
        mPresenter.loadMyGiftBag(getActivity(),loadLength);
    }
}
