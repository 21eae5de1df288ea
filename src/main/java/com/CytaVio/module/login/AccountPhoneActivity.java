/*
 * Hosts one of two login fragments inside the shared login layout, picked by the "showPage" extra,
 * and decides what the back key does. onCreate reads the extras, chooses the phone-login or
 * account-password fragment and hands it any prefilled text as an argument. Back presses go
 * through onKeyDown. When getCanGoBack finds a top-level login page showing, the activity
 * finishes. Otherwise the fragment last registered through setFragment is asked to pop its own
 * stack. A static field exposes the live instance and is cleared on destroy.
 */
package com.CytaVio.module.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.BackListener;
import com.CytaVio.module.BaseActivity;
import com.CytaVio.module.login.fragment.KAccountPwdLoginFragment;
import com.CytaVio.module.login.fragment.KPhoneLoginFragment;
import com.CytaVio.module.point.FloatManger;
import com.CytaVio.utils.ActivityListUtil;
import com.CytaVio.utils.MResources;

public class AccountPhoneActivity extends BaseActivity implements BackListener {

    /**
     * Holds the most recently created instance. onDestroy clears it only while it still refers to
     * the instance being destroyed, so an older instance finishing late does not wipe a newer
     * one's reference.
     */
    public static Activity mAccountPhoneActivity;
    /**
     * Set through setFragment and used by onKeyDown to pop the back stack when finishing is not
     * allowed. While it is null, the back key falls through to the default handling.
     */
    private BackBaseFragment backBaseFragment;

    //根据参数进入不同的fragment
    public static final String SHOW_PAGW = "showPage";
    /**
     * Key of the extra whose text is forwarded to the chosen fragment: as a mobile number for page
     * 2, or as an account name for page 3.
     */
    public static final String PASS_TEXT = "pass_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityListUtil.addActivity(this);

        mAccountPhoneActivity = this;

        Bundle bundle = getIntent().getExtras();
        int showPage = 0;
        String textStr = "";
        // With no extras, or with a showPage other than 2 or 3, no fragment is added and the
        // content frame stays empty.
        if (bundle != null) {
            showPage = bundle.getInt(SHOW_PAGW);
            textStr = bundle.getString(PASS_TEXT);
            // The container id is looked up by resource name at run time rather than through a
            // generated R constant.
            int frameId = MResources.resourceId(this,"contentFrame", "id") ;
            switch (showPage) {
                case 2:
                    //手机登录
                    KPhoneLoginFragment kPhoneLoginFragment = new KPhoneLoginFragment();
                    // getString can return null here, and TextUtils.isEmpty treats null as empty,
                    // so the fragment then gets no arguments bundle at all.
                    if (!TextUtils.isEmpty(textStr)) {
                        Bundle kPhoneLoginBundle = new Bundle();
                        kPhoneLoginBundle.putString("use_mobile_num", textStr);
                        kPhoneLoginFragment.setArguments(kPhoneLoginBundle);
                    }
                    addFragmentToActivity(
                            getFragmentManager(), kPhoneLoginFragment, frameId);
                    break;
                case 3:
                    //账号登录
                    KAccountPwdLoginFragment kAccountPwdLoginFragment = new KAccountPwdLoginFragment();
                    if (!TextUtils.isEmpty(textStr)) {
                        Bundle kAccountPwdLoginBundle = new Bundle();
                        kAccountPwdLoginBundle.putString("use_account_name", textStr);
                        kAccountPwdLoginFragment.setArguments(kAccountPwdLoginBundle);
                    }
                    addFragmentToActivity(
                            getFragmentManager(), kAccountPwdLoginFragment, frameId);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public int getContentViewId() {
        return MResources.resourceId(this,"l_activity_login_base", "layout");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatManger.getInstance().hideFloatingView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAccountPhoneActivity == this) {
            mAccountPhoneActivity = null;
        }
    }


    /**
     * 返回键是否可以直接关闭当前页面
     */
    public boolean getCanGoBack() {
        // The result is true only when none of the three sub-page tags is visible and either
        // kPhoneLogin or kAccountPwdLogin is. For example, with kPhoneCodeLogin visible the result
        // is false whatever else shows, so back pops instead of closing.
        boolean canGoBack = false; //默认不能返回
        //kPhonePwdLogin kAccountRegister kPhoneCodeLogin 不能直接返回到上一个fragment,必须先返回到账号登录或者手机号登录页面才能返回
        if (!whenFragmentIsShowing("kPhonePwdLogin") && !whenFragmentIsShowing("kAccountRegister") && !whenFragmentIsShowing("kPhoneCodeLogin")) {
            if (whenFragmentIsShowing("kPhoneLogin")) {
                canGoBack = true;
            } else if (whenFragmentIsShowing("kAccountPwdLogin")) {
                canGoBack = true;

            }
        }
        return canGoBack ;
    }

    /**
     * 判断根据指定的fragment  是否在显示
     */
    private boolean whenFragmentIsShowing(String fragmentTag) {
        // An empty or null tag yields false without asking the FragmentManager. A fragment that is
        // added but hidden also counts as not showing, because isVisible is false for it.
        boolean isShow = false;
        if (!TextUtils.isEmpty(fragmentTag)) {
            Fragment fragment =getFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment!=null&&fragment.isVisible()){
                isShow = true;
            }
        }
        return isShow;
    }


    @Keep
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getCanGoBack()) {
                finish() ;
                return true;
            } else {
                if (backBaseFragment != null) {
                    backBaseFragment.popStack();
                    return true;
                }
            }
        }
        // Keys other than back, and back with no registered fragment, go to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setFragment(BackBaseFragment backFragment) {
        // Only the latest call counts: an earlier fragment is replaced, not stacked.
        backBaseFragment = backFragment ;
    }

}
