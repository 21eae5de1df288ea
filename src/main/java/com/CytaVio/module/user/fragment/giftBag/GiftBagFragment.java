/*
 * Shows a two-entry gift bag menu inside a BaseAccountActivity; tapping an entry replaces this
 * page with ReceiveGiftBagFragment or MyGiftBagFragment. Whether this is the first page is read
 * from its fragment tag, and that decides both whether the back arrow shows and what the back key
 * does.
 */
package com.CytaVio.module.user.fragment.giftBag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.utils.MResources;

/**
 * 礼包页面：两个入口，分别进入 领取礼包 和 我的礼包。
 * 悬浮窗菜单以 showingType 7 把它作为首页打开（tag "giftBag"），用户中心则把它压入返回栈。
 * 两个子页面各自设置标题和返回按钮，并用 replaceFragmentToAccountActivity 压入返回栈。
 */
public class GiftBagFragment extends BackBaseFragment implements View.OnClickListener {

    private FrameLayout mFlReceiveGiftBag;//领取礼包
    private FrameLayout mFlMyGiftBag;//我的礼包

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.getLayoutId(getActivity(), "l_frg_gift_bag_main_k"), container, false);
        mFlReceiveGiftBag = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "k_frg_gift_bag_main_receive"));
        mFlMyGiftBag = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "k_frg_gift_bag_main_mine"));
        mFlReceiveGiftBag.setOnClickListener(this);
        mFlMyGiftBag.setOnClickListener(this);

        ((BaseAccountActivity) getActivity()).setTopTitle("礼包");
        // 作为首页打开时没有上一页，从用户中心进入时可以返回
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(!isLaunchPage());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through MResources at runtime, so they are compared with
        // if/else rather than switched on as constants.
        int id = v.getId();
        if (id == MResources.getId(getActivity(), "k_frg_gift_bag_main_receive")) {
            replaceFragmentToAccountActivity(new ReceiveGiftBagFragment(), true);
        } else if (id == MResources.getId(getActivity(), "k_frg_gift_bag_main_mine")) {
            replaceFragmentToAccountActivity(new MyGiftBagFragment(), true);
        }
    }

    /**
     * 作为首页时返回键没有可以退回的页面，直接关闭礼包界面
     */
    @Override
    public void popStack() {
        // Finishes the activity only when this is the first page, nothing is on the back stack,
        // and both the manager and the activity still exist; in every other case the inherited
        // popStack runs.
        if (isLaunchPage() && getFragmentManager() != null
                && getFragmentManager().getBackStackEntryCount() == 0 && getActivity() != null) {
            getActivity().finish();
        } else {
            super.popStack();
        }
    }

    /**
     * BaseActivity.addFragmentToAccountActivity 只给首页打上 "giftBag" 的 tag
     */
    private boolean isLaunchPage() {
        return "giftBag".equals(getTag());
    }
}
