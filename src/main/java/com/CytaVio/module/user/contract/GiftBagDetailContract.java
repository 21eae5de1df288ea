/*
 * Pairs one view with four presenter calls, each answered by its own success and failure callback
 * on the view, and all of them take a Context first. Loading the detail needs the gift bag id, the
 * server list needs nothing more, and the role list needs a server id. The claim sends the gift
 * bag id together with both the id and the name of the chosen server and of the chosen role.
 */
package com.CytaVio.module.user.contract;

import android.content.Context;

import com.CytaVio.module.BasePresenter;
import com.CytaVio.module.BaseView;
import com.CytaVio.remote.bean.GameServerDao;
import com.CytaVio.remote.bean.GiftBagDetailDao;
import com.CytaVio.remote.bean.RoleDao;

import java.util.List;

/**
 * One gift bag: its detail, the game's servers and the roles on a server (to pick who gets it),
 * and the claim itself, which answers the claim type, the gift code and a message.
 */
public class GiftBagDetailContract {

    public interface View extends BaseView<Presenter> {

        void loadGiftBagDetailByIdSuccess(GiftBagDetailDao giftBagDetail);

        void loadGiftBagDetailByIdFail(String msg);

        void getServerListSuccess(List<GameServerDao> gameServerList);

        void getServerListFail(String failMsg);

        void getServerRoleListSuccess(List<RoleDao> roleList);

        void getServerRoleListFail(String failMsg);

        void getGiftBagSuccess(int type, String giftBagCode, String msg);

        void getGiftBagFail(String failMsg);
    }

    public interface Presenter extends BasePresenter {

        void loadGiftBagDetailById(Context context, String giftBagId);

        void getServerList(Context context);

        void getServerRoleList(Context context, String serverId);

        void getGiftBagById(Context context, String giftBagId, String serverId, String serverName,
                            String roleId, String roleName);
    }
}
