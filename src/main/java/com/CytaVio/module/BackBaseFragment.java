/*
 * Base for fragments whose hosting activity implements BackListener. The listener is captured in
 * onCreate, given this fragment in every onStart, and dropped in onDestroy. popStack and
 * viewPostHeightToActivity call back into BaseAccountActivity only when the current activity is
 * one.
 */
package com.CytaVio.module;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.CytaVio.module.user.fragment.account.BaseAccountActivity;

public abstract class BackBaseFragment extends BaseFragment {

    /**
     * Set only when the host activity implements BackListener and null otherwise, so every use is
     * null-checked.
     */
    private BackListener backListener;

    /**
     * Pops the top back-stack entry, then restores the account name layout and the height of the
     * account activity; popBackStack is asynchronous, so the pop may finish after these calls.
     */
    public void popStack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseAccountActivity) {
            ((BaseAccountActivity) activity).showAccountNameLayout();
            ((BaseAccountActivity) activity).resetViewHeight();
        }
    }

    public void viewPostHeightToActivity(final View view) {
        if (view != null) {
            // Deferred to the view's message queue so the height is read after the view has been
            // measured, rather than reading 0 before the first layout pass.
            view.post(new Runnable() {
                @Override
                public void run() {
                    //获取view所测量的高度
                    int dismissViewHeight = view.getMeasuredHeight();
                    //重新设置父布局的高度（已离开页面或不在用户中心时不用）
                    if (getActivity() instanceof BaseAccountActivity) {
                        ((BaseAccountActivity) getActivity())
                                .autoLayoutHeightBySubViewHeight(dismissViewHeight);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BackListener) {
            this.backListener = (BackListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (backListener != null) {
            // Runs on each start, so the listener always holds the most recently started fragment.
            backListener.setFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backListener != null) {
            backListener = null;
        }
    }
}
