/*
 * Runs the first phone-login screen. The user enters or picks a stored number and asks for a code;
 * when the presenter reports the send in sendPhoneCodeFinish, this fragment pushes
 * KPhoneCodeLoginFragment with that number. A link pushes KPhonePwdLoginFragment instead, and back
 * closes the whole host activity. The tip line under the form opens agreement screens in
 * BaseAccountActivity. The presenter is subscribed on resume and unsubscribed and cleared on
 * destroy.
 */
package com.CytaVio.module.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.contract.KPhoneLoginContract;
import com.CytaVio.module.login.presenter.KPhoneLoginPresenter;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.TextViewUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.PhonePopupEditText;

public class KPhoneLoginFragment extends BackBaseFragment implements View.OnClickListener,
        PhonePopupEditText.OnPhoneRecordClickListener, KPhoneLoginContract.View {
    //传递手机号码
    public static final String MOBILE_NUM = "use_mobile_num";
    private FrameLayout mFlBack;
    private View mParentView;
    private View mAnchorView;
    private TextView mTvFetchCode;
    private LinearLayout mLlPswLogin;
    private PhonePopupEditText mPPEPhone;
    private TextView mTvTip;

    /**
     * Set when a code is requested and read later in sendPhoneCodeFinish, so the next screen
     * receives the number that was actually submitted even if the input changed meanwhile.
     */
    private String mPhoneNum; // 当前登录的手机号码

    /**
     * Built during field initialisation with this view; all calls go through mPresenter, which is
     * assigned only in setPresenter.
     */
    private KPhoneLoginPresenter kPhoneLoginPresenter = new KPhoneLoginPresenter(this);
    private KPhoneLoginContract.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_login_phone_k", "layout"), container, false);

        mFlBack = (FrameLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_phone_login_back"));
        mAnchorView = mParentView.findViewById(MResources.getId(getActivity(), "k_frg_phone_login_type_userImg"));
        mTvFetchCode = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_phone_login_fetch_code"));
        mLlPswLogin = (LinearLayout) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_phone_login_use_pwd"));
        mPPEPhone = (PhonePopupEditText) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_phone_login_phone_num"));

        mPPEPhone.setHint("请输入手机号");
        // Uses the user-image view as the input's anchor and routes record selections to
        // onPhoneRecordClick.
        mPPEPhone.setAnchorView(mAnchorView);
        mPPEPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPPEPhone.setOnPhoneRecordClickListener(this);

        mFlBack.setOnClickListener(this);
        mTvFetchCode.setOnClickListener(this);
        mLlPswLogin.setOnClickListener(this);

        //服务协议和隐私声明
        mTvTip = (TextView) mParentView.findViewById(MResources.getId(getActivity(), "k_frg_phone_login_tip"));
        // Makes two parts of the tip clickable. Each opens BaseAccountActivity with showingType 6;
        // they differ only in protocol_Type, 2 for the first part and 1 for the second.
        TextViewUtil.getInstance()
                .setPartOnClickListener(mTvTip,
                        "服务协议", new TextViewUtil.PartOnClickListener() {
                            @Override
                            public void partOnClick(View v) {
                                Intent startBaseAccountActivity = new Intent(getActivity(), BaseAccountActivity.class);
                                startBaseAccountActivity.putExtra("showingType", 6);
                                startBaseAccountActivity.putExtra("protocol_Type", 2);
                                startActivity(startBaseAccountActivity);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }, "隐私声明", new TextViewUtil.PartOnClickListener() {
                            @Override
                            public void partOnClick(View v) {
                                Intent startBaseAccountActivity = new Intent(getActivity(), BaseAccountActivity.class);
                                startBaseAccountActivity.putExtra("showingType", 6);
                                startBaseAccountActivity.putExtra("protocol_Type", 1);
                                startActivity(startBaseAccountActivity);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        });
        return mParentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResources.resourceId(getActivity(), "k_phone_login_back", "id")) {
            // Back finishes the host activity rather than popping a fragment.
            if (getActivity() != null)
                getActivity().finish();
        } else if (id == MResources.resourceId(getActivity(), "k_frg_phone_login_fetch_code", "id")) {
            mPhoneNum = mPPEPhone.getText();
            // The presenter is called only for a non-empty number; otherwise only the prompt toast
            // is shown.
            if (TextUtils.isEmpty(mPhoneNum)) {
                ToastUtil.toastMsg(getActivity(), "请输入手机号");
            } else {
                mPresenter.fetchPhoneCode(getActivity(), mPhoneNum);
            }
        } else if (id == MResources.getId(getActivity(), "k_frg_phone_login_use_pwd")) {
            //密码登录
            KPhonePwdLoginFragment kPhonePwdLoginFragment = new KPhonePwdLoginFragment();
            // The password screen leaves through popBackStack, which brings the user back to this
            // fragment.
            replaceFragmentToActivity(kPhonePwdLoginFragment, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a number passed in the arguments replaces whatever was typed
        // each time the fragment restarts.
        Bundle arg = getArguments();
        if (arg != null) {
            String mobile_num = arg.getString(MOBILE_NUM);
            if (!TextUtils.isEmpty(mobile_num)) {
                mPPEPhone.setText(mobile_num);//设置账号
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
        mPPEPhone.onCheckAccountSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check makes the unsubscribe run at most once for this instance, and the
        // presenter and root view references are then dropped.
        if (mPresenter != null) {
            mPresenter.unsubscribe();
            mPresenter = null;
        }
        if (mParentView != null) {
            mParentView = null;
        }
        if (kPhoneLoginPresenter != null) {
            kPhoneLoginPresenter = null;
        }
    }

    @Override
    public void onPhoneRecordClick(String account, String pwd) {
        // Only the account is used; this screen logs in by code, so the stored password is
        // ignored.
        mPPEPhone.setText(account);
    }

    @Override
    public void setPresenter(KPhoneLoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void sendPhoneCodeFinish(String verifyCode) {
        // Unlike KPhoneCodeLoginFragment, there is no empty check here: the toast and the hand-off
        // happen for any reported result.
        ToastUtil.toastMsg(getActivity(), verifyCode);
        KPhoneCodeLoginFragment kPhoneCodeLoginFragment = new KPhoneCodeLoginFragment();
        Bundle kPhoneBundle = new Bundle();
        // The key must match the one KPhoneCodeLoginFragment reads in onCreateView; a non-empty
        // value there also starts its countdown at once.
        kPhoneBundle.putString("KPhoneNum", mPhoneNum);
        kPhoneCodeLoginFragment.setArguments(kPhoneBundle);
        replaceFragmentToActivity(kPhoneCodeLoginFragment, true);
    }

}
