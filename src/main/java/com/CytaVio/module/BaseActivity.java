/*
 * Base activity that sets up a titleless, fullscreen window with a transparent decor background,
 * inflates the layout from getContentViewId and owns a CompositeSubscription until destroy.
 * Helpers add or replace fragments in a container, giving known login, pay and account fragment
 * types fixed tags so they can later be found by tag. Permission results are forwarded to
 * PermissionsUtil, and a GDT "START_APP" action is logged on every resume while AppConfig.openGdt
 * is set.
 */
package com.CytaVio.module;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.fragment.KAccountPwdLoginFragment;
import com.CytaVio.module.login.fragment.KLoginAccountSwitchFragment;
import com.CytaVio.module.login.fragment.KLoginFirstFragment;
import com.CytaVio.module.login.fragment.KPhoneLoginFragment;
import com.CytaVio.module.login.fragment.KProtocolFragment;
import com.CytaVio.module.pay.fragment.PayViewFragment;
import com.CytaVio.module.pay.fragment.UnionInfoFragment;
import com.CytaVio.module.user.fragment.account.BindPhoneFragment;
import com.CytaVio.module.user.fragment.account.ChangeAccountFragment;
import com.CytaVio.module.user.fragment.account.FindBackFragment;
import com.CytaVio.module.user.fragment.account.RealNameValidateFragment;
import com.CytaVio.module.user.fragment.account.UserCenterFragment;
import com.CytaVio.module.user.fragment.customService.CustomServiceFragment;
import com.CytaVio.module.user.fragment.giftBag.GiftBagFragment;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.qq.gdt.action.GDTAction;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends FragmentActivity {

    //运行后是否可以点击返回按键
    private boolean canback = true;
    /**
     * Created at the end of onCreate and cleared in onDestroy, so it is null during setContentView
     * and initData.
     */
    protected CompositeSubscription mSubscription = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after the window setup because requestWindowFeature must be called before any
        // content is added.
        setContentView(getContentViewId());
        //设置页面提交容器的背景为透明色
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initData();

        mSubscription = new CompositeSubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every onResume, not only the first one, whenever the flag is on.
        if (AppConfig.openGdt) {
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消页面切换动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() unsubscribes everything added so far and leaves the composite reusable.
        mSubscription.clear();
    }

    private void initData() {

    }

    /**
     * Adds rather than replaces, so any fragment already in frameId stays underneath; nothing is
     * put on the back stack. Like any commit, it throws if called after the activity's state has
     * been saved.
     */
    public void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment,
                                      int frameId) {
        LUtils.checkNotNull(fragmentManager);
        LUtils.checkNotNull(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first matching branch wins, so a fragment matching several types gets the earliest
        // tag; types not listed are added with no tag.
        if (fragment instanceof KLoginFirstFragment) {
            transaction.add(frameId, fragment, "login");
        } else if (fragment instanceof UnionInfoFragment) {
            transaction.add(frameId, fragment, "unionInfo");
        } else if (fragment instanceof KLoginAccountSwitchFragment) {
            transaction.add(frameId, fragment, "loginAccountSwitch");
        } else if (fragment instanceof KPhoneLoginFragment) {
            transaction.add(frameId, fragment, "kPhoneLogin");
        } else if (fragment instanceof KAccountPwdLoginFragment) {
            transaction.add(frameId, fragment, "kAccountPwdLogin");
        } else {
            transaction.add(frameId, fragment);
        }
        transaction.commit();
    }

    /**
     * replace removes every fragment currently in frameId before adding this one; no tag and no
     * back-stack entry are used.
     */
    public void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment,
                                          int frameId) {
        LUtils.checkNotNull(fragmentManager);
        LUtils.checkNotNull(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commit();
    }

    /**
     * 1、进入个人中心
     * 2、修改密码
     * 3、充值
     * 4、绑定手机号码
     * 5、客服
     */
    public void addFragmentToAccountActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        LUtils.checkNotNull(fragmentManager);
        LUtils.checkNotNull(fragment);

        // Any id of 0 or less falls back to the account host container looked up by resource name;
        // for example, passing 0 places the fragment in l_account_base_fragment_host.
        if (frameId <= 0) {
            frameId = MResources.getId(this, "l_account_base_fragment_host");
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // These tags are what later findFragmentByTag lookups must use; ChangeAccountFragment is
        // tagged "bindAccount", not a name derived from its class.
        if (fragment instanceof UserCenterFragment) {
            transaction.add(frameId, fragment, "userCenter");
        } else if (fragment instanceof PayViewFragment) {
            transaction.add(frameId, fragment, "payView");
        } else if (fragment instanceof CustomServiceFragment) {
            transaction.add(frameId, fragment, "customService");
        } else if (fragment instanceof FindBackFragment) {
            transaction.add(frameId, fragment, "findBack");
        } else if (fragment instanceof BindPhoneFragment) {
            transaction.add(frameId, fragment, "bindPhone");
        } else if (fragment instanceof KProtocolFragment) {
            transaction.add(frameId, fragment, "protocol");
        } else if (fragment instanceof GiftBagFragment) {
            transaction.add(frameId, fragment, "giftBag");
        } else if (fragment instanceof ChangeAccountFragment) {
            transaction.add(frameId, fragment, "bindAccount");
        } else if (fragment instanceof RealNameValidateFragment) {
            transaction.add(frameId, fragment, "realNameValidate");
        } else {
            transaction.add(frameId, fragment);
        }
        transaction.commit();
    }

    /**
     * Layout resource id that onCreate inflates after the window flags are set.
     */
    public abstract int getContentViewId();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called after super so that callbacks registered with PermissionsUtil receive the request
        // code and grant results.
        PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
