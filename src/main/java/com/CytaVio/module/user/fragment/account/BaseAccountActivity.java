/*
 * Hosts the account screens in one activity: onCreate reads the int extra "showingType" and adds
 * the matching fragment to the host container, and any value outside 0–9 adds nothing. Each shown
 * fragment can register itself through setFragment, and the back button and back key then pop that
 * fragment's stack. The close button, the back key and getVisibleFragment share the launch flags
 * and isRealNamePageShowing to decide whether to finish, to ask before leaving a payment, or to
 * stay while real-name validation is still required. The content height grows and shrinks in
 * steps: a worker thread emits sizes and the main thread applies them.
 */
package com.CytaVio.module.user.fragment.account;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.BackListener;
import com.CytaVio.module.BaseActivity;
import com.CytaVio.module.login.fragment.KProtocolFragment;
import com.CytaVio.module.pay.fragment.PayViewFragment;
import com.CytaVio.module.user.fragment.customService.CustomServiceFragment;
import com.CytaVio.module.user.fragment.giftBag.GiftBagFragment;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description:底部的activity
 *
 */
public class BaseAccountActivity extends BaseActivity implements BackListener {

    private LinearLayout mLlAccountNameLayout;
    private RelativeLayout mRlHostParentLayout;
    private RelativeLayout mRlContentView;
    private TextView mTvTitle;
    private TextView mTvAccountName;
    private TextView mTvVersion;
    private FrameLayout mIvBack;
    private FrameLayout mIvClose;
    private TextView mTvChangeAccount;

    /**
     * Height from the content view's layout params, saved when autoLayoutHeightBySubViewHeight
     * starts growing it; resetViewHeight shrinks back to this value.
     */
    private int mMBeginHeight;//初始化的高度
    /**
     * The content view's own params object, saved when growth starts; non-null means a reset is
     * pending, and resetViewHeight sets it back to null.
     */
    private ViewGroup.LayoutParams mMRlBaseLayoutParams = null;

    /**
     * The fragment that last registered through setFragment; the back button and back key pop its
     * stack and then clear this field until another fragment registers.
     */
    private BackBaseFragment backBaseFragment;

