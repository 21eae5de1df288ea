/*
 * Pairs the claimed-gift-bag view with its presenter; loadMyGiftBag takes a Context and an int
 * length, and the view receives a MyGiftBagDao list or, through loadMyGiftBagByIdFail, a failure
 * message.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.MyGiftBagDao;

import java.util.List;

/**
 * The gift bags the user has already claimed, loaded from the given list length on.
 */
public class MyGiftBagContract {

    public interface View extends BaseView<Presenter> {

        void loadMyGiftBagSuccess(List<MyGiftBagDao> myGiftBagList);

        void loadMyGiftBagByIdFail(String msg);
    }

    public interface Presenter extends BasePresenter {

        void loadMyGiftBag(Context context, int length);
    }
}
