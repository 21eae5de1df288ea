/*
 * Collects a real name and an ID card number for identity verification, or shows values that were
 * already verified as read-only. The presenter created in the constructor registers itself through
 * setPresenter, is subscribed in onResume and is unsubscribed in onDestroy. When
 * AppConfig.isIDCard is set, onCreateView asks for the stored data, and loadUserRealSuccess locks
 * the fields. Otherwise the ensure button submits through IDCard, and IDCardSuccess starts SDK
 * polling and leaves the screen. The shouldShowBack argument decides whether the back image shows
 * and whether leaving pops the fragment or finishes the activity.
 */
package com.CytaVio.module.user.fragment.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.contract.IDCardContract;
import com.CytaVio.module.user.presenter.IDCardPresenter;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.MResources;

public class RealNameValidateFragment extends BackBaseFragment implements View.OnClickListener,
        IDCardContract.View {
    private EditText userNameET, IDCardET;
    private Button IDCardBtn;
    private TextView tvTip;
    private IDCardContract.Presenter presenter;
    /**
     * Stays true when no arguments are given; it decides both whether the back image is visible
     * and how IDCardSuccess closes the screen.
     */
    private boolean shouldShowBack = true;

    public RealNameValidateFragment() {
        // the presenter registers itself through setPresenter
        new IDCardPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(),
                "l_frg_real_name_validate", "layout"), container, false);
        viewPostHeightToActivity(view.findViewById(MResources.getId(getActivity(), "id_frg_real_name_validate_layout")));
        userNameET = (EditText) view.findViewById(MResources.resourceId(getActivity(),
                "l_real_name_input_name", "id"));
        IDCardET = (EditText) view.findViewById(MResources.resourceId(getActivity(),
                "l_real_name_input_id", "id"));
        IDCardBtn = (Button) view.findViewById(MResources.resourceId(getActivity(),
                "l_real_name_ensure", "id"));
        tvTip = (TextView) view.findViewById(MResources.resourceId(getActivity(),
                "l_real_name_tip", "id"));

        IDCardBtn.setOnClickListener(this);

        // This request is made in onCreateView, so it runs before the presenter.subscribe call in
        // onResume.
        if (AppConfig.isIDCard) {
            presenter.userReal(getActivity());
        }
        ((BaseAccountActivity)getActivity()).setTopTitle("实名制认证");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If arguments exist but have no shouldShowBack key, Bundle.getBoolean returns false,
            // so the back image is hidden and a success finishes the activity.
            shouldShowBack = bundle.getBoolean("shouldShowBack");
        }
        if (shouldShowBack) {
            ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);
        }else {
            ((BaseAccountActivity)getActivity()).setBackImageVisibility(false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == MResources.resourceId(getActivity(), "l_real_name_ensure", "id"))
            IDCard();
    }

    /**
     * 实名制认证
     */
    private void IDCard() {
        String userName = userNameET.getText().toString().trim();
        String IDCard = IDCardET.getText().toString().trim();
        // Only emptiness is checked before the presenter call; no format check of the name or
        // number happens here.
        if (stringIsEmpty(userName,"身份证姓名不能为空")) {
            return;
        }
        if (stringIsEmpty(IDCard,"身份证号码不能为空")) {
            return;
        }
        presenter.IDCard(getActivity(), userName, IDCard);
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
        if (userNameET != null)
            userNameET = null;

        // The SDK is told that the real-name view closed on every destroy, whether or not
        // verification succeeded.
        LSDK.getInstance().onRealNameViewClose();
    }

    @Override
    public void setPresenter(IDCardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void IDCardSuccess(String successMsg) {
        Toast.makeText(getActivity(), successMsg, Toast.LENGTH_SHORT).show();
        // Visitor sessions start visitor polling; other sessions start the valid-monitor polling
        // with the SDK's getAdultAtPresent value.
        if (AppConfig.VISITOR)
            LSDK.getInstance().callVisitorPolling();
        else
            LSDK.getInstance().callValidMonitorPolling(LSDK.getInstance().getAdultAtPresent());
        // Shown as a pushed page, the fragment pops back; opened without a back button, it
        // finishes the whole host activity.
        if (shouldShowBack) {
            popStack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void IDCardFail(String failMsg) {
        Toast.makeText(getActivity(), failMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadUserRealSuccess(String name, String idcard) {
        // Turning off focus and setting TYPE_NULL stop editing and the keyboard, and hiding the
        // button prevents the stored data from being submitted again.
        userNameET.setFocusable(false);
        IDCardET.setFocusable(false);
        userNameET.setInputType(InputType.TYPE_NULL);
        IDCardET.setInputType(InputType.TYPE_NULL);
        IDCardBtn.setVisibility(View.GONE);
        tvTip.setText("您已实名认证成功，如需修改，请联系客服");
        userNameET.setText(name);
        IDCardET.setText(idcard);
    }

    @Override
    public void loadUserRealFail(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
