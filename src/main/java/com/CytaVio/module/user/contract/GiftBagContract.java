/*
 * Pairs the gift-bag list view with its presenter; fetchGiftBagData takes only a Context, and
 * GiftBagPresenter answers with a non-empty GiftBagDao list or a failure message string.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.GiftBagDao;

import java.util.List;

/**
 * The gift bag list of the current user. An empty list arrives as getGiftBagFailed("noData"),
 * which the view shows as its empty text.
 */
public class GiftBagContract {

    public interface View extends BaseView<Presenter> {

        void showGiftBagData(List<GiftBagDao> giftBagLists);

        void getGiftBagFailed(String failedMsg);
    }

    public interface Presenter extends BasePresenter {

        void fetchGiftBagData(Context context);
    }
}
