/*
 * Offers three routes to recover access: forgotten account, forgotten password and customer
 * service. Each route is a tappable layout that replaces the current screen with the matching
 * fragment inside the account activity, while onCreateView sets up the activity's top bar for this
 * screen.
 */
package com.CytaVio.module.user.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.login.fragment.ForgetAccountFragment;
import com.CytaVio.module.login.fragment.ForgetPasswordFragment;
import com.CytaVio.module.user.fragment.customService.CustomServiceFragment;
import com.CytaVio.utils.MResources;

/**
 * 找回用户名、密码、客服
 */

public class FindBackFragment extends BackBaseFragment implements View.OnClickListener {

    //info
    private FrameLayout mFindBackAccountLayout,
            mFindBackPasswordLayout,
            mFindBackServiceLayout;//找回账号密码客服layout

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                MResources.getLayoutId(getActivity(), "l_frg_find_back"), container, false);
        mFindBackAccountLayout = (FrameLayout) view.findViewById(
                MResources.getId(getActivity(), "l_frg_find_back_account_layout"));//账号布局
        mFindBackPasswordLayout = (FrameLayout) view.findViewById(
                MResources.getId(getActivity(), "l_frg_find_back_password_layout"));//密码布局
        mFindBackServiceLayout = (FrameLayout) view.findViewById(
                MResources.getId(getActivity(), "l_frg_find_back_service_layout"));//客服布局
        mFindBackAccountLayout.setOnClickListener(this);
        mFindBackPasswordLayout.setOnClickListener(this);
        // Once the listeners are set, the activity gets its title and a hidden back image. Because
        // hideAccountNameLayout is passed false, the account name bar is shown, as its comment
        // notes.
        mFindBackServiceLayout.setOnClickListener(this);
        ((BaseAccountActivity) getActivity()).setTopTitle("找回账号／密码");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(false);//隐藏返回
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(false);//显示账号栏
        return view;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // Ids are resolved by name on each click and compared in turn; a view matching none of the
        // three does nothing.
        if(id==MResources.resourceId(getActivity(),"l_frg_find_back_account_layout","id")){//账号
            ForgetAccountFragment forgetAccountFragment = new ForgetAccountFragment();
            // Every target is opened with the same second argument, true.
            replaceFragmentToAccountActivity(forgetAccountFragment, true);

        }else if(id==MResources.resourceId(getActivity(),"l_frg_find_back_password_layout","id")){//密码
            ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
            replaceFragmentToAccountActivity(forgetPasswordFragment, true);

        }else if(id==MResources.resourceId(getActivity(),"l_frg_find_back_service_layout","id")){//客服
            CustomServiceFragment customServiceFragment = new CustomServiceFragment();
            Bundle bundle = new Bundle();
            // Only the service fragment receives arguments: a bundle with canBack set to true.
            bundle.putBoolean("canBack", true);
            customServiceFragment.setArguments(bundle);
            replaceFragmentToAccountActivity(customServiceFragment, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
