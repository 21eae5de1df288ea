/*
 * Shows the gift bags the user can receive in a pull-to-refresh list that a presenter fills page
 * by page, where each page is addressed by an offset that moves in steps of 10. onCreateView
 * rebuilds an empty row list and adapter and asks for offset 0. Pull-down resets the offset to 0
 * and load-more advances it by 10; the presenter answers through showGiftBagData or
 * getGiftBagFailed. A success at offset 0 replaces the rows, any other success appends, and a
 * failure steps the offset back. Tapping a row that has a code opens a detail fragment for that
 * code.
 */
package com.CytaVio.module.user.fragment.giftBag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.adapter.ReceiveGiftBagAdapter;
import com.CytaVio.module.user.contract.ReceiveGiftBagContract;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.module.user.presenter.ReceiveGiftBagPresenter;
import com.CytaVio.remote.bean.ReceiveGiftBagDao;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.PullToRefresh.OnRefreshListener;
import com.CytaVio.wight.PullToRefresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ReceiveGiftBagFragment extends BackBaseFragment implements ReceiveGiftBagContract.View, ReceiveGiftBagAdapter.OnOperateGiftBagListener, OnRefreshListener {

    private RefreshListView mLvGiftBag;
    private ReceiveGiftBagAdapter mReceiveGiftBagAdapter;
    private List<ReceiveGiftBagDao> giftBagLists;
    /**
     * Assigned only in setPresenter; onDestroy checks it for null, but the other callers do not.
     */
    private ReceiveGiftBagContract.Presenter presenter;
    private TextView mTvNoData;
    /**
     * Offset of the most recently requested page, reset to 0 each time the view is built.
     */
    private int loadLength=0;

    public ReceiveGiftBagFragment() {

        new ReceiveGiftBagPresenter(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MResources.resourceId(getActivity(),"l_frg_gift_bag_receive_gift_bag_k","layout"), container, false);
        mLvGiftBag = (RefreshListView)rootView.findViewById(MResources.resourceId(getActivity(),"k_frg_gift_bag_receiveGiftBag_listView","id"));
        mTvNoData=(TextView)rootView.findViewById(MResources.getId(getActivity(),"k_frg_gift_bag_receiveGiftBag_noData"));
        LLog.e("领取礼包"+"   ："+"  onCreateView" );
        initListView();
        if (getActivity()!=null){
            presenter.fetchGiftBagData(getActivity(),loadLength);
        }
        ((BaseAccountActivity)getActivity()).setTopTitle("领取礼包");
        ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity)getActivity()).hideAccountNameLayout(true);
        return rootView;
    }

    private void initListView() {
        // A recreated view starts from the first page again, as its list starts empty.
        loadLength=0;
        giftBagLists=new ArrayList<>();
        // The adapter shares giftBagLists, so later callbacks change rows by editing that list and
        // calling notifyDataSetChanged.
        mReceiveGiftBagAdapter=new ReceiveGiftBagAdapter(giftBagLists);
        mReceiveGiftBagAdapter.setOnOperateGiftBagListener(this);
        mLvGiftBag.setAdapter(mReceiveGiftBagAdapter);
        mLvGiftBag.setOnRefreshListener(this);
    }


    /**
     * Returns to the first page with no rows, so the next success replaces rows rather than
     * appending them.
     */
    public void resetDataToOrignal() {
        loadLength=0;
        giftBagLists.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, while unsubscribe runs only in onDestroy.
        presenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter!=null){
            presenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(ReceiveGiftBagContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void showGiftBagData(List<ReceiveGiftBagDao> receiveGiftBagDaoList) {
        mLvGiftBag.hideFooterView();
        mLvGiftBag.hideHeaderView();
        mLvGiftBag.setVisibility(View.VISIBLE);
        mTvNoData.setVisibility(View.GONE);
        // Offset 0 is a first load or a pull-down, so the page replaces the rows; for example, 30
        // shown rows become the 10 received.
        if (loadLength==0){
            if (mReceiveGiftBagAdapter==null){
                mReceiveGiftBagAdapter =new ReceiveGiftBagAdapter(receiveGiftBagDaoList);
                mLvGiftBag.setAdapter(mReceiveGiftBagAdapter);
            }else{
                giftBagLists.clear();
                giftBagLists.addAll(receiveGiftBagDaoList);
                mReceiveGiftBagAdapter.notifyDataSetChanged();
            }
        }else{
            if (mReceiveGiftBagAdapter==null){
                mReceiveGiftBagAdapter =new ReceiveGiftBagAdapter(receiveGiftBagDaoList);
                mLvGiftBag.setAdapter(mReceiveGiftBagAdapter);
            }else{
                giftBagLists.addAll(receiveGiftBagDaoList);
                mReceiveGiftBagAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void getGiftBagFailed(String failedMsg) {
        mLvGiftBag.hideHeaderView();
        mLvGiftBag.hideFooterView();
        // A null or empty message only hides the indicators. "noData" shows the empty view unless
        // it answers a load-more past the last page, which keeps the rows; other errors show it
        // only when no rows are loaded, otherwise the rows stay and the message is toasted.
        if (!TextUtils.isEmpty(failedMsg)){
            // Worked case: rows 0-9 are shown, load-more asks for offset 10 and gets "noData". The
            // list stays, and the step below returns the offset to 0, so the next load-more asks
            // for 10 again. The decrement runs after this check so that the check sees the failed
            // request's offset.
            if (failedMsg.equals("noData")){
                if (loadLength==0){
                    mLvGiftBag.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                }
            }else {
                if (giftBagLists==null||giftBagLists.size()==0){
                    mLvGiftBag.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.toastMsg(getActivity(),failedMsg);
                }
            }
        }
        // A page that did not load is asked for again by the next load-more.
        if (loadLength>0){
            loadLength=loadLength-10;
        }
    }

    @Override
    public void onOperateGiftBagClick(ReceiveGiftBagDao receiveGiftBagDao) {
        String giftBagCode=receiveGiftBagDao.getCode();

        // Rows with a null or empty code do nothing; otherwise the code is passed to
        // GiftBagDetailFragment under its GIFT_BAG_ID key.
        if (! TextUtils.isEmpty(giftBagCode)){
            GiftBagDetailFragment giftBagDetailFragment =new GiftBagDetailFragment();
            Bundle argumentsBundle=new Bundle();
            argumentsBundle.putString(GiftBagDetailFragment.GIFT_BAG_ID,giftBagCode);
            giftBagDetailFragment.setArguments(argumentsBundle);
            replaceFragmentToAccountActivity(giftBagDetailFragment,true);
        }
    }

    @Override
    public void onDownPullRefresh() {
        // Pull-down always restarts at the first page, so its answer replaces all rows.
        loadLength=0;
        presenter.fetchGiftBagData(getActivity(),loadLength);
    }

    @Override
    public void onLoadingMore() {
        // When the fragment is detached nothing happens, so the offset moves only when a request
        // is actually made.
        if (getActivity()!=null){
            loadLength=loadLength+10;
            presenter.fetchGiftBagData(getActivity(),loadLength);
        }
    }
}
