/*
 * Adds a pull-down header and a load-more footer to a ListView, both hidden by a negative top
 * padding equal to their measured height. onTouchEvent widens the header padding as the finger
 * drags down from the top and moves mHeaderState through pull, release and refreshing.
 * onScrollStateChanged reveals the footer when a scroll ends at the bottom. mHeaderState and
 * mIsLoadingMore stay set until the caller runs hideHeaderView or hideFooterView. While the header
 * is refreshing, both pulling and load-more are blocked.
 */
package com.CytaVio.wight.PullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.utils.MResources;

/**
 * 下拉刷新、上拉加载更多的 ListView
 * 头部 l_refresh_list_header：下拉时露出，拉够高度松手回调 onDownPullRefresh
 * 尾部 l_refresh_list_footer：滑到最后一项时露出并回调 onLoadingMore
 * 数据回来后由调用方 hideHeaderView / hideFooterView 收起
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_PULL_DOWN = 0;   // 下拉刷新
    private static final int STATE_RELEASE = 1;     // 松开刷新
    private static final int STATE_REFRESHING = 2; // 正在刷新

    private View mHeaderView;
    private TextView mHeaderText;
    private int mHeaderHeight;
    private View mFooterView;
    private int mFooterHeight;

    private int mHeaderState = STATE_PULL_DOWN;
    private boolean mIsLoadingMore = false;
    private boolean mIsPulling = false;
    private float mPullStartY, mLastY, mDownY;
    private boolean mLastMoveUp = false;
    private ValueAnimator mHeaderAnimator;
    private OnRefreshListener mOnRefreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeaderView(context);
        initFooterView(context);
        // The list registers itself as its own scroll listener; a later setOnScrollListener call
        // replaces it, and load-more then stops firing.
        super.setOnScrollListener(this);
    }

    private void initHeaderView(Context context) {
        mHeaderView = LayoutInflater.from(context).inflate(MResources.getLayoutId(context, "l_refresh_list_header"), this, false);
        mHeaderText = (TextView) mHeaderView.findViewById(MResources.getId(context, "l_refresh_list_header_text"));
        // measure(0, 0) passes UNSPECIFIED specs, so the height is the header's natural height
        // before any layout pass.
        mHeaderView.measure(0, 0);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // 负的上边距把头部整个藏起来
        setHeaderPadding(-mHeaderHeight);
        // Passing false makes the header row unselectable. It takes adapter position 0, which
        // isAtTop relies on.
        addHeaderView(mHeaderView, null, false);
    }

    private void initFooterView(Context context) {
        mFooterView = LayoutInflater.from(context).inflate(MResources.getLayoutId(context, "l_refresh_list_footer"), this, false);
        mFooterView.measure(0, 0);
        mFooterHeight = mFooterView.getMeasuredHeight();
        mFooterView.setPadding(0, -mFooterHeight, 0, 0);
        addFooterView(mFooterView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下的事件可能被条目消费，起点在这里记
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = mLastY = ev.getY();
            mIsPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // mLastMoveUp compares against the down point, not the previous move, so it records
            // whether the gesture so far went up. onScrollStateChanged requires it before starting
            // load-more.
            mLastMoveUp = ev.getY() < mDownY;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float lastY = mLastY;
                mLastY = y;
                if (mHeaderState == STATE_REFRESHING) {
                    break;
                }
                if (!mIsPulling && y > lastY && isAtTop()) {
                    // 列表已在顶部还继续往下拉，开始拉出头部
                    mIsPulling = true;
                    // The pull is measured from the previous y, so the move that starts the pull
                    // already counts toward the offset.
                    mPullStartY = lastY;
                }
                if (mIsPulling) {
                    // Halving the drag gives resistance. With a 120 px header, 300 px of finger
                    // travel gives offset 150, padding 30 and STATE_RELEASE, since 150 >= 120; 200
                    // px gives offset 100, padding -20 and STATE_PULL_DOWN.
                    int offset = (int) ((y - mPullStartY) / 2);
                    if (offset <= 0) {
                        // 推回去了，交还给列表滚动
                        mIsPulling = false;
                        setHeaderPadding(-mHeaderHeight);
                        break;
                    }
                    setHeaderPadding(offset - mHeaderHeight);
                    updateHeaderState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL_DOWN);
                    // Returning without calling super keeps the list itself from scrolling while
                    // the header is being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPulling) {
                    mIsPulling = false;
                    if (mHeaderState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        updateHeaderState(STATE_REFRESHING);
                        // Animating the top padding to 0 leaves the header fully shown at its own
                        // height for as long as the refresh runs.
                        animateHeaderPadding(0);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onDownPullRefresh();
                        }
                    } else {
                        hideHeaderView();
                    }
                    // 这次手势交给了头部，列表本身按取消处理，不触发条目点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        // Position 0 is the header, so the list is at the top only when the header's top edge is
        // at or below the top padding; an empty list also counts as at the top.
        return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
    }

    /**
     * 最后一条数据已完整露出（尾部高度为 0 时可能不在可见项里）
     */
    private boolean isAtBottom() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        // getCount includes the header and footer. With a header, 10 rows and a footer (count 12),
        // first visible 3 and 8 children, the last shown position is 10, the last data row; 11 <
        // 11 is false, so the bottom-edge check decides.
        if (getFirstVisiblePosition() + childCount < getCount() - 1) {
            return false;
        }
        return getChildAt(childCount - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    private void updateHeaderState(int state) {
        // Equal states return early, so the header text is only set on a real change.
        if (mHeaderState == state) {
            return;
        }
        mHeaderState = state;
        switch (state) {
            case STATE_PULL_DOWN:
                mHeaderText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                mHeaderText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                mHeaderText.setText("正在刷新...");
                break;
        }
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(0, top, 0, 0);
    }

    private void animateHeaderPadding(int top) {
        // Cancelling first stops an earlier animation from writing padding over this one.
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        mHeaderAnimator = ValueAnimator.ofInt(mHeaderView.getPaddingTop(), top);
        mHeaderAnimator.setDuration(200);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderPadding((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    /**
     * 收起头部，结束下拉刷新状态
     */
    public void hideHeaderView() {
        updateHeaderState(STATE_PULL_DOWN);
        animateHeaderPadding(-mHeaderHeight);
    }

    /**
     * 收起尾部，结束加载更多状态
     */
    public void hideFooterView() {
        mFooterView.setPadding(0, -mFooterHeight, 0, 0);
        // Until this runs, mIsLoadingMore stays true and no further onLoadingMore is sent.
        mIsLoadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only idle and fling pass, so the check runs after the finger lifts rather than on every
        // touch-scroll step.
        if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_FLING) {
            return;
        }
        // 往上滑到了底，且没在刷新或加载
        if (mLastMoveUp && !mIsLoadingMore && mHeaderState != STATE_REFRESHING && isAtBottom()) {
            mIsLoadingMore = true;
            mFooterView.setPadding(0, 0, 0, 0);
            // Selecting the last position, which is the footer, scrolls the newly revealed footer
            // into view.
            setSelection(getCount() - 1);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 只在滚动停下时判断是否到底，见 onScrollStateChanged
    }
}
