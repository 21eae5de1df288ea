/*
 * Shows the user center menu with four entries: account, customer service, gift bag and switch
 * account. Each entry is a FrameLayout looked up by resource name. The first three open their
 * fragment in the account activity with the back-stack flag set to true. Switch account instead
 * sends a logout message through LSDK and finishes the activity. AppConfig flags decide whether
 * switch account disappears and whether the gift entry is visible.
 */
package com.CytaVio.module.user.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.fragment.customService.CustomServiceFragment;
import com.CytaVio.module.user.fragment.giftBag.GiftBagFragment;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.MResources;

/**
 * 用户中心页面
 */

public class UserCenterFragment extends BackBaseFragment implements View.OnClickListener {

    private FrameLayout mFlAccount;//账号
    private FrameLayout mFlCustomService;//客服专员
    private FrameLayout mFlGiftBag;//我的礼包
    private FrameLayout mFlSwitchAccount;//切换账号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(MResources.getLayoutId(getActivity(),"l_frg_user_center"),container,false);
        mFlAccount = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_center_account"));
        mFlCustomService = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_center_custom_service"));
        mFlGiftBag = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_center_gift_bag"));
        mFlSwitchAccount = (FrameLayout) view.findViewById(MResources.getId(getActivity(),"l_user_center_switch_account"));

        // GONE removes both the switch entry and the l_user_center_temp2 view from the layout, so
        // the remaining entries close up the space.
        if (AppConfig.isHideChangeAccount) {
            mFlSwitchAccount.setVisibility(View.GONE);
            view.findViewById(MResources.getId(getActivity(),"l_user_center_temp2")).setVisibility(View.GONE);
        }

        if (AppConfig.isOPenGift) {
            mFlGiftBag.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the gift entry's space, so the other entries don't shift. Its
            // listener is still attached below, but an invisible view receives no taps.
            mFlGiftBag.setVisibility(View.INVISIBLE);
        }

        mFlAccount.setOnClickListener(this);
        mFlCustomService.setOnClickListener(this);
        mFlGiftBag.setOnClickListener(this);
        mFlSwitchAccount.setOnClickListener(this);

        ((BaseAccountActivity)getActivity()).setTopTitle("用户中心");
        ((BaseAccountActivity)getActivity()).setBackImageVisibility(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResources.resourceId(getActivity(), "l_user_center_account", "id")) {
            UserInfoFragment userInfoFragment = new UserInfoFragment();
            replaceFragmentToAccountActivity(userInfoFragment,true);
        } else if (id == MResources.getId(getActivity(), "l_user_center_custom_service")) {
            CustomServiceFragment customServiceFragment = new CustomServiceFragment();
            Bundle bundle = new Bundle();
            // Customer service is opened with canBack set to true in its arguments; the other
            // entries pass no arguments.
            bundle.putBoolean("canBack",true);
            customServiceFragment.setArguments(bundle);
            replaceFragmentToAccountActivity(customServiceFragment,true);

        } else if (id == MResources.getId(getActivity(), "l_user_center_gift_bag")) {
            GiftBagFragment giftBagFragment = new GiftBagFragment();
            replaceFragmentToAccountActivity(giftBagFragment,true);

        } else if (id == MResources.getId(getActivity(), "l_user_center_switch_account")) {
            // Sends code 6 with "logout" to the SDK and closes the whole account screen rather
            // than pushing a fragment.
            LSDK.getInstance().send(6,"logout");
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
