/*
 * Pairs the claimable-gift-bag view with its presenter; fetchGiftBagData takes a Context and an
 * int length, unlike the GiftBagContract call of the same name, and the view receives a
 * ReceiveGiftBagDao list or a message.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.ReceiveGiftBagDao;

import java.util.List;

/**
 * The gift bags the user can still claim, loaded from the given list length on. An empty page
 * arrives as getGiftBagFailed("noData").
 */
public class ReceiveGiftBagContract {

    public interface View extends BaseView<Presenter> {

        void showGiftBagData(List<ReceiveGiftBagDao> receiveGiftBagDaoList);

        void getGiftBagFailed(String failedMsg);
    }

    public interface Presenter extends BasePresenter {

        void fetchGiftBagData(Context context, int length);
    }
}
