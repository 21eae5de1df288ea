/*
 * Shows a draggable logo in its own WindowManager window over the host activity, docks it to the
 * nearer screen edge, and after 3 s without a touch slides it half out as a narrow edge strip.
 * onTouch drives the flow: DOWN cancels the pending slide-out and restores full size, MOVE moves
 * the window and shows a hide zone at top centre, and UP picks the side, opens the user center on
 * a tap or offers a hide dialog if the logo was dropped in the zone. After a drag, three chained
 * RxJava jobs step mWmParams.x on new threads and apply each step on the main thread, giving a
 * slide and a small bounce. AnimationHandler delivers the delayed half-hide and holds the view
 * weakly. The constructor creates the handler before init, because init already posts the delayed
 * message.
 */
package com.CytaVio.module.point;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.BadgeView;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Root of the overlay window; the inflated logo layout is its only child, and it listens to
 * touches on that child.
 */
public class FloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Set when a menu item handled the menu dialog; onDismiss then skips re-showing the logo once
     * and resets the flag.
     */
    private boolean isBackPressed = false;
    /**
     * Message code for the delayed half-hide; AnimationHandler acts on it only while mCanHide is
     * still true.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    /**
     * Message code on which AnimationHandler only clears mShowLoader.
     */
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;

    /**
     * True until show() first brings the logo back; that first time show() also resets the image,
     * size and alpha.
     */
    private boolean mShowLoader = true;
    /**
     * True once the half-hide animation has ended; the next drag restores full size before moving.
     */
    boolean isShowHalfFloatImg = false;
    
    private WindowManager mWindowManager;
    /**
     * Params of the logo window: LEFT|TOP gravity, so x and y are pixel offsets from the top-left
     * corner and every drag or animation step writes them directly.
     */
    private WindowManager.LayoutParams mWmParams;
    /**
     * Params of the separate hide-zone window, 120 dp tall and three fifths of the screen wide.
     */
    private WindowManager.LayoutParams mWmParamsForHide;
    Context mContext;

    /**
     * Touch point inside the view at ACTION_DOWN; subtracting it from the raw screen point keeps
     * the grabbed spot under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Hide-zone view, inflated once and added to or removed from the window manager on each drag.
     */
    private View mHideLayout;
    private int mHideLayoutHeight;
    /**
     * Gate for the delayed half-hide: set by slideFloatViewToSide, cleared by a touch, by hiding,
     * by showDialog and by the handler once it acts.
     */
    private boolean mCanHide;
    private boolean mDraging;
    /**
     * Which edge the logo docks to; decided on ACTION_UP from whether x is at least half the
     * screen width.
     */
    boolean mIsRight;

    ImageView mIvFloatLogo;

    private ImageView mIvHide;
    private TextView mTvHide;
    
    private AnimationHandler mTimerHandler = null;
    /**
     * True once a move beyond the 4 px threshold happened in this gesture; on UP it separates a
     * drag from a tap.
     */
    private boolean isMove = false;
    /**
     * Lets setFloatViewGone and setFloatViewVisible act only on a real state change, so repeated
     * calls don't restart their animations.
     */
    private boolean isFloatViewGone = false;
    /**
     * Duration in ms of the shrink and spin animations, also the delay before the view is set
     * GONE.
     */
    private int floatViewAnimTime = 200;
    /**
     * Whether the hide zone shows its selected look, so images and texts are swapped only when the
     * logo enters or leaves the zone.
     */
    private boolean hideImgChange = false;
    /**
     * Measured hide-zone size; both stay 0 until the zone has been measured after being added.
     */
    private int mHideLayoutMeasureWidth = 0;
    private int mHideLayoutMeasureHeight = 0;
    
    /** FloatView 屏幕 右 点 x值*/       
    private int mFloatRightX = 0;
    /**
     * True while the dragged logo overlaps the hide zone; read on ACTION_UP to decide whether to
     * offer hiding.
     */
    private boolean isNeededToHideFloatView = false;
    /**
     * Tracks whether the hide zone is attached, so it is added at most once per drag and removed
     * only when present.
     */
    private boolean isHideLayoutAdded = false;
    /**
     * Cleared by hide() when the zone was attached and restored by show(); while false the zone is
     * neither added nor removed.
     */
    private boolean canAddOrRemoveHideLayout = true;
    /**
     * Edge slide: 8 px per step with a 3 ms sleep per step, 8 ms while the hide dialog is open.
     * Bounce: 3 px per step every 4 ms, up to 20 px inward from the docked position.
     */
    private int animIntervalTime = 3;
    private int animBounceIntervalTime = 4;
    private int incrementDistance = 8;
    private int bounceDistance = 20;
    private int moveBounce = 3;
    
    private BadgeView badgeView;

    /**
     * The handler must exist before init, which posts the delayed half-hide; setParamForHideLayout
     * runs after init because it needs mContext and mScreenWidth.
     */
    public FloatView(Context context) {
        super(context);
        mTimerHandler = new AnimationHandler(this);
        init(context);
        setParamForHideLayout();
        if (AppConfig.isFusion && AppConfig.FUSION_HIDE_FLOATVIEW) {
            hide();
        }
    }

    /**
     * Builds the hide-zone window params; e.g. on a 1080 px wide screen the zone is 1080 * 3 / 5 =
     * 648 px wide, centred at the top.
     */
    private void setParamForHideLayout() {
        mHideLayoutHeight = dp2px(mContext, 120);
        mWmParamsForHide = new WindowManager.LayoutParams();
        mWmParamsForHide.height = mHideLayoutHeight;
        mWmParamsForHide.width = mScreenWidth * 3 / 5;
        mWmParamsForHide.format = PixelFormat.TRANSPARENT;
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParamsForHide.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWmParamsForHide.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mWmParamsForHide.horizontalWeight = 2f;
        // The zone layout and its image and text are inflated only on the first call and reused
        // afterwards.
        if (mHideLayout == null) {
            mHideLayout =
                LayoutInflater.from(mContext).inflate(MResources.getLayoutId(mContext, "l_hide_float_layout"), null);
            mIvHide = (ImageView)mHideLayout.findViewById(MResources.getId(mContext, "l_hide_float_img"));
            mTvHide = (TextView)mHideLayout.findViewById(MResources.getId(mContext, "l_hide_float_text"));
        }
    }
    
    /**
     * Reads the screen size, creates the logo window at the left edge halfway down, adds it and
     * arms the first half-hide.
     */
    private void init(Context context) {
        mContext = context;
        mWindowManager = LSDK.getInstance().mActivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mWmParams = new WindowManager.LayoutParams();
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        addView(createView(context));
        // A failure to add the window is only logged, and construction goes on.
        try {
            mWindowManager.addView(this, mWmParams);
        } catch (Exception e) {
            LLog.e("7.1.1版本，权限不足 " + e);
        }
        slideFloatViewToSide();
        // minusRightWidth starts as a dp count (55) and becomes pixels here, e.g. 55 dp at density
        // 2.75 gives 151 px; the first reader is the half-hide message 3 s later.
        minusRightWidth = dp2px(context, minusRightWidth);
    }

    /**
     * Arms a single half-hide: earlier pending messages are dropped first, so rapid calls don't
     * stack several slide-outs.
     */
    private void slideFloatViewToSide() {
        removeMsgOfSlideFloatView();
        mCanHide = true;
        // After 3 s without a touch, the logo slides half off the edge, but only if mCanHide is
        // still true.
        mTimerHandler.sendEmptyMessageDelayed(HANDLER_TYPE_HIDE_LOGO, 3000);
    }

    /**
     * Clears every pending message on the handler, not only the half-hide one, and blocks a
     * message that is already due.
     */
    private void removeMsgOfSlideFloatView() {
        mCanHide = false;
        mTimerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After rotation, re-reads the screen size; a right-docked logo is moved to the new width, a
     * left-docked one keeps its x, and y is kept in both cases.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int oldX = mWmParams.x;
        int oldY = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = oldY;
                } else {
                    mWmParams.x = oldX;
                    mWmParams.y = oldY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = oldY;
                } else {
                    mWmParams.x = oldX;
                    mWmParams.y = oldY;
                }
                break;

            default:

                break;
        }
        mWindowManager.updateViewLayout(this, mWmParams);
    }
    
    FrameLayout mFlFloatLogo;
    /**
     * Inflates the logo layout, attaches a hidden badge to the logo image, docks the container to
     * the current side (left at construction, as mIsRight is still false) and measures it with no
     * size limit so it has a size before being attached.
     */
    private View createView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootFloatView = layoutInflater.inflate(MResources.getLayoutId(context, "l_float_view"), null);

        mFlFloatLogo = (FrameLayout)rootFloatView.findViewById(MResources.getId(context, "l_fl_view"));
        mIvFloatLogo = (ImageView)rootFloatView.findViewById(MResources.getId(context, "l_float_view_icon_imageView"));
        
        logoBadgeView = new BadgeView(context, mIvFloatLogo);
        logoBadgeView.setBadgePosition(2);
        logoBadgeView.setTextSize(7);
        logoBadgeView.hide();

        refreshFloatMenu(mIsRight);

        rootFloatView.setOnTouchListener(this);
        rootFloatView.setOnClickListener(null);

        rootFloatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return rootFloatView;
    }

    /**
     * Opens the float menu; each item opens its screen, closes the menu and sets isBackPressed so
     * onDismiss leaves the logo hidden.
     */
    private void showDialog() {
        mCanHide = false;
        DialogUtil.showFloatMenuDialog(LSDK.getInstance().mActivity, new DialogUtil.OnMenuClickListener() {
            @Override
            public void accountClick() {
                clickAccount();
                DialogUtil.dismissFloatMenuDialog();
                isBackPressed = true;
                
            }

            @Override
            public void giftBagClick() {
                clickGiftBag();
                DialogUtil.dismissFloatMenuDialog();
                isBackPressed = true;
                
            }

            @Override
            public void customServiceClick() {
                clickCustomService();
                DialogUtil.dismissFloatMenuDialog();
                isBackPressed = true;
                
            }

            @Override
            public void exitClick() {
                // Logout runs on the UI thread of the host activity when there is one, otherwise
                // on the calling thread; either way only when userlistenerinfo is set.
                if (LSDK.getInstance().mActivity != null) {
                    LSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LSDK.getInstance().userlistenerinfo != null) {
                                clickLogout();
                                DialogUtil.dismissFloatMenuDialog();
                                isBackPressed = true;
                            }
                        }
                    });
                } else {
                    if (LSDK.getInstance().userlistenerinfo != null) {
                        clickLogout();
                        DialogUtil.dismissFloatMenuDialog();
                        isBackPressed = true;
                    }
                }

            }

            @Override
            public void onDismiss() {
                logoBadgeView.hide();
                 if (!isBackPressed)
                     setFloatViewVisible();
                 else
                     isBackPressed = false;
            }
        });
    }

    /**
     * Opens the account screen with showingType 0; FLAG_ACTIVITY_NEW_TASK lets mContext start it
     * even if it is not an activity, and the zero transition suppresses the animation.
     */
    private void enterUserCenter() {
        Intent intent = new Intent(mContext, BaseAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showingType", 0);
        mContext.startActivity(intent);
        LSDK.getInstance().mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Rounds to the nearest pixel, e.g. 50 dp at density 3.0 gives (int)(150 + 0.5) = 150; a null
     * context gives 0.
     */
    final int dp2px(Context context, float dp) {
        int result = 0;
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            result = (int)(dp * scale + 0.5f);
        }
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        final int rawX = (int)event.getRawX();
        final int rawY = (int)event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending half-hide and restores the full logo before the
                // drag starts.
                removeMsgOfSlideFloatView();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                reChangeViewSize();
                mIvFloatLogo.setImageResource(MResources.getDrawableId(mContext, "l_float_img"));
                mDraging = false;
                isMove = false;
                break;
            case MotionEvent.ACTION_UP:
                // The side is taken from the window's left edge, so a logo that starts just left
                // of the middle still docks left.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                }
                // Arms the half-hide; on a tap, setFloatViewGone then cancels it again, so a
                // hidden logo is not slid out.
                slideFloatViewToSide();
                // A release with no move counts as a tap, but not while the menu dialog is up.
                if (!isMove && !DialogUtil.isFloatMenuDialogShowing()) {
                    enterUserCenter();
                    setFloatViewGone();
                }
                // Must run before the edge animation: it decides on hiding from the drop position
                // and removes the zone window.
                detachAndDismissHideLayout(mWmParams.x, mWmParams.y);
                if (isMove) {
                    toAnimationStart();
                }
                isMove = false;
                mTouchStartY = 0;
                mTouchStartX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Moves under 4 px in view coordinates are ignored, so a slightly shaky tap still
                // counts as a tap.
                if (Math.abs(mTouchStartX - moveX) > 4.0f || Math.abs(mTouchStartY - moveY) > 4.0f) {
                    if (isShowHalfFloatImg) {
                        isShowHalfFloatImg = false;
                        reChangeViewSize();
                    }
                    mDraging = true;
                    // E.g. grabbed at (20, 30) inside the view with the finger at raw (500, 800),
                    // the window moves to (480, 770).
                    mWmParams.x = (int)(rawX - mTouchStartX);
                    mWmParams.y = (int)(rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    isMove = true;
                    showHideLayout();
                    detachHideLayoutRange(mWmParams.x, mWmParams.y);
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Shrinks and spins the logo to nothing over 200 ms; a new thread sleeps just as long and the
     * view is set GONE on the main thread afterwards.
     */
    private void setFloatViewGone() {
        if (!isFloatViewGone) {
            removeMsgOfSlideFloatView();
            isFloatViewGone = true;
            ObjectAnimator sX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.0f);
            ObjectAnimator sY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.0f);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 0.0f, 360.0f);
            AnimatorSet goneAnimatorSet = new AnimatorSet();
            goneAnimatorSet.playTogether(sX, sY, rotation);
            goneAnimatorSet.setDuration(floatViewAnimTime).start();
            Observable.create(new Observable.OnSubscribe<Object>(){
                @Override
                public void call(Subscriber<? super Object> sub) {
                    try {
                        Thread.sleep(floatViewAnimTime);
                    } catch (InterruptedException e) {
                        
                    }
                    sub.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>(){

                @Override
                public void onCompleted() {
                    setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object t) {

                }
                
            });
        }
    }

    /**
     * Restores full size and image, makes the view visible first so the grow animation can be
     * seen, rearms the half-hide, then grows and spins back.
     */
    private void setFloatViewVisible() {
        if (isFloatViewGone) {
            isFloatViewGone = false;
            reChangeViewSize();
            mIvFloatLogo.setImageResource(MResources.getDrawableId(mContext, "l_float_img"));
            setVisibility(View.VISIBLE);
            slideFloatViewToSide();
            ObjectAnimator sX = ObjectAnimator.ofFloat(this, "scaleX", 0.0f, 1.0f);
            ObjectAnimator sY = ObjectAnimator.ofFloat(this, "scaleY", 0.0f, 1.0f);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 360.0f, 0.0f);
            AnimatorSet visibleAnimatorSet = new AnimatorSet();
            visibleAnimatorSet.playTogether(sX, sY, rotation);
            visibleAnimatorSet.setDuration(floatViewAnimTime);
            visibleAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });

            visibleAnimatorSet.start();
        }
    }


    /**
     * Hit test of the logo against the hide zone in window coordinates; only transitions swap the
     * zone look and set isNeededToHideFloatView.
     */
    private void detachHideLayoutRange(float moveX, float moveY) {
        mHideLayoutMeasureHeight = mHideLayout.getMeasuredHeight();
        mHideLayoutMeasureWidth = mHideLayout.getMeasuredWidth();
        // Before the zone has been measured, this pass only sets the logo width used by the hit
        // test to 55 dp.
        if (mHideLayoutMeasureWidth != 0 && mHideLayoutMeasureHeight != 0) {
            // Zone bounds assume it is centred: with a 1080 px screen and a 648 px zone, it spans
            // x 216 to 864.
            int leftDistanceX = mScreenWidth / 2 - mHideLayoutMeasureWidth / 2;
            int rightDistanceX = mScreenWidth / 2 + mHideLayoutMeasureWidth / 2;
            mFloatRightX = (int)(mFloatWidth + moveX);
            // Inside means the logo top is within the zone height and the logo's x-range (x to x +
            // mFloatWidth) overlaps the zone; e.g. x 180 with width 151 reaches 331, which is past
            // 216.
            if (moveY <= mHideLayoutHeight && mFloatRightX >= leftDistanceX && moveX <= rightDistanceX) {
                if (!hideImgChange) {
                    mIvHide.setImageResource(MResources.getDrawableId(mContext, "l_hide_float_selected"));
                    mTvHide.setText("释放隐藏浮点");
                    mTvHide.setTextColor(mContext.getResources().getColor
                        (MResources.getColorId(mContext, "okgame_hide_float_color")));
                    hideImgChange = true;
                    isNeededToHideFloatView = true;
                }
            } else {
                if (hideImgChange) {
                    mIvHide.setImageResource(MResources.getDrawableId(mContext, "l_hide_float_normal"));
                    mTvHide.setText("拖动到此隐藏浮点");
                    mTvHide.setTextColor(mContext.getResources().getColor
                        (MResources.getColorId(mContext, "okgame_light_black")));
                    hideImgChange = false;
                    isNeededToHideFloatView = false;
                }
            }
        } else {
            mFloatWidth = dp2px(mContext, 55);
        }
    }

    /**
     * Called on every move step; the flags keep it to one addView per drag and none after hide().
     */
    private void showHideLayout() {
        if (!isHideLayoutAdded && canAddOrRemoveHideLayout) {
            mWindowManager.addView(mHideLayout, mWmParamsForHide);
            isHideLayoutAdded = true;
        }
    }

    /**
     * Called on every ACTION_UP with the window position; the position is not used here, the
     * overlap flag set during the drag decides.
     */
    public void detachAndDismissHideLayout(int upX, int upY) {
        if (isNeededToHideFloatView) {
            // This drop is answered by the dialog; a later tap is no drop on the hide zone.
            isNeededToHideFloatView = false;
            removeMsgOfSlideFloatView();
            // The menu dialog is closed before the hide-confirm dialog opens, so the two never
            // stack.
            if (DialogUtil.isFloatMenuDialogShowing()) {
                DialogUtil.dismissFloatMenuDialog();
            }
            setFloatViewGone();
            // Slows the edge slide, which still runs after this drag, to 8 ms per step while the
            // dialog is open.
            animIntervalTime = 8;
            DialogUtil.showHideFloatDialog(LSDK.getInstance().mActivity, new DialogUtil.ConditionListener(){
                @Override
                public void cancel() {
                    mWmParams.y = mHideLayoutHeight / 3;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    setFloatViewVisible();
                    animIntervalTime = 3;
                }

                @Override
                public void ensure() {
                    AppConfig.isShowFloatView = false;
                    mWmParams.y = mHideLayoutHeight / 3;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    setFloatViewGone();
                    animIntervalTime = 3;
                }
            });
        }
        // The zone is removed on every release, whether or not the logo was dropped on it.
        if (isHideLayoutAdded && canAddOrRemoveHideLayout) {
            mWindowManager.removeView(mHideLayout);
            isHideLayoutAdded = false;
        }
    }
    
    
    /**
     * First stage of the edge animation: stepping runs on a new thread, each onNext applies
     * mWmParams on the main thread, and completion starts the first bounce.
     */
    private void toAnimationStart() {
        Observable.create(new Observable.OnSubscribe<Object>(){

            @Override
            public void call(Subscriber<? super Object> sub) {
                changeParamXValue(sub);
            }
            
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>(){

            @Override
            public void onCompleted() {
                bounceAnimStartOne();
            }

            @Override
            public void onError(Throwable e) {
                LLog.e("浮点执行动画出错，错误："+e.getMessage());
            }

            @Override
            public void onNext(Object t) {
                mWindowManager.updateViewLayout(FloatView.this, mWmParams);
            }
            
        });
    }

    /**
     * Steps x 8 px toward the docked edge, sleeping between steps, e.g. from x 300 to the left:
     * 300, 292, ... 4, -4, that is 38 steps, ending just past 0.
     */
    private void changeParamXValue(Subscriber<? super Object> sub) {
        if (mIsRight) {
            // The right target is mScreenWidth minus minusRightWidth in pixels, so the window's
            // left edge stops about one logo width from the right side.
            while (mWmParams.x < mScreenWidth - minusRightWidth) {
                mWmParams.x += incrementDistance;
                // A logo near the top is nudged down by a twentieth of a third of the zone height
                // per step, e.g. 330 / 3 / 20 = 5 px, and then clamped to at least 110 px after
                // the loop.
                if (mWmParams.y <= mHideLayoutHeight / 3) {
                    mWmParams.y += (mHideLayoutHeight / 3) / 20;
                }
                try {
                    Thread.sleep(animIntervalTime);
                } catch (InterruptedException e) {

                }
                sub.onNext(1);
            }
            if (mWmParams.y <= mHideLayoutHeight / 3) {
                mWmParams.y = mHideLayoutHeight / 3;
            }
            sub.onCompleted();
        } else {
            while (mWmParams.x > 0) {
                mWmParams.x -= incrementDistance;
                if (mWmParams.y <= mHideLayoutHeight / 3) {
                    mWmParams.y += (mHideLayoutHeight / 3) / 20;
                }
                try {
                    Thread.sleep(animIntervalTime);
                } catch (InterruptedException e) {

                }
                sub.onNext(1);
            }
            if (mWmParams.y <= mHideLayoutHeight / 3) {
                mWmParams.y = mHideLayoutHeight / 3;
            }
            sub.onCompleted();
        }
    }
    
    /**
     * Second stage: overshoots inward, then chains to the last stage.
     */
    private void bounceAnimStartOne() {
        Observable.create(new Observable.OnSubscribe<Object>(){

            @Override
            public void call(Subscriber<? super Object> sub) {
                changeBounceXOne(sub);
            }
            
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>(){

            @Override
            public void onCompleted() {
                bounceAnimStartTwo();
            }

            @Override
            public void onError(Throwable e) {
                LLog.e("浮点执行动画出错，错误："+e.getMessage());
            }

            @Override
            public void onNext(Object t) {
                mWindowManager.updateViewLayout(FloatView.this, mWmParams);
            }
            
        });
    }

    /**
     * Moves x 3 px at a time inward until it is past the 20 px bounce distance, e.g. on the left
     * from -4: -1, 2, ... 20, eight steps.
     */
    private void changeBounceXOne(Subscriber<? super Object> sub) {
        if (mIsRight) {
            while (mWmParams.x > mScreenWidth - bounceDistance - minusRightWidth) {
                mWmParams.x -= moveBounce;
                try {
                    Thread.sleep(animBounceIntervalTime);
                } catch (InterruptedException e) {

                }
                sub.onNext(1);
            }
            sub.onCompleted();
        } else {
            while (mWmParams.x < bounceDistance) {
                mWmParams.x += moveBounce;
                try {
                    Thread.sleep(animBounceIntervalTime);
                } catch (InterruptedException e) {

                }
                sub.onNext(1);
            }
            sub.onCompleted();
        }
    }
    
    /**
     * Last stage: steps back toward the edge, then snaps x to 0 or mScreenWidth and applies it.
     */
    private void bounceAnimStartTwo() {
        Observable.create(new Observable.OnSubscribe<Object>(){

            @Override
            public void call(Subscriber<? super Object> sub) {
                changeBounceXTwo(sub);
            }
            
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>(){
            
            @Override
            public void onCompleted() {
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                } else {
                    mWmParams.x = 0;
                }
                mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                LLog.e("浮点固定了  ===   " + mWmParams.x + "    ,,,,  " + mWmParams.y);
            }

            @Override
            public void onError(Throwable e) {
                LLog.e("浮点执行动画出错，错误："+e.getMessage());
            }

            @Override
            public void onNext(Object t) {
                mWindowManager.updateViewLayout(FloatView.this, mWmParams);
            }
            
        });
    }
    
    /**
     * Steps back outward to the 20 px mark; from the exact 20 of the example above the left branch
     * takes no step and completion snaps to 0 at once.
     */
    private void changeBounceXTwo(Subscriber<? super Object> sub) {
        if (mIsRight) {
            while (mWmParams.x < mScreenWidth - bounceDistance - minusRightWidth) {
                mWmParams.x += moveBounce;
                try {
                    Thread.sleep(animBounceIntervalTime);
                } catch (InterruptedException e) {
                }
                sub.onNext(1);
            }
            sub.onCompleted();
        } else {
            while (mWmParams.x > bounceDistance) {
                mWmParams.x -= moveBounce;
                try {
                    Thread.sleep(animBounceIntervalTime);
                } catch (InterruptedException e) {

                }
                sub.onNext(1);
            }
            sub.onCompleted();
        }
    }
    
    /**
     * Detaches the logo window; any exception, e.g. from a window that was never added, is
     * swallowed.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the logo at full size and alpha 1, cancels the half-hide and, when the zone is
     * attached, detaches it and blocks it until show().
     */
    public void hide() {
        reChangeViewSize();
        mWmParams.alpha = 1.0f;
        mWindowManager.updateViewLayout(this, mWmParams);
        setFloatViewGone();
        removeMsgOfSlideFloatView();
        if (isHideLayoutAdded && mHideLayout != null) {
            mWindowManager.removeView(mHideLayout);
            isHideLayoutAdded = false;
            canAddOrRemoveHideLayout = false;
        }
    }

    public void show() {
        // Acts only while the config flag allows the logo and it is currently hidden, so calling
        // show() on a visible logo changes nothing.
        if (AppConfig.isShowFloatView && isFloatViewGone) {
            setFloatViewVisible();
            if (mShowLoader) {
                mIvFloatLogo.setImageResource(MResources.getDrawableId(mContext, "l_float_img"));
                reChangeViewSize();
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mShowLoader = false;
            }
            logoBadgeView.hide();
            canAddOrRemoveHideLayout = true;
        }
    }

    /**
     * Runs on the thread of the looper it was created on; the weak reference lets a pending
     * delayed message drop silently once the view has been collected.
     */
    static class AnimationHandler extends Handler {
        private WeakReference<FloatView> weakReference;

        public AnimationHandler(FloatView mFolatView) {
            if (weakReference == null) {
                this.weakReference = new WeakReference<FloatView>(mFolatView);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected view means the message is stale, so nothing is done.
            final FloatView floatView = weakReference.get();
            if (floatView == null) {
                return;
            }
            if (msg.what == floatView.HANDLER_TYPE_HIDE_LOGO) {
                // Clearing mCanHide first makes one armed message slide the logo out only once.
                if (floatView.mCanHide) {
                    floatView.mCanHide = false;
                    floatView.animatorSet = new AnimatorSet();
                    // The logo spins once while sliding minusRightWidth pixels outward: positive
                    // toward the right edge, negative toward the left.
                    floatView.rotationAnimator = ObjectAnimator.ofFloat(floatView.mIvFloatLogo, "rotation", 0.0f, 360.0f);
                    floatView.translationX = floatView.getTranslationX();
                    if (floatView.mIsRight) {
                        floatView.translationXAnimator = ObjectAnimator.ofFloat(floatView.mIvFloatLogo, "translationX", floatView.translationX, floatView.minusRightWidth);
                    } else {
                        floatView.translationXAnimator = ObjectAnimator.ofFloat(floatView.mIvFloatLogo, "translationX", floatView.translationX, -floatView.minusRightWidth);
                    }
                    floatView.animatorSet.playTogether(floatView.rotationAnimator, floatView.translationXAnimator);
                    // After sliding out, shrink the logo to a narrow half image at the screen edge
                    floatView.animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FrameLayout.LayoutParams paramsFlFloat, paramsFloatImage;
                            if (floatView.mIsRight) {
                                // The slide is undone at once, and the narrow 14 dp image pinned
                                // to the docked side gives the half-visible look instead of the
                                // offset.
                                ObjectAnimator.ofFloat(floatView.mIvFloatLogo, "translationX", floatView.minusRightWidth, floatView.translationX).start();
                                paramsFlFloat = (FrameLayout.LayoutParams)floatView.mFlFloatLogo.getLayoutParams();
                                paramsFlFloat.height = floatView.dp2px(floatView.mContext, 50);
                                paramsFlFloat.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                floatView.mFlFloatLogo.setLayoutParams(paramsFlFloat);
                                
                                paramsFloatImage = (FrameLayout.LayoutParams)floatView.mIvFloatLogo.getLayoutParams();
                                paramsFloatImage.height = FrameLayout.LayoutParams.MATCH_PARENT;
                                paramsFloatImage.width = floatView.dp2px(floatView.mContext, 14);
                                paramsFloatImage.gravity = Gravity.RIGHT;
                                floatView.mIvFloatLogo.setLayoutParams(paramsFloatImage);
                                floatView.mIvFloatLogo.setImageResource(MResources.getDrawableId(floatView.mContext, "l_float_right"));
                                floatView.logoBadgeView.hide();
                            } else {
                                ObjectAnimator.ofFloat(floatView.mIvFloatLogo, "translationX", -floatView.minusRightWidth, floatView.translationX).start();
                                paramsFlFloat = (FrameLayout.LayoutParams)floatView.mFlFloatLogo.getLayoutParams();
                                paramsFlFloat.height = floatView.dp2px(floatView.mContext, 50);
                                paramsFlFloat.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                floatView.mFlFloatLogo.setLayoutParams(paramsFlFloat);
                                
                                paramsFloatImage = (FrameLayout.LayoutParams)floatView.mIvFloatLogo.getLayoutParams();
                                paramsFloatImage.height = FrameLayout.LayoutParams.MATCH_PARENT;
                                paramsFloatImage.width = floatView.dp2px(floatView.mContext, 14);
                                paramsFloatImage.gravity = Gravity.LEFT;
                                floatView.mIvFloatLogo.setLayoutParams(paramsFloatImage);
                                floatView.mIvFloatLogo.setImageResource(MResources.getDrawableId(floatView.mContext, "l_float_left"));
                                floatView.logoBadgeView.hide();
                            }
                            // The animator fields are released once done; isShowHalfFloatImg tells
                            // the next drag to restore full size.
                            floatView.animatorSet = null;
                            floatView.rotationAnimator = null;
                            floatView.translationXAnimator = null;
                            floatView.isShowHalfFloatImg = true;
                        }
                    });
                    // The slide-out lasts 250 ms.
                    floatView.animatorSet.setDuration(250).start();
                }
            } else if (msg.what == floatView.HANDLER_TYPE_CANCEL_ANIM) {
                floatView.mShowLoader = false;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Animator state of the half-hide, set and cleared by AnimationHandler; translationX holds the
     * view's translation at the start and is the value the logo slides back to.
     */
    AnimatorSet animatorSet;
    ObjectAnimator rotationAnimator;
    float translationX;
    ObjectAnimator translationXAnimator;

    /**
     * Starts as 55 dp and is converted to pixels in init; it is both the inset of the right
     * docking target and the distance of the half-hide slide.
     */
    float minusRightWidth = 55f;
    /**
     * Logo width in pixels for the hide-zone hit test; 0 until detachHideLayoutRange first sets it
     * to 55 dp.
     */
    private int mFloatWidth = 0;
    /**
     * Undoes the half-hide layout: a 50x50 dp container with the full logo image filling it.
     */
    public void reChangeViewSize() {
        FrameLayout.LayoutParams paramsFlFloat = (LayoutParams)mFlFloatLogo.getLayoutParams();
        paramsFlFloat.height = dp2px(mContext, 50);
        paramsFlFloat.width = dp2px(mContext, 50);
        mFlFloatLogo.setLayoutParams(paramsFlFloat);
        mIvFloatLogo.setImageResource(MResources.getDrawableId(mContext, "l_float_img"));
        FrameLayout.LayoutParams paramsFloatImage = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
        paramsFloatImage.height = LayoutParams.MATCH_PARENT;
        paramsFloatImage.width = LayoutParams.MATCH_PARENT;
        mIvFloatLogo.setLayoutParams(paramsFloatImage);
    }
    
    BadgeView logoBadgeView;
    /**
     * Docks the logo container to the given side with no margins inside the window.
     */
    private void refreshFloatMenu(boolean isRight) {
        FrameLayout.LayoutParams paramsFlFloat = (LayoutParams)mFlFloatLogo.getLayoutParams();
        paramsFlFloat.setMargins(0, 0, 0, 0);
        paramsFlFloat.gravity = isRight ? Gravity.RIGHT : Gravity.LEFT;
        mFlFloatLogo.setLayoutParams(paramsFlFloat);
    }

    /**
     * Each menu item opens the same account activity, differing only in the showingType extra (1,
     * 7 and 3 here, 0 for a tap).
     */
    private void clickAccount() {
        Intent intent = new Intent(mContext, BaseAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showingType", 1);
        mContext.startActivity(intent);
        LSDK.getInstance().mActivity.overridePendingTransition(0, 0);
    }

    private void clickGiftBag() {
        Intent intent = new Intent(mContext, BaseAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showingType", 7);
        mContext.startActivity(intent);
        LSDK.getInstance().mActivity.overridePendingTransition(0, 0);
    }

    private void clickCustomService() {
        Intent intent = new Intent(mContext, BaseAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showingType", 3);
        mContext.startActivity(intent);
        LSDK.getInstance().mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Passes the logout request to LSDK with code 6.
     */
    private void clickLogout() {
        LSDK.getInstance().send(6, "logout");
    }
    
    /**
     * Teardown order: hide the logo and zone, detach the logo window, then drop any queued handler
     * message so a delayed half-hide can't run on a removed view.
     */
    public void destroy () {
        hide();
        removeFloatView();
        try {
            mTimerHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }
    
}
