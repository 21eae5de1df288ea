/*
 * Shows the user's gift bags in a list. The presenter fetches data whenever the fragment starts
 * and answers through showGiftBagData, which installs a new adapter, or through getGiftBagFailed,
 * which shows an empty-state text or a toast. Taps on a gift bag come back through the adapter's
 * listener to onCheckGiftBagClick.
 */
package com.CytaVio.module.user.fragment.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.adapter.GiftBagAdapter;
import com.CytaVio.module.user.contract.GiftBagContract;
import com.CytaVio.module.user.presenter.GiftBagPresenter;
import com.CytaVio.remote.bean.GiftBagDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;

import java.util.List;

/**
 * 礼包
 */

public class GiftBagFragment extends BackBaseFragment implements GiftBagContract.View, GiftBagAdapter.OnCheckGiftBagListener{

    //info
    private ListView mLvGiftBag;
    private TextView mTvNoData;//无数据

    private GiftBagAdapter giftBagAdapter;

    private GiftBagContract.Presenter presenter;//P

    public GiftBagFragment() {
        // The presenter field is set only through setPresenter; onStart, onResume and onDestroy
        // all call it.
        new GiftBagPresenter(this);//初始化P
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_gift_bag",
                "layout"), container, false);
        mLvGiftBag = (ListView) view.findViewById(MResources.resourceId(getActivity(),
                "l_frg_gift_bag_listView", "id"));//ListView
        mTvNoData = (TextView) view.findViewById(MResources.getId(getActivity(), "l_frg_gift_bag_noData"));//无数据

        ((BaseAccountActivity) getActivity()).setTopTitle("礼包");//礼包
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);//展示返回

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch runs on every start, not only the first, so returning to the fragment reloads
        // the list. It is skipped when no activity is attached.
        if (getActivity() != null) {
            presenter.fetchGiftBagData(getActivity());//礼包数据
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
    }

    @Override
    public void setPresenter(GiftBagContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showGiftBagData(List<GiftBagDao> giftBagLists) {
        // A fresh adapter is built for each result, with this fragment registered as its click
        // listener, replacing any earlier adapter.
        giftBagAdapter = new GiftBagAdapter(giftBagLists);
        giftBagAdapter.setOnCheckGiftBagListener(this);
        mLvGiftBag.setAdapter(giftBagAdapter);
    }

    @Override
    public void getGiftBagFailed(String failedMsg) {
        // Null or empty messages are ignored. The exact string noData hides the list and shows the
        // empty-state text, and any other message is shown as a toast.
        if (!TextUtils.isEmpty(failedMsg)) {
            if (failedMsg.equals("noData")) {
                mLvGiftBag.setVisibility(View.GONE);
                mTvNoData.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.toastMsg(getActivity(), failedMsg);
            }
        }
    }


    @Override
    public void onCheckGiftBagClick(GiftBagDao giftBagDao) {
        // Shows the tapped gift bag's name as a toast.
        ToastUtil.toastMsg(getActivity(), giftBagDao.getName());
    }

}
