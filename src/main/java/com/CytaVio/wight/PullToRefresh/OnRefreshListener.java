package com.CytaVio.wight.PullToRefresh;

/**
 * RefreshListView 的刷新回调
 */
public interface OnRefreshListener {

    /**
     * 下拉刷新：松手时头部已拉出足够距离
     */
    void onDownPullRefresh();

    /**
     * 上拉加载更多：列表滑动到最后一项
     */
    void onLoadingMore();
}
