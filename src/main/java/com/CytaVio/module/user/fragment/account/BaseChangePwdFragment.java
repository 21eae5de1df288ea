/*
 * Lets the user choose how to change the password: with the old password, or by phone. The phone
 * option is shown only when a phone is bound; INVISIBLE keeps its space in the layout. The view
 * also sets the host activity's title and back button, so it must be hosted by
 * BaseAccountActivity. A click compares the view id with each option's resource id and replaces
 * this page with the matching fragment, keeping the back stack.
 */
package com.CytaVio.module.user.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.utils.MResources;

/**
 * description:  选择修改密码方式
 *
 */

public class BaseChangePwdFragment extends BackBaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(MResources.getLayoutId(getActivity(), "l_frg_base_change_pwd"), container, false);

        //通过原密码修改密码
        FrameLayout tvPwdhcange = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "l_frg_base_change_pwd_password"));

        //通过手机修改密码
        FrameLayout tvPhonehcange = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "l_frg_base_change_pwd_phone"));

        tvPwdhcange.setOnClickListener(this);
        tvPhonehcange.setOnClickListener(this);

        if (AppConfig.isBindPhone){
            tvPhonehcange.setVisibility(View.VISIBLE);
        }else {
            tvPhonehcange.setVisibility(View.INVISIBLE);
        }

        ((BaseAccountActivity) getActivity()).setTopTitle("修改密码");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both ids are looked up by name at run time, so the layout must define them under these
        // exact names.
        if (id == MResources.resourceId(getActivity(), "l_frg_base_change_pwd_password", "id")) {
            PwdChangesPwdFragment pwdChangesPwdFragment = new PwdChangesPwdFragment();
            replaceFragmentToAccountActivity(pwdChangesPwdFragment, true);
        } else if (id == MResources.resourceId(getActivity(), "l_frg_base_change_pwd_phone", "id")) {
            PhoneChangesPwdFragment phoneChangesPwdFragment = new PhoneChangesPwdFragment();
            replaceFragmentToAccountActivity(phoneChangesPwdFragment, true);
        }
    }
}
