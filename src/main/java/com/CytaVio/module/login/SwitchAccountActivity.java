/*
 * Hosts the account-switch fragment when launched with showPage 1 and routes the back key.
 * onCreate adds the fragment only for that page value, leaving the frame empty for any other value
 * or for missing extras. onKeyDown consumes back while canGoBack sees the switch page visible and
 * the first-login page not visible. In any other state it asks the fragment registered via
 * setFragment to pop its stack. The static field holds the latest instance until that instance is
 * destroyed.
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
import com.CytaVio.module.login.fragment.KLoginAccountSwitchFragment;
import com.CytaVio.module.point.FloatManger;
import com.CytaVio.utils.ActivityListUtil;
import com.CytaVio.utils.MResources;

public class SwitchAccountActivity extends BaseActivity implements BackListener{

    public static Activity mSwitchActivity;
    private BackBaseFragment backBaseFragment;
    //跳转到哪个fragment
    public static final String SHOW_PAGW = "showPage";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityListUtil.addActivity(this);
        // Each new instance overwrites this reference, and onDestroy clears it only if it still
        // points here.
        mSwitchActivity = this ;
        Bundle bundle = getIntent().getExtras() ;
        int showPage = 0 ;
        if (bundle!=null) {
            showPage =  bundle.getInt(SHOW_PAGW);
            switch (showPage){
                case 1:
                    //账号切换
                    KLoginAccountSwitchFragment kLoginAccountSwitchFragment = new KLoginAccountSwitchFragment() ;
                    addFragmentToActivity(getFragmentManager(), kLoginAccountSwitchFragment, MResources.resourceId(this,"contentFrame", "id"));
                    break ;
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
        if (mSwitchActivity==this){
            mSwitchActivity =null ;
        }
    }


    public boolean canGoBack() {
        boolean isCanGoBack = false;
        // The result is true only when "loginAccountSwitch" is visible and "kLoginFirst" is not.
        // For example, once another page covers the switch page and it stops being visible, this
        // is false and back goes to popStack.
        if (!whenFragmentIsShowing("kLoginFirst") && whenFragmentIsShowing("loginAccountSwitch")) {
            isCanGoBack = true;
        }
        return isCanGoBack;
    }

    /**
     * 判断根据指定的fragment  是否在显示
     */
    private boolean whenFragmentIsShowing(String fragmentTag){
        boolean isShow = false ;
        // An empty or null tag returns false without a lookup.
        if (!TextUtils.isEmpty(fragmentTag)){
            Fragment fragment = getFragmentManager() . findFragmentByTag(fragmentTag);
            if (fragment!=null&&fragment.isVisible()){
                isShow = true ;
            }
        }
        return isShow ;
    }

    @Keep
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (canGoBack()) {
                // The key is consumed without finishing, so back on the switch page itself leaves
                // the activity open.
                return true ;
            } else {
                if (backBaseFragment!=null){
                    backBaseFragment.popStack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setFragment(BackBaseFragment backFragment) {
        backBaseFragment = backFragment ;
    }
}
