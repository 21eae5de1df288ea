/*
 * Serves the gift-bag detail screen: it loads one bag's details, lists the game servers, lists the
 * user's roles on a chosen server, and claims the bag for a server and role. Each method reads the
 * current uid, builds a map through RequestParamsFactory, and encodes it with
 * AppConfig.EncryptToken plus appKey. It then sends the map and the uid through RetrofitUtil under
 * a progress subscriber. Replies are parsed with Gson and routed to paired success and fail
 * callbacks on the view. No state is kept between calls, so the caller must pass the chosen server
 * and role back into getGiftBagById.
 */
package com.CytaVio.module.user.presenter;

import android.content.Context;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.contract.GiftBagDetailContract;
import com.CytaVio.remote.bean.GameServerListDao;
import com.CytaVio.remote.bean.GiftBagDetailListDao;
import com.CytaVio.remote.bean.PickGiftBagDao;
import com.CytaVio.remote.bean.RoleListDao;
import com.CytaVio.remote.http.RequestParamsFactory;
import com.CytaVio.remote.retrofit.progress.ProgressSubscriber;
import com.CytaVio.remote.retrofit.progress.SubscriberOnNextListener;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LLog;
import com.google.gson.Gson;

import java.util.HashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class GiftBagDetailPresenter implements GiftBagDetailContract.Presenter {
    GiftBagDetailContract.View view;
    private Subscription subscription;

    public GiftBagDetailPresenter(GiftBagDetailContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        mSubscriptions = new CompositeSubscription();
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void loadGiftBagDetailById(Context context, String giftBagId) {

        // userCode is the uid; it goes into the map and is also passed next to it in the call.
        String userCode = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken + AppConfig.appKey;

        HashMap<String, Object> params = RequestParamsFactory.getGiftBagDetailParamsData(context, giftBagId, userCode);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().getGiftBagDetail(strParam, userCode, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {
                view.loadGiftBagDetailByIdFail(e);
                LLog.e("礼包信息接口参数获取失败  ------>" + e);
            }

            @Override
            public void onNext(String dao) {
                LLog.e("礼包信息接口参数获取成功   ------> "+ dao);

                GiftBagDetailListDao giftBagDetailListDao = new Gson().fromJson(dao, GiftBagDetailListDao.class);

                // Code 0 sends the detail object to the view; any other code gives a fixed failure
                // text instead of the server's msg.
                if (giftBagDetailListDao.getCode() == 0) {

                    view.loadGiftBagDetailByIdSuccess(giftBagDetailListDao.getGiftBagDetailDao());

                } else {
                    view.loadGiftBagDetailByIdFail("获取礼包详情失败");
                }
            }
        }));
        mSubscriptions.add(subscription);

    }

    /**
     * 获取服务器列表
     */
    @Override
    public void getServerList(Context context) {

        String userCode = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken + AppConfig.appKey;

        // This map is built from the context alone; the uid is only sent next to it.
        HashMap<String, Object> params = RequestParamsFactory.getServerList(context);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().getServerList(strParam, userCode, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {
                view.getServerListFail(e);
                LLog.e("获取服务器列表接口参数失败  ------>" + e);
            }

            @Override
            public void onNext(String dao) {

                LLog.e("礼获取服务器列表接口参数成功   ------> "+ dao);

                GameServerListDao gameServerListDao = new Gson().fromJson(dao, GameServerListDao.class);

                int code = gameServerListDao.getCode();

                // Code 0 passes the server list on; any non-zero code gives a fixed message
                // instead of the server's own.
                if (code == 0) {
                    view.getServerListSuccess(gameServerListDao.getGameServerDaoList());
                } else {
                    view.getServerListFail("没有区服列表");
                }

            }
        }));
        mSubscriptions.add(subscription);

    }

    /**
     * 获取服务器角色列表
     */

    @Override
    public void getServerRoleList(Context context, String serverId) {
        String userCode = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken + AppConfig.appKey;

        // serverId picks the server whose roles for this user are fetched; userCode goes both into
        // the map and into the call.
        HashMap<String, Object> params = RequestParamsFactory.getServerRoleList(context, userCode, serverId);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().getServerRoleList(strParam, userCode, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {
                view.getServerRoleListFail(e);
                LLog.e("获取服务器角色列表接口参数失败  ------>" + e);
            }

            @Override
            public void onNext(String dao) {
                LLog.e("礼获取服务器角色列表接口参数成功   ------> "+ dao);

                RoleListDao roleListDao = new Gson().fromJson(dao, RoleListDao.class);

                int code = roleListDao.getCode();

                // Same rule as the server list: 0 passes the role list on, and other codes give a
                // fixed message.
                if (code == 0) {
                    view.getServerRoleListSuccess(roleListDao.getRoleDaoList());
                } else {
                    view.getServerRoleListFail("无法获取角色列表");
                }
            }
        }));
        mSubscriptions.add(subscription);

    }
    @Override
    public void getGiftBagById(Context context, String giftBagId, String serverId, String serverName, final String roleId, final String roleName) {

        String userCode = UserManager.getInstance().getUser().getUid();

        String param = AppConfig.EncryptToken + AppConfig.appKey;

        // Every chosen value goes into this one map: the bag id, the server id and name, and the
        // role id and name.
        HashMap<String, Object> params = RequestParamsFactory.getMyGiftBagParamsData(context, giftBagId, userCode, serverId, serverName, roleId, roleName);
        String strParam = TransformUtil.getParams(params, param);

        subscription = RetrofitUtil.getInstance().getMyGiftBagByID(strParam, userCode, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onError(String e) {

                view.getGiftBagFail(e);
                LLog.e("领取礼包失败  ---> "+e);
            }

            @Override
            public void onNext(String dao) {

                LLog.e("领取礼包成功  ---> "+dao);

                PickGiftBagDao pickGiftBagDao = new Gson().fromJson(dao, PickGiftBagDao.class);

                // Unlike the other calls here, the code is not checked. It goes to
                // getGiftBagSuccess together with the card and the message, so the view must tell
                // a claimed bag from a refused one.
                int code = pickGiftBagDao.getCode();

                view.getGiftBagSuccess(code, pickGiftBagDao.getCard(), pickGiftBagDao.getMsg());
            }
        }));

        mSubscriptions.add(subscription);
    }

    /**
     * Shared by all four requests; unsubscribe clears it, which cancels any still in flight.
     */
    private CompositeSubscription mSubscriptions;

}
