/*
 * Lays out child 0 at the full inner width and the remaining children to its right, outside the
 * visible area. It reveals them by scrolling its own content horizontally between 0 and
 * mMenuWidth. dispatchTouchEvent records the down point and velocity for every gesture, and
 * onInterceptTouchEvent takes over once a move is clearly horizontal. onTouchEvent drags the row,
 * then settles it open or closed with a 200 ms animation. The static sOpenedMenu, shared by all
 * instances, names the one open row.
 */
package com.CytaVio.wight.PullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单条目：第一个子控件是内容，其后的子控件是菜单（复制、删除等），排在内容右侧
 * 左滑拉出菜单，右滑或点内容区收起；同一时间只展开一条
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * 当前展开的条目，按下其它条目时先把它收起
     */
    private static SwipeMenuLayout sOpenedMenu;

    private int mTouchSlop;
    private int mMaxVelocity;
    private int mMenuWidth;
    private float mDownX, mDownY, mLastX;
    private boolean mIsDragging;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 内容占满整行
        View content = getChildAt(0);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        LayoutParams contentParams = content.getLayoutParams();
        // Content width is forced to MATCH_PARENT whatever its own width says, while its height
        // follows its layout params.
        content.measure(getChildMeasureSpec(widthMeasureSpec, paddingH, ViewGroup.LayoutParams.MATCH_PARENT),
                getChildMeasureSpec(heightMeasureSpec, paddingV, contentParams.height));
        // Under an UNSPECIFIED width, the row is as wide as the content plus padding; otherwise it
        // takes the full spec size, even for AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() + paddingH : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + paddingV, heightMeasureSpec);
        // 菜单和内容一样高，宽度按自身
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height - paddingV, MeasureSpec.EXACTLY);
        mMenuWidth = 0;
        for (int i = 1; i < childCount; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
                    menu.getLayoutParams().width), menuHeightSpec);
            // mMenuWidth is the sum of the visible menus, for example 180 + 240 = 420, and is the
            // furthest the row can scroll.
            mMenuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children sit side by side with no gaps. The content spans the inner width, so the
            // first menu starts at the right padding edge and stays hidden until the row scrolls.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If menus shrank or were hidden since the last layout, the scroll is pulled back to the
        // new maximum.
        if (getScrollX() > mMenuWidth) {
            scrollTo(mMenuWidth, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 按下别的条目时收起已展开的那条
            if (sOpenedMenu != null && sOpenedMenu != this) {
                sOpenedMenu.smoothClose();
            }
            if (mAnimator != null) {
                // Stopping a running settle animation lets a new drag continue from where the row
                // currently is.
                mAnimator.cancel();
            }
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            mIsDragging = false;
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The tracker is released only after super dispatch returns, because onTouchEvent
            // reads it on the same UP or CANCEL event.
            releaseVelocityTracker();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A move must pass the touch slop and be more horizontal than vertical.
                // Intercepting then sends CANCEL to the children and routes the rest of the
                // gesture to onTouchEvent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 菜单展开时点内容区只收起，不把点击交给内容
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // getWidth() - getScrollX() is where the menus begin in view coordinates. With
                    // width 1000 and scroll 420, a release left of x 580 closes the row, while
                    // releases over the menus still reach them.
                    smoothClose();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps later moves coming here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) {
                    float dx = ev.getX() - mDownX;
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
                        return true;
                    }
                    startDrag(ev);
                }
                // Moving the finger 30 px left raises scrollX by 30. The result is clamped to 0
                // through mMenuWidth, so the row never opens past its menus.
                int scrollX = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(scrollX, mMenuWidth)), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    float velocityX = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                        velocityX = mVelocityTracker.getXVelocity();
                    }
                    // 快速左滑展开、快速右滑收起，否则看是否拉过一半
                    if (velocityX < -1000 || (velocityX <= 1000 && getScrollX() > mMenuWidth / 2)) {
                        // Velocity is in px/s, capped at the system maximum. A left fling faster
                        // than 1000 opens the row at any scroll. Without a fast fling the half
                        // rule applies: with mMenuWidth 420, scroll 250 opens because 250 > 210.
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                } else if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // 菜单展开时点内容区收起
                    smoothClose();
                }
                mIsDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev) {
        mIsDragging = true;
        // Resetting mLastX makes scrolling start from the point where the drag was recognised, so
        // the slop distance is not added as a jump.
        mLastX = ev.getX();
        // 横向拖动时不让列表抢走事件
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 平滑展开菜单
     */
    private void smoothExpand() {
        // Recording this row as open is what lets a later down on another row close it.
        sOpenedMenu = this;
        smoothScrollTo(mMenuWidth);
    }

    /**
     * 平滑收起菜单
     */
    public void smoothClose() {
        if (sOpenedMenu == this) {
            sOpenedMenu = null;
        }
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int targetX) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Nothing to animate when already there; any earlier animation has still been cancelled.
        if (getScrollX() == targetX) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), targetX);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 条目被移出列表时直接收起，避免复用时带着展开状态
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, 0);
        // Clearing the static field keeps it from pointing at a detached row.
        if (sOpenedMenu == this) {
            sOpenedMenu = null;
        }
        super.onDetachedFromWindow();
    }
}
