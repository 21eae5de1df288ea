/*
 * Shows the user's payment records in a pull-to-refresh list and lets an order id be copied to the
 * clipboard. Paging works by asking the presenter for the first length records: length starts at
 * 10, each load-more adds 5, and each successful reply replaces the whole list. payRecordSuccess
 * compares the reply size with mCurrentRecordSize to tell whether anything new came back. fail
 * shows an empty-state text or a done toast, depending on whether records are already shown.
 */
package com.CytaVio.module.user.fragment.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.pay.adapter.PayRecordAdapter;
import com.CytaVio.module.pay.contract.PayRecordContract;
import com.CytaVio.module.pay.presenter.PayRecordPresenter;
import com.CytaVio.remote.bean.PayRecordDataDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.PullToRefresh.OnRefreshListener;
import com.CytaVio.wight.PullToRefresh.RefreshListView;

import java.util.ArrayList;

/**
 * 充值记录
 */
public class RechargeRecordFragment extends BackBaseFragment implements PayRecordContract.View, OnRefreshListener, PayRecordAdapter.OnCopyOrderIdListener {
    private RefreshListView payRecordListView;
    private PayRecordAdapter mAdapter;
    private PayRecordContract.Presenter presenter;
    private TextView tvNoRecord;
    private ArrayList<PayRecordDataDao> daoArrayList;
    /**
     * Number of records requested; it starts at 10, grows by 5 on each load-more and drops back by
     * 5 when a reply brings nothing new.
     */
    private int length = 10;
    /**
     * True after a pull-down refresh and false after a load-more; when true it suppresses the
     * no-more toast after a refresh that changed nothing.
     */
    private boolean mIsDownPullRefresh;
    /**
     * Size of the list last shown; it stays 0 until the first reply whose size differs from it.
     */
    private int mCurrentRecordSize;
    /**
     * Holds the presenter built in the constructor; requests go through presenter, which only
     * setPresenter assigns.
     */
    private PayRecordPresenter payRecordPresenter = null;

    public RechargeRecordFragment() {
        payRecordPresenter = new PayRecordPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(),"l_frg_payrecord","layout"), container, false);
        payRecordListView = (RefreshListView) view.findViewById(MResources.getId(getActivity(),"payRecordListView"));
        tvNoRecord = (TextView) view.findViewById(MResources.getId(getActivity(),"payRecord_noRecord"));
        initListView();
        // The first request is made while the view is created, with length 10.
        presenter.getPayRecord(getActivity(), length);
        ((BaseAccountActivity) getActivity()).setTopTitle("充值记录");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(true);
        return view;
    }

    private void initListView() {
        daoArrayList = new ArrayList<>();
        mAdapter = new PayRecordAdapter(daoArrayList);
        payRecordListView.setAdapter(mAdapter);
        payRecordListView.setOnRefreshListener(this);
        mAdapter.setOnCopyOrderIdListener(this);

    }

    @Override
    public void setPresenter(PayRecordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDownPullRefresh() {
        mIsDownPullRefresh = true;
        presenter.getPayRecord(getActivity(), length);
    }

    @Override
    public void onLoadingMore() {
        length += 5;
        mIsDownPullRefresh = false;
        presenter.getPayRecord(getActivity(), length);
    }


    @Override
    public void payRecordSuccess(ArrayList<PayRecordDataDao> payRecordDaos) {

        // A reply the same size as the shown list means nothing new. For example, with 10 shown, a
        // load-more asks for 15 and gets 10 back: length returns to 10 and the toast appears. An
        // empty first reply also lands here, because mCurrentRecordSize starts at 0, and the
        // empty-state text stays hidden.
        if (payRecordDaos.size() == mCurrentRecordSize) {
            if (length > 10) {
                length -= 5;
            }
            payRecordListView.hideHeaderView();
            payRecordListView.hideFooterView();
            if (!mIsDownPullRefresh) {
                ToastUtil.toastMsg(getActivity(), "没有更多数据了");
            }
        } else {
            tvNoRecord.setVisibility(View.GONE);
            payRecordListView.hideHeaderView();
            payRecordListView.hideFooterView();
            if (null != daoArrayList && daoArrayList.size() > 0) {
                // When exactly one more record than before comes back, for example 10 shown and 11
                // returned, the end is reported and the list is still updated.
                int tempSize = daoArrayList.size() + 1;
                int returnSize = payRecordDaos.size();
                if (tempSize == returnSize) {
                    ToastUtil.toastMsg(getActivity(), "没有更多数据了");
                }
            }
            // The list handed to the adapter in initListView is refilled in place rather than
            // replaced, and then the adapter is notified.
            daoArrayList.clear();
            daoArrayList.addAll(payRecordDaos);
            mCurrentRecordSize = daoArrayList.size();
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void fail(String failMsg) {
        payRecordListView.hideHeaderView();
        payRecordListView.hideFooterView();
        // If nothing is shown yet, a failure shows the empty text; if records are already shown,
        // it is reported as loading complete.
        if (mCurrentRecordSize <= 0) {
            tvNoRecord.setVisibility(View.VISIBLE);
            tvNoRecord.setText("暂无充值记录");
        } else {
            ToastUtil.toastMsg(getActivity(), "数据已加载完成");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        if (payRecordPresenter != null)
            payRecordPresenter = null;
        if (null != presenter) {
            presenter = null;
        }
    }

    @Override
    public void onCopy(int position) {
        // position indexes daoArrayList, the same list the adapter was built with.
        String orderId = daoArrayList.get(position).getOrderId();
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("text", orderId);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        ToastUtil.toastMsg(getActivity(),"订单号复制成功");

    }
}