    /**
     * True only when the bind-phone page opened the activity directly, so back on that page closes
     * the activity instead of popping.
     */
    private boolean isBindPhoneLaunch;
    private boolean isBindAccountLaunch;
    /**
     * Set when the change-account page is opened from the header link; back on that page then pops
     * instead of closing.
     */
    private boolean isToChangeAccountFragment = false;
    /**
     * Read by callPollingByUserType to decide whether to start polling; getVisibleFragment resets
     * it on each call.
     */
    private boolean isRealNamePageShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // 默认显示用户中心
        int showingType = getIntent().getIntExtra("showingType", 0);
        // Every case below adds its fragment to this same container.
        int containerViewId = MResources.getId(this, "l_account_base_fragment_host");
        switch (showingType) {
            case 0:
                //进入用户中心
                UserCenterFragment userCenterFragment = new UserCenterFragment();
                addFragmentToAccountActivity(getFragmentManager(), userCenterFragment, containerViewId);
                break;
            case 1:
                //进入用户详情
                UserInfoFragment userInfoFragment = new UserInfoFragment();
                addFragmentToAccountActivity(getFragmentManager(), userInfoFragment, containerViewId);
                break;
            case 2:
                //进入充值界面
                PayViewFragment payViewFragment = new PayViewFragment();
                addFragmentToAccountActivity(getFragmentManager(), payViewFragment, containerViewId);
                break;
            case 3:
                //进入客服中心
                CustomServiceFragment customServiceFragment = new CustomServiceFragment();
                addFragmentToAccountActivity(getFragmentManager(), customServiceFragment, containerViewId);
                break;
            case 4:
                //进入密码找回
                FindBackFragment findBackFragment = new FindBackFragment();
                addFragmentToAccountActivity(getFragmentManager(), findBackFragment, containerViewId);
                break;
            case 5:
                //进入绑定手机
                hideAccountNameLayout(true);
                BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("shouldShowBack", false);
                bindPhoneFragment.setArguments(bundle);
                addFragmentToAccountActivity(getFragmentManager(), bindPhoneFragment, containerViewId);
                isBindPhoneLaunch = true;
                break;
            case 6:
                //进入协议界面
                KProtocolFragment kProtocolFragment = new KProtocolFragment();
                // Forwards the caller's protocol type unchanged, with 0 when the extra is absent.
                int protocol_type = getIntent().getIntExtra("protocol_Type", 0);
                Bundle newBundle = new Bundle();
                newBundle.putInt("protocol_Type", protocol_type);
                kProtocolFragment.setArguments(newBundle);
                addFragmentToAccountActivity(getFragmentManager(), kProtocolFragment, containerViewId);
                break;
            case 7:
                //进入礼包界面
                GiftBagFragment giftBagFragment = new GiftBagFragment();
                addFragmentToAccountActivity(getFragmentManager(), giftBagFragment, containerViewId);
                break;
            case 8:
                //进入账号修改
                hideAccountNameLayout(true);
                ChangeAccountFragment changeAccountFragment = new ChangeAccountFragment();
                Bundle bindAccountBundle = new Bundle();
                bindAccountBundle.putBoolean("shouldShowBack", false);
                changeAccountFragment.setArguments(bindAccountBundle);
                addFragmentToAccountActivity(getFragmentManager(), changeAccountFragment, containerViewId);
                isBindAccountLaunch = true;
                break;
            case 9:
                //进入实名认证
                isRealNamePageShowing = true;
                hideAccountNameLayout(true);
                RealNameValidateFragment realNameValidateFragment = new RealNameValidateFragment();
                Bundle realNameValidateBundle = new Bundle();
                realNameValidateBundle.putBoolean("shouldShowBack", false);
                realNameValidateFragment.setArguments(realNameValidateBundle);
                addFragmentToAccountActivity(getFragmentManager(), realNameValidateFragment, containerViewId);
            default:
                break;
        }
        // 注册监听器
        LSDK.getInstance().setLogoutListener(this);
    }

    /**
     * 退出登录，关闭当前activity
     */
    public void dismissCurrentActivity() {
        finish();
    }

    private void initView() {

        this.mLlAccountNameLayout = ((LinearLayout) findViewById(MResources.getId(this, "l_account_base_account_name_layout")));
        this.mRlHostParentLayout = ((RelativeLayout) findViewById(MResources.getId(this, "id_host_parent_layout")));
        this.mRlContentView = ((RelativeLayout) findViewById(MResources.getId(this, "id_base_account")));
        this.mTvTitle = ((TextView) findViewById(MResources.getId(this, "l_account_base_title")));
        this.mTvAccountName = ((TextView) findViewById(MResources.getId(this, "l_account_base_account_name")));
        this.mTvVersion = ((TextView) findViewById(MResources.getId(this, "l_account_base_version")));
        this.mIvBack = ((FrameLayout) findViewById(MResources.getId(this, "l_account_base_back")));
        this.mIvClose = ((FrameLayout) findViewById(MResources.getId(this, "l_account_base_close")));
        // Shows the global account until a fragment calls setCurrentAccountName.
        mTvAccountName.setText("当前账号:" + AppConfig.account);
        String okSdkVersion = LUtils.getMeteData(getApplicationContext(), "okSdkVersion");
        // Falls back to "v5.4" when the manifest meta-data value is missing or empty.
        if (!TextUtils.isEmpty(okSdkVersion)) {
            mTvVersion.setText("v" + okSdkVersion);
        } else {
            mTvVersion.setText("v5.4");
        }

        mTvChangeAccount = ((TextView) findViewById(MResources.getId(this, "l_account_base_change_account")));
        // The change-account link is offered only for one-key login; otherwise it is removed from
        // layout.
        if (AppConfig.isOneKey) {
            mTvChangeAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //说明一键登录, 进入账号修改页面
                    ChangeAccountFragment changeAccountFragment = new ChangeAccountFragment();
                    Bundle changeAccountBundle = new Bundle();
                    changeAccountBundle.putBoolean("shouldShowBack", true);
                    changeAccountFragment.setArguments(changeAccountBundle);
                    // Makes getVisibleFragment return false on the change-account page, so back
                    // pops to the previous page instead of closing.
                    isToChangeAccountFragment = true;
                    // Needs a fragment to have registered through setFragment first, because the
                    // replacement goes through backBaseFragment.
                    backBaseFragment.replaceFragmentToAccountActivity(changeAccountFragment, true);
                }
            });
        } else {
            mTvChangeAccount.setVisibility(View.GONE);
        }

        this.mIvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the field after popping makes a second tap do nothing until the next
                // fragment registers.
                if (backBaseFragment != null) {
                    backBaseFragment.popStack();
                    backBaseFragment = null;
                }
            }
        });

        this.mIvClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A logged-in user who must register a real name but has no ID card cannot close
                // the activity; only a notice is shown. Visitors skip this check.
                if (!AppConfig.VISITOR) {
                    if (AppConfig.isHadToRealNameRegister && !AppConfig.isIDCard) {
                        DialogUtil.showTipTwoDialog(BaseAccountActivity.this, AppConfig.noticeContentOfValidate, null, "确定", false);
                        return;
                    }
                }

                final Fragment payViewFragment = getFragmentManager().findFragmentByTag("payView");
                // Leaving a visible payment page needs confirmation; otherwise polling starts if
                // needed, any pending web-pay result is reported, and the activity finishes.
                if (payViewFragment != null && payViewFragment.isVisible()) {
                    //取消支付
                    cancelPayDialog();
                } else {
                    callPollingByUserType();
                    isToCallbackPayResult();
                    finish();
                }
            }
        });
    }

    /**
     * 获取布局id
     */
    @Override
    public int getContentViewId() {
        return MResources.getLayoutId(this, "l_activity_account_base");
    }

    /**
     * 判断Fragment正在显示
     */
    public boolean getVisibleFragment() {
        // Returns true when back should close the whole activity. The tags are tested in order and
        // the first visible one decides. For example, "bindPhone" shown on a direct launch (case
        // 5) returns true, while the same page reached from the user center returns false.
        isRealNamePageShowing = false;
        if (whenFragmentIsShowing("userAttendToChangeAccount")) {
            return !isToChangeAccountFragment;
        } else if (whenFragmentIsShowing("userAttendToBindPhone")) {
            return true;
        } else if (whenFragmentIsShowing("payView")) {
            return false;
        } else if (whenFragmentIsShowing("customService")) {
            return true;
        } else if (whenFragmentIsShowing("findBack")) {
            return true;
        }else if (whenFragmentIsShowing("payWeb")) {
            // Like payView, the web pay page asks before the payment is left.
            return false;
        } else if (whenFragmentIsShowing("unionInfo")) {
            return true;
        } else if (whenFragmentIsShowing("protocol")) {
            return true;
        } else if (whenFragmentIsShowing("bindPhone")) {
            return isBindPhoneLaunch;
        } else if (whenFragmentIsShowing("bindAccount")) {
            return isBindAccountLaunch;
        }else if (whenFragmentIsShowing("userCenter")) {
            return true;
        }else if (whenFragmentIsShowing("realNameValidate")) {
            // Sets the flag here so that the polling in onKeyDown starts after this check.
            isRealNamePageShowing = true;
            if (!AppConfig.VISITOR) {
                // Returns false after showing the notice; onKeyDown then skips the payment branch
                // and swallows the key because the same condition holds.
                if (AppConfig.isHadToRealNameRegister && !AppConfig.isIDCard) {
                    DialogUtil.showTipTwoDialog(this, AppConfig.noticeContentOfValidate, null, "确定", false);
                    return false;
                }
            }
        }
        // Reached when no known tag is visible, or on the real-name page once validation is no
        // longer required; onKeyDown then tries to pop the stack.
        return false;
    }

    /**
     * 判断指定tag的Fragment是否正在显示
     */
    private boolean whenFragmentIsShowing(String fragmentTag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        // A fragment that has been added but is hidden or detached counts as not showing.
        return (fragment != null) && (fragment.isVisible());
    }

    @Override
    @Keep
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //当fragment在账号,忘记密码,绑定账号,绑定手机的时候直接关闭当前界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // getVisibleFragment must run before callPollingByUserType, because it sets or clears
            // isRealNamePageShowing.
            if (getVisibleFragment()) {
                isToCallbackPayResult();
                callPollingByUserType();
                finish();
            } else {
                Fragment payWebFragment = getFragmentManager().findFragmentByTag("payWeb");
                Fragment payViewFragment = getFragmentManager().findFragmentByTag("payView");
                // Either payment page, native or web, asks before the activity is closed.
                if ((payWebFragment != null && payWebFragment.isVisible()) || (payViewFragment != null && payViewFragment.isVisible())) {
                    cancelPayDialog();
                    return true;
                } else {
                    if (!AppConfig.VISITOR) {
                        if (AppConfig.isHadToRealNameRegister && !AppConfig.isIDCard) {
                            // Consumes the key without doing anything, so the user stays on the
                            // page until validation is done.
                            return true;
                        }
                    }

                    callPollingByUserType();
                    //说明当前处于用户中心的子Fragment,则退回到用户中心即可
                    if (backBaseFragment != null) {
                        backBaseFragment.popStack();
                        backBaseFragment = null;
                        // Returning true stops the default back handling from also finishing the
                        // activity.
                        return true;
                    }
                }

            }
        }
        // Reached when nothing was popped, so the system's normal back handling applies.
        return super.onKeyDown(keyCode, event);
    }

    //轮询
    public void callPollingByUserType() {
        // Polls only when the real-name page was last seen as showing; visitors use visitor
        // polling, and other users pass the SDK's current adult status.
        if (isRealNamePageShowing) {
            if (AppConfig.VISITOR) {
                LSDK.getInstance().callVisitorPolling();
            } else {
                LSDK.getInstance().callValidMonitorPolling(LSDK.getInstance().getAdultAtPresent());
            }
        }
    }

    /**
     * Dialog询问
     */
    private void cancelPayDialog() {
        DialogUtil.showTipDialog(this, "是否取消支付？", new DialogUtil.OnTipEnsureListener() {
            @Override
            public void ensure() {
                isToCallbackPayResult();
                finish();
            }
        });
    }

    /**
     * 退出webPay时回调消息
     */
    private void isToCallbackPayResult() {
        // The global flag is cleared before the callback, so the result is reported only once per
        // web-pay showing, whichever exit path runs first.
        if (AppConfig.isPayWebViewIsShowing) {
            AppConfig.isPayWebViewIsShowing = false;
            LSDK.getInstance().callbackPayResult();
        }
    }

    /**
     * 点击空白区域隐藏数据
     */
    public void clickEmptyZoneToHideAll(View view) {
        // Reports any pending web-pay result before finishing, the same as the close button's
        // final branch.
        isToCallbackPayResult();
        finish();
    }

    /**
     * 设置顶部title
     */
    public void setTopTitle(String title) {
        this.mTvTitle.setText(title);
    }

    /**
     * 设置顶部 显示当前登录的账号
     */
    public void setCurrentAccountName(String accountName) {
        // An empty or null name falls back to the globally stored account.
        if (!TextUtils.isEmpty(accountName)) {
            this.mTvAccountName.setText("当前账号:" + accountName);
        } else {
            this.mTvAccountName.setText("当前账号:" + AppConfig.account);
        }

        // Only hides the link; this method never makes it visible again.
        if (!AppConfig.isOneKey) {
            mTvChangeAccount.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏顶部账号和版本一栏
     */
    public void hideAccountNameLayout(boolean isAnim) {
        // 隐藏账号栏
        if (isAnim) {
            // With animation, a new thread waits about 100 ms and then completes, and onCompleted
            // hides the bar on the main thread. This is the path used by onCreate.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            mLlAccountNameLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        } else {
            mLlAccountNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示顶部账号和版本一栏
     */
    public void showAccountNameLayout() {
        // 显示账号栏
        mLlAccountNameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 根据传入的子View高度动态改变View的高度，最高不超过屏幕可用高度
     */
    public void autoLayoutHeightBySubViewHeight(final int subViewHeight) {
        // Grows the content only when the sub-view is taller than the host's measured height. For
        // example, host 400 and sub-view 600 give a distance of 200; with a measured content
        // height of 500 the target is 700, reached in steps of 40.
        if (subViewHeight > 0) {
            //改变高度
            final int currentHeight = mRlHostParentLayout.getMeasuredHeight();
            //子View高度大于父View高度才需要进行高度改变
            if (subViewHeight > currentHeight) {
                final int mBaseMeasuredHeight = mRlContentView.getMeasuredHeight();
                //获取原始高度参数
                mMRlBaseLayoutParams = mRlContentView.getLayoutParams();
                mMBeginHeight = mMRlBaseLayoutParams.height;
                final int heightDistance = subViewHeight - currentHeight;
                final int screenHeight = LUtils.getScreenHeight(this);
                final int tempHeight = mBaseMeasuredHeight + heightDistance;
                // Splits the growth into about five steps; the minimum of 1 keeps the loop moving
                // when the distance is under 5, for example 3 / 5 = 0.
                final int onceDistance = Math.max(1, heightDistance / 5);

                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        int allHeight = tempHeight;
                        // Caps the height 20 px below the screen; for example, a 1920 px screen
                        // limits it to 1900.
                        if (allHeight >= screenHeight) {
                            //设置一个可用最高高度, 最高顶部有20px空间
                            allHeight = screenHeight - 20;
                        }
                        //设置高度渐变
                        ViewGroup.LayoutParams layoutParams = mRlContentView.getLayoutParams();
                        // Runs on the worker thread, adding onceDistance and clamping at
                        // allHeight, then pausing 20 ms and emitting the params so the main thread
                        // can apply each step.
                        while (layoutParams.height < allHeight) {
                            layoutParams.height += onceDistance;
                            if (layoutParams.height > allHeight) {
                                layoutParams.height = allHeight;
                            }
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            subscriber.onNext(layoutParams);
                        }
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                if (o instanceof ViewGroup.LayoutParams) {
                                    // Setting the params again on the main thread makes the view
                                    // lay out at the new height.
                                    mRlContentView.setLayoutParams((ViewGroup.LayoutParams) o);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 是否显示返回按钮
     */
    public void setBackImageVisibility(boolean visibility) {
        if (visibility) {
            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFragment(BackBaseFragment baseFragment) {
        this.backBaseFragment = baseFragment;
    }

    /**
     * 重置view高度
     */
    public void resetViewHeight() {
        // Does nothing unless growth saved the params; otherwise it shrinks back to mMBeginHeight.
        if (mMRlBaseLayoutParams != null) {
            final int currentHeight = mMRlBaseLayoutParams.height;
            if (currentHeight > mMBeginHeight) {
                final int spaceDistance = currentHeight - mMBeginHeight;
                // For example, 700 back to 500 gives steps of 40, emitting 660, 620, 580 and 540.
                // At 500 the loop breaks, and onCompleted sets the exact start height.
                final int onceDistance = Math.max(1, spaceDistance / 5);

                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        int needToSetHeight = currentHeight;
                        while (needToSetHeight > mMBeginHeight) {
                            needToSetHeight -= onceDistance;
                            // Stops before emitting a value at or below the start, so the exact
                            // start height is applied only in onCompleted.
                            if (needToSetHeight <= mMBeginHeight) {
                                break;
                            }
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {

                            }
                            subscriber.onNext(needToSetHeight);
                        }

                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                // 重置最初的高度
                                mMRlBaseLayoutParams.height = mMBeginHeight;
                                mRlContentView.setLayoutParams(mMRlBaseLayoutParams);
                                //重置为空
                                mMRlBaseLayoutParams = null;
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // Each emitted height is applied on the main thread to the saved
                                // params object.
                                if (o != null && o instanceof Integer) {
                                    int needToSetHeight = (int) o;
                                    // 设置高度
                                    mMRlBaseLayoutParams.height = needToSetHeight;
                                    mRlContentView.setLayoutParams(mMRlBaseLayoutParams);
                                }
                            }
                        });
            } else {  // 没有渐变的直接重置
                // 重置最初的高度
                mMRlBaseLayoutParams.height = mMBeginHeight;
                mRlContentView.setLayoutParams(mMRlBaseLayoutParams);
                //重置为空
                mMRlBaseLayoutParams = null;
            }
        }
    }
}
