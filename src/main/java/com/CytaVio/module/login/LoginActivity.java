/*
 * Login entry screen that always places the first login fragment into the shared login layout and
 * keeps a static reference to its first live instance. Back presses are swallowed while
 * getVisibleFragment reports that first fragment. Otherwise they go to the fragment registered
 * through setFragment so it can pop its stack, falling back to default handling when none is
 * registered.
 */
package com.CytaVio.module.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.KeyEvent;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.BackListener;
import com.CytaVio.module.BaseActivity;
import com.CytaVio.module.login.fragment.KLoginFirstFragment;
import com.CytaVio.module.point.FloatManger;
import com.CytaVio.utils.ActivityListUtil;
import com.CytaVio.utils.MResources;

public class LoginActivity extends BaseActivity implements BackListener {

    public static Activity mLoginActivity;
    private BackBaseFragment backBaseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityListUtil.addActivity(this);

        // A second instance does not take over this field, and only the instance held here
        // clears it in onDestroy.
        if (mLoginActivity == null) {
            mLoginActivity = this;
        }

        // Added unconditionally on each onCreate, whether or not savedInstanceState is null.
        KLoginFirstFragment kLoginFirstFragment = new KLoginFirstFragment();
        addFragmentToActivity(
                getFragmentManager(), kLoginFirstFragment, MResources.resourceId(this,"contentFrame", "id"));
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
        if (mLoginActivity == this) {
            mLoginActivity = null;
        }
    }



    public Fragment getVisibleFragment(){
        // Only the fragment tagged "login" is considered, and only while it is visible. Every
        // other case returns null, which makes the instanceof test in onKeyDown false.
        Fragment login =getFragmentManager().findFragmentByTag("login");
        if (login!=null&&login.isVisible()){
        }else {
            login = null;
        }
        return login;
    }

    @Keep
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getVisibleFragment() instanceof KLoginFirstFragment){
                //首页不响应返回键
                return true;
            }else {
                // Back on any other page pops through the registered fragment. With none
                // registered, the key reaches the default handling.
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
