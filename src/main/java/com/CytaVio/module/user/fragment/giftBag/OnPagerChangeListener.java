/*
 * Adapts ViewPager page-change events to the single-method OnPageSelected callback, forwarding
 * only page selection and ignoring scroll and scroll-state events.
 */
package com.CytaVio.module.user.fragment.giftBag;

import android.support.v4.view.ViewPager;

public class OnPagerChangeListener implements ViewPager.OnPageChangeListener{

    private OnPageSelected mOnPageSelected;

    public OnPagerChangeListener(OnPageSelected onPageSelected) {
        mOnPageSelected = onPageSelected;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With a null callback, selecting a page does nothing.
        if (mOnPageSelected!=null){
            mOnPageSelected.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Implemented by the pager's owner to react to the newly selected page index.
     */
    public interface OnPageSelected{
        void onPageSelected(int position);
    }
}
