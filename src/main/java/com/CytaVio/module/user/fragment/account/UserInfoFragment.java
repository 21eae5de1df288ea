/*
 * Lists user info actions: change password, bind or unbind phone, real-name verification and
 * recharge history, plus copying the user ID. AppConfig.isBindPhone decides which one of the two
 * phone entries is shown, and only that one gets a click listener. Every other entry opens its
 * fragment in the account activity with the back-stack flag set to true. The ID entry stays on
 * this screen and copies to the clipboard instead.
 */
package com.CytaVio.module.user.fragment.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;

public class UserInfoFragment extends BackBaseFragment implements View.OnClickListener {

    private FrameLayout mFlUserId;//用户id
    private FrameLayout mFlChangePwd;//修改密码
    private FrameLayout mFlBindPhone;//绑定手机
    private FrameLayout mFlUnBindPhone;//解绑手机
    private FrameLayout mFlRealNameVerify;//实名认证
    private FrameLayout mFlReChargeRecord;//充值记录

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(MResources.getLayoutId(getActivity(),"l_frg_user_info"),container,false);
        mFlUserId = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_info_account_id"));
        mFlChangePwd = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_info_change_pwd"));
        mFlBindPhone = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_info_bind_phone"));
        mFlUnBindPhone = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_info_unbind_phone"));
        mFlRealNameVerify = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_info_real_name_verify"));
        mFlReChargeRecord = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_info_recharge_record"));
        // The phone entries are left out here and wired below, depending on the bind state.
        mFlUserId.setOnClickListener(this);
        mFlChangePwd.setOnClickListener(this);
        mFlRealNameVerify.setOnClickListener(this);
        mFlReChargeRecord.setOnClickListener(this);

        // Exactly one phone entry ends up visible and clickable. The flag is read only while the
        // view is being built, so a later change shows only after the view is recreated.
        if (AppConfig.isBindPhone) {
            mFlBindPhone.setVisibility(View.GONE);
            mFlUnBindPhone.setVisibility(View.VISIBLE);
            mFlUnBindPhone.setOnClickListener(this);
        }else {
            mFlBindPhone.setVisibility(View.VISIBLE);
            mFlUnBindPhone.setVisibility(View.GONE);
            mFlBindPhone.setOnClickListener(this);
        }
        ((BaseAccountActivity)getActivity()).setTopTitle("用户信息");
        ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id == MResources.resourceId(getActivity(), "l_user_info_change_pwd", "id")) {
            BaseChangePwdFragment baseChangePwdFragment = new BaseChangePwdFragment();
            replaceFragmentToAccountActivity(baseChangePwdFragment,true);
        } else if (id == MResources.resourceId(getActivity(), "l_user_info_bind_phone", "id")) {
            BindPhoneFragment phoneBindFragment = new BindPhoneFragment();
            Bundle bundle = new Bundle();
            // Bind phone is opened with shouldShowBack set to true in its arguments, while the
            // unbind screen gets no arguments.
            bundle.putBoolean("shouldShowBack",true);
            phoneBindFragment.setArguments(bundle);
            replaceFragmentToAccountActivity(phoneBindFragment,true);
        } else if (id == MResources.resourceId(getActivity(), "l_user_info_unbind_phone", "id")) {
            UnBindPhoneFragment phoneUnBindFragment = new UnBindPhoneFragment();
            replaceFragmentToAccountActivity(phoneUnBindFragment,true);

        } else if (id == MResources.resourceId(getActivity(), "l_user_info_real_name_verify", "id")) {
            RealNameValidateFragment realNameValidateFragment = new RealNameValidateFragment();
            replaceFragmentToAccountActivity(realNameValidateFragment,true);

        } else if (id == MResources.resourceId(getActivity(), "l_user_info_recharge_record", "id")) {
            RechargeRecordFragment rechargeRecordFragment = new RechargeRecordFragment();
            replaceFragmentToAccountActivity(rechargeRecordFragment,true);

        } else if (id == MResources.resourceId(getActivity(), "l_user_info_account_id", "id")) {
            // Copies AppConfig.userCode as plain text labelled "text", replacing whatever the
            // clipboard held, and then confirms with a toast.
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("text", AppConfig.userCode);
            cm.setPrimaryClip(myClip);
            ToastUtil.toastMsg(getActivity(),"用户ID复制成功");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
