/*
 * Shows the current user's saved bank cards for one order and lets the user add a card, delete
 * one, or pick one to pay with. The constructor builds a UnionInfoPresenter, which hands itself
 * back through setPresenter. onCreateView wires the list and adapter around cardDaos, then setView
 * reads orderId and asks the presenter for the cards. The presenter answers through
 * unionInfoSuccess, unionDeleteSuccess or fail. currentDeleteCardPosition carries the row being
 * deleted from onUnionInfoDelete to the presenter's reply, and picking a card replaces this screen
 * with a PayWebFragment.
 */
package com.CytaVio.module.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.pay.adapter.UnionInfoAdapter;
import com.CytaVio.module.pay.contract.UnionInfoContract;
import com.CytaVio.module.pay.presenter.UnionInfoPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.ApiManager;
import com.CytaVio.remote.bean.UnionCardDao;
import com.CytaVio.remote.bean.UnionInfoDao;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.MResources;

import java.util.ArrayList;

/**
 * 银行卡充值Fragment
 */
public class UnionInfoFragment extends BackBaseFragment implements
        UnionInfoContract.View, View.OnClickListener, UnionInfoAdapter.OnUnionInfoDeleteListener {
    private UnionInfoContract.Presenter presenter;
    private ListView unionInfoLV;
    private UnionInfoAdapter mAdapter;
    private ArrayList<UnionCardDao> cardDaos;
    private RelativeLayout addCardRlLayout;
    private String orderId;
    /**
     * -1 means no delete is pending; onUnionInfoDelete sets it, and a delete success or any fail
     * resets it.
     */
    private int currentDeleteCardPosition = -1;

    /**
     * The new presenter is not kept here because its constructor calls setPresenter on this
     * fragment, so presenter is set from construction on.
     */
    public UnionInfoFragment() {
        new UnionInfoPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_unioninfo", "layout"), container, false);
        unionInfoLV = (ListView) view.findViewById(MResources.resourceId(getActivity(), "unionInfoLV", "id"));
        addCardRlLayout = (RelativeLayout) view.findViewById(MResources.resourceId(getActivity(), "addCardRlLayout", "id"));
        addCardRlLayout.setOnClickListener(this);
        cardDaos = new ArrayList<>();
        // cardDaos is passed to the adapter, and every later change edits cardDaos and then calls
        // notifyDataSetChanged to redraw the rows.
        mAdapter = new UnionInfoAdapter(cardDaos);
        unionInfoLV.setAdapter(mAdapter);
        mAdapter.setOnUnionInfoDeleteListener(this);
        // The request runs only after the adapter and listener exist, because unionInfoSuccess
        // writes into cardDaos and refreshes mAdapter.
        setView();
        ((BaseAccountActivity) getActivity()).setTopTitle("银行卡");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(false);
        return view;
    }

    /**
     * 请求UnionInfo数据
     */
    private void setView() {
        // 订单号接收
        orderId = getArguments().getString("orderId");
        // The arguments bundle must be present; orderId is stored for the pay URL built in
        // onUnionInfoClick.
        presenter.unionInfoPay(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id is looked up by resource name on each click and compared with the clicked view's
        // id.
        if (id == MResources.resourceId(getActivity(), "addCardRlLayout", "id")) {
            UnionCardFragment unionCardFragment = new UnionCardFragment();
            //加入使其返回这个fragment
            replaceFragmentToAccountActivity(unionCardFragment, true);
        }
    }

    @Override
    public void setPresenter(UnionInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void unionInfoSuccess(UnionInfoDao unionInfoDao) {
        // A null or empty card list leaves the current rows and visibility unchanged and shows no
        // message.
        if (unionInfoDao.getCard() != null && unionInfoDao.getCard().size() > 0) {
            unionInfoLV.setVisibility(View.VISIBLE);
            cardDaos.clear();
            cardDaos.addAll(unionInfoDao.getCard());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void unionDeleteSuccess(String msg) {
        // A delete reply with no pending row is ignored; for example, deleting row 2 stores 2,
        // success removes index 2 and then resets to -1.
        if (currentDeleteCardPosition != -1) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            cardDaos.remove(currentDeleteCardPosition);
            mAdapter.notifyDataSetChanged();
            currentDeleteCardPosition = -1;
        }
    }

    @Override
    public void unionPaySuccess(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void fail(String msg) {
        // Every failure, including a failed list load, drops the pending delete so a later success
        // cannot remove a stale row.
        if (currentDeleteCardPosition != -1) {
            currentDeleteCardPosition = -1;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's requests on destroy stops replies from reaching this fragment
        // after it is gone.
        presenter.unsubscribe();
    }

    @Override
    public void onUnionInfoDelete(int position) {
        currentDeleteCardPosition = position;
        UnionCardDao unionCardDao = cardDaos.get(position);
        String card = unionCardDao.getCard();
        presenter.unionDelete(getActivity(), card);
    }

    @Override
    public void onUnionInfoClick(int position) {
        String uid = UserManager.getInstance().getUser().getUid();
        String card = cardDaos.get(position).getCard();
        // 跳转到支付界面.
        Bundle bundle = new Bundle();
        // For uid u1, card 6222 and order o9 the path ends in userCode/u1/card/6222/orderId/o9,
        // appended to the API host.
        bundle.putString("url", ApiManager.getInstance().getHost() + "Api/Pay/UnionPayNative/userCode/"
                + uid + "/card/" + card + "/orderId/" + orderId);
        // 跳转前去除本fragment
        popStack();
        // This fragment is popped first, so going back from the web page skips the card list.
        PayWebFragment payWebFragment = new PayWebFragment();
        payWebFragment.setArguments(bundle);
        // 加入使其返回这个fragment
        replaceFragmentToAccountActivity(payWebFragment, true);
    }
}
