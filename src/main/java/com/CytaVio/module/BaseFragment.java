/*
 * Base fragment that gives each subclass a tag equal to its runtime class name and an Rx
 * CompositeSubscription that is created on attach and cleared on pause. Two helpers put fragments
 * into the activity's containers, looking up container ids by resource name. One adds into
 * "contentFrame"; the other replaces into "l_account_base_fragment_host" with custom animations.
 * Both tag certain fragment types and can push the transaction onto the back stack. stringIsEmpty
 * shows a toast when an input is empty.
 */
package com.CytaVio.module;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CytaVio.module.login.fragment.KAccountPwdRegisterFragment;
import com.CytaVio.module.login.fragment.KLoginFirstFragment;
import com.CytaVio.module.login.fragment.KPhoneCodeLoginFragment;
import com.CytaVio.module.login.fragment.KPhonePwdLoginFragment;
import com.CytaVio.module.pay.fragment.PayWebFragment;
import com.CytaVio.module.pay.fragment.UnionInfoFragment;
import com.CytaVio.module.user.fragment.account.BindPhoneFragment;
import com.CytaVio.module.user.fragment.account.ChangeAccountFragment;
import com.CytaVio.module.user.fragment.account.RealNameValidateFragment;
import com.CytaVio.module.user.fragment.giftBag.GiftBagDetailFragment;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;

import rx.subscriptions.CompositeSubscription;

/**
 * 1、保存Tag
 * 2、提供添加fragment入容器的方法
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Evaluated at construction with the runtime class, so each subclass gets its own fully
     * qualified name, not this base class's name.
     */
    public String FRAGMENT_TAG = getClass().getName();
    protected CompositeSubscription mSubscription = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fresh composite is created on each attach, so the field is null until the fragment is
        // first attached.
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause cancels subscriptions as soon as the fragment leaves the foreground,
        // not only when it is destroyed.
        mSubscription.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds rather than replaces, so earlier fragments remain in contentFrame; with addToBackStack,
     * pressing back removes only the fragment added here.
     */
    protected void replaceFragmentToActivity(Fragment fragment, boolean addToBackStack) {
        LUtils.checkNotNull(fragment);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The id is resolved by name at runtime, so this must run while the fragment is attached;
        // otherwise getActivity and getFragmentManager return null.
        int containerViewId = MResources.resourceId(getActivity(), "contentFrame", "id");

        if (fragment instanceof KPhoneCodeLoginFragment) {
            transaction.add(containerViewId, fragment, "kPhoneCodeLogin");
        } else if (fragment instanceof KAccountPwdRegisterFragment) {
            transaction.add(containerViewId, fragment, "kAccountRegister");
        } else if (fragment instanceof KLoginFirstFragment) {
            transaction.add(containerViewId, fragment, "kLoginFirst");
        } else if (fragment instanceof KPhonePwdLoginFragment) {
            transaction.add(containerViewId, fragment, "kPhonePwdLogin");
        } else {
            transaction.add(containerViewId, fragment);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Returns true and shows errorMsg when the string is null or empty; for example, "" shows the
     * toast and returns true, while " " returns false because whitespace is not empty.
     */
    public boolean stringIsEmpty(String string, String errorMsg) {
        boolean result = false;
        if (TextUtils.isEmpty(string)) {
            ToastUtil.toastMsg(getActivity(), errorMsg);
            result = true;
        }
        return result;
    }

    public void replaceFragmentToAccountActivity(Fragment fragment, boolean addToBackStack) {
        LUtils.checkNotNull(fragment);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // The arguments are enter, exit, popEnter and popExit in that order, and they apply only
        // to operations added after this call, so the call must precede replace.
        transaction.setCustomAnimations(MResources.getAnimId(getActivity(),
                "l_account_fragment_enter"),
                MResources.getAnimId(getActivity(), "l_fragment_pop_exit"),
                MResources.getAnimId(getActivity(), "l_fragment_pop_enter"),
                MResources.getAnimId(getActivity(), "l_account_fragment_exit"));

        int containerViewId = MResources.resourceId(getActivity(),
                "l_account_base_fragment_host", "id");
        if (fragment instanceof PayWebFragment) {
            transaction.replace(containerViewId, fragment, "payWeb");
        } else if (fragment instanceof UnionInfoFragment) {
            transaction.replace(containerViewId, fragment, "unionInfo");
        } else if (fragment instanceof RealNameValidateFragment) {
            transaction.replace(containerViewId, fragment, "realNameValidate");
        } else if (fragment instanceof GiftBagDetailFragment) {
            transaction.replace(containerViewId, fragment, "giftBagDetail");
        } else if (fragment instanceof ChangeAccountFragment) {
            transaction.replace(containerViewId, fragment, "userAttendToChangeAccount");
        } else if (fragment instanceof BindPhoneFragment) {
            // A BindPhoneFragment gets the "userAttendToBindPhone" tag only when it has no
            // arguments, so a lookup by that tag never finds an instance created with arguments.
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                transaction.replace(containerViewId, fragment);
            } else {
                transaction.replace(containerViewId, fragment, "userAttendToBindPhone");
            }
        } else {
            transaction.replace(containerViewId, fragment);
        }
        // The back-stack entry records the replace, so pressing back restores the fragments that
        // were in the container before.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
