/*
 * Shows an order passed to the host activity as JSON, lists the payment types it allows, and
 * starts the chosen payment. setView parses the intent extra, filters the types and preselects the
 * first one. Tapping a row or the pay button then dispatches on the selected type id, either to a
 * presenter request or to the bank-card screen. Presenter success callbacks push PayWebFragment
 * with the returned url and order id, and failures show a toast. onResume subscribes the presenter
 * and onDestroy unsubscribes it.
 */
package com.CytaVio.module.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.pay.adapter.PayTypeAdapter;
import com.CytaVio.module.pay.contract.PayViewContract;
import com.CytaVio.module.pay.presenter.PayViewPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.PayOrderDao;
import com.CytaVio.remote.bean.PayTypeDao;
import com.CytaVio.remote.bean.PayViewAlipayDao;
import com.CytaVio.remote.bean.PayViewSpareDao;
import com.CytaVio.remote.bean.PayViewWechatDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PayViewFragment extends BackBaseFragment implements PayViewContract.View, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set only through setPresenter; onClick and onItemClick call it without a null check.
     */
    private PayViewContract.Presenter presenter;
    private TextView amountTV;
    private TextView productNameTV;
    private Button PayBtn;
    private ListView typeLV;
    private ArrayList<PayTypeDao> payTypeDaos;
    private PayTypeAdapter mAdapter;
    private PayOrderDao payOrderDao;
    /**
     * Selected pay type id: 1 leads to aliPay, 2 to wechatPay, 3 to the card info screen and 4 to
     * sparePay; any other value shows a prompt instead.
     */
    int type;


    /**
     * Built with this fragment as its view when the fragment is instantiated, and nulled in
     * onDestroy.
     */
    private PayViewPresenter payViewPresenter = new PayViewPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_payview", "layout"), container, false);
        amountTV = (TextView) view.findViewById(MResources.getId(getActivity(), "amountTV"));
        productNameTV = (TextView) view.findViewById(MResources.getId(getActivity(), "productNameTV"));
        PayBtn = (Button) view.findViewById(MResources.getId(getActivity(), "PayBtn"));
        typeLV = (ListView) view.findViewById(MResources.getId(getActivity(), "typeLV"));

        PayBtn.setOnClickListener(this);
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(false);
        // setView writes to amountTV, productNameTV and typeLV, so it must run after they are
        // bound.
        setView();
        return view;
    }

    public void setView() {
        // Expects the host activity's intent to carry the order as JSON under "pay_info".
        String payInfo = getActivity().getIntent().getStringExtra("pay_info");
        Gson gson = new Gson();
        payOrderDao = gson.fromJson(payInfo, PayOrderDao.class);
        // The amount gets a yen sign prefix; an amount of 6 shows as ¥6.
        amountTV.setText("¥" + payOrderDao.getAmount());
        productNameTV.setText(payOrderDao.getSubject());
        PayTypeDao[] paytype = payOrderDao.getPayType();
        payTypeDaos = new ArrayList<>();
        // Keeps only types whose getClose() is nonzero; close values 0, 1, 1 keep the last two.
        for (PayTypeDao payTypeDao : paytype) {
            if (payTypeDao.getClose() != 0) {
                payTypeDaos.add(payTypeDao);
            }
        }
        // The first kept type is preselected and becomes the default, so at least one type must
        // pass the filter or get(0) throws IndexOutOfBoundsException.
        payTypeDaos.get(0).setSelect(true);
        type = payTypeDaos.get(0).getId();
        mAdapter = new PayTypeAdapter(payTypeDaos);
        typeLV.setAdapter(mAdapter);
        typeLV.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compares against the id looked up by name, the same id PayBtn was found with.
        if (id == MResources.resourceId(getActivity(), "PayBtn", "id")) {
            // Same dispatch as onItemClick; type 3 makes no presenter call because the card screen
            // takes the order id directly.
            switch (type) {
                case 1:
                    presenter.aliPay(getActivity(), payOrderDao.getOrderId());
                    break;
                case 2:
                    presenter.wechatPay(getActivity(), payOrderDao.getOrderId());
                    break;
                case 3:
                    goUnionInfo(payOrderDao.getOrderId());
                    break;
                case 4:
                    presenter.sparePay(getActivity(), payOrderDao.getOrderId());
                    break;
                default:
                    ToastUtil.toastMsg(getActivity(), "请选择支付方式");
                    break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped type, then clears every row's flag and sets only this row's, so the
        // adapter shows one selection.
        type = payTypeDaos.get(position).getId();
        for (int i = 0; i < payTypeDaos.size(); i++) {
            payTypeDaos.get(i).setSelect(false);
        }
        payTypeDaos.get(position).setSelect(true);
        mAdapter.notifyDataSetChanged();

        // Tapping a row starts payment at once; tapping the row whose id is 2 calls wechatPay
        // without waiting for the pay button.
        switch (type) {
            case 1:
                presenter.aliPay(getActivity(), payOrderDao.getOrderId());
                break;
            case 2:
                presenter.wechatPay(getActivity(), payOrderDao.getOrderId());
                break;
            case 3:
                goUnionInfo(payOrderDao.getOrderId());
                break;
            case 4:
                presenter.sparePay(getActivity(), payOrderDao.getOrderId());
                break;
            default:
                // getActivity() is null once the fragment is detached, so the toast is skipped
                // then.
                if (getActivity() != null)
                    ToastUtil.toastMsg(getActivity(), "请选择支付方式");
                break;
        }
    }

    @Override
    public void setPresenter(PayViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void aliPaySuccess(PayViewAlipayDao payViewAlipayDao) {
        Bundle bundle = new Bundle();
        bundle.putString("url", payViewAlipayDao.getCodeUrl());
        bundle.putString("orderId", payViewAlipayDao.getOrderId());
        PayWebFragment payWebFragment = new PayWebFragment();
        payWebFragment.setArguments(bundle);
        replaceFragmentToAccountActivity(payWebFragment, true);
    }

    @Override
    public void wechatPaySuccess(PayViewWechatDao payViewWechatDao) {
        Bundle bundle = new Bundle();
        bundle.putString("url", payViewWechatDao.getCodeUrl());
        bundle.putString("orderId", payViewWechatDao.getOrderId());
        PayWebFragment payWebFragment = new PayWebFragment();
        payWebFragment.setArguments(bundle);
        replaceFragmentToAccountActivity(payWebFragment, true);
    }

    /**
     * Card payment passes only the order id on to UnionInfoFragment.
     */
    private void goUnionInfo(String orderId) {
        UnionInfoFragment unionInfoFragment = new UnionInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        unionInfoFragment.setArguments(bundle);
        replaceFragmentToAccountActivity(unionInfoFragment, true);
    }

    @Override
    public void sparePaySuccess(PayViewSpareDao payViewSpareDao) {
        Bundle bundle = new Bundle();
        bundle.putString("url", payViewSpareDao.getCodeUrl());
        bundle.putString("orderId", payViewSpareDao.getOrderId());
        PayWebFragment payWebFragment = new PayWebFragment();
        payWebFragment.setArguments(bundle);
        replaceFragmentToAccountActivity(payWebFragment, true);
    }

    @Override
    public void fail(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAccountActivity) getActivity()).setTopTitle("充值");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(false);
        if (presenter != null) {
            presenter.subscribe();
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes first, then drops the local presenter reference.
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
        if (payViewPresenter != null) {
            payViewPresenter = null;
        }
    }
}
