/*
 * Runs the EldaLio FuseSDK wrapper from a bare Activity, the way an outer game would, with the
 * CytaVio SDK as its channel. The flow runs in order: init, guest login through the SDK's page
 * followed by a fuse login (API 3), a cashier order (API 13), a real-name query, a role report
 * (API 15), logout and exit. Each step's result must reach the outer listeners exactly once. The
 * final counts show that init and fuse login were each sent only once, so no callback led back
 * into the SDK.
 */
package com.EldaLio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;

import com.CytaVio.SdkTestBase;
import com.CytaVio.common.ExitListener;
import com.CytaVio.common.ExtraDataInfo;
import com.CytaVio.common.Lgame;
import com.CytaVio.common.UserApiListenerInfo;
import com.CytaVio.module.point.FloatViewService;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.FuseInitDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.MResources;
import com.EldaLio.common.IRealNameCallbackAdapter;
import com.EldaLio.remote.bean.DamePOrderDao;
import com.example.game.GameActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J41: the EldaLio wrapper (com.EldaLio.sdk.FuseSDK) driven by its own caller, with the CytaVio SDK as its channel. */
public class EldaLioWrapperTest extends SdkTestBase {

    @After
    public void welcomeBack() {
        // Welcome is set back to true after each test, so whatever this flow leaves set does not
        // reach the next test.
        Lgame.setWelcome(true);
    }

    @Test
    public void initLoginPayRealNameRoleDataLogoutAndExitEndWithoutLooping() throws Exception {
        List<String> events = new ArrayList<String>();
        // 外层游戏的 Activity（权限和悬浮球服务的 binder 像 startGame 那样）
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class);
        // Binding FloatViewService returns this controller's binder, so the SDK's bindService
        // connects to the service instance the test creates below.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), FloatViewService.class), service.get().onBind(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FuseSDK sdk = FuseSDK.getInstance();
        // The API 1 and API 3 counts are taken before init, for the no-repeat checks at the end.
        int inits = server.backend.requests(1).size();
        int fuseLogins = server.backend.requests(3).size();

        sdk.onCreate(activity);
        service.create();
        FuseSDK.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object o) {
                events.add("logout " + o);
            }
        });
        sdk.init(activity, new Gson().fromJson("{\"AppId\":\"" + GameActivity.APP_ID + "\",\"AppKey\":\"" + GameActivity.APP_KEY + "\"}",
                FuseInitDao.class));
        // The test waits for the wrapper's own init flag instead of the game's event list, because
        // there is no game here.
        waitFor(() -> sdk.isInitFinished);

        // 登录：SDK 的登录页上游客登录，再由外层融合登录（API 3，带本平台的 uid 和 token）
        sdk.login(activity);
        Activity login = launchNext();
        click(login, "k_frg_login_first_fast_game");
        clickInDialog("l_dialog_tip_ensure");
        // After the guest login, either the fuse login is sent at once or a tip dialog with a
        // cancel button appears first; cancelling it lets the login go on.
        waitFor(() -> server.backend.requests(3).size() > fuseLogins || latestDialog().isShowing()
                && latestDialog().findViewById(MResources.getId(app(), "l_dialog_tip_cancel")) != null);
        if (server.backend.requests(3).size() == fuseLogins) {
            clickInDialog("l_dialog_tip_cancel");
        }
        waitFor(() -> server.backend.requests(3).size() > fuseLogins);
        // The first API 3 request after the baseline is this login's fuse request, and its uid is
        // used for every later check.
        Map<String, String> fuse = server.backend.requests(3).get(fuseLogins);
        String uid = fuse.get("uid");
        // isLoginSession is private to LSDK, so it is read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(LSDK.getInstance(), "isLoginSession"));
        assertEquals(uid, UserManager.getInstance().getUser().getUid());
        assertEquals("", fuse.get("extra"));

        // 支付：打开收银台，订单带外层订单号和登录的 uid
        String orderId = "E" + System.nanoTime();
        int orders = server.backend.requests(13).size();
        // The outer order arrives as JSON mapped onto DamePOrderDao, and its OrderId becomes the
        // SDK order's billNo.
        sdk.payment(activity, new Gson().fromJson("{\"OrderId\":\"" + orderId + "\",\"ProductId\":\"1\",\"ServerId\":\"1\","
                + "\"ServerName\":\"一区\",\"RoleId\":\"r9\",\"RoleName\":\"剑客\",\"Level\":\"3\"}", DamePOrderDao.class));
        Activity cashier = launchNext();
        assertTrue(cashier instanceof BaseAccountActivity);
        screenshot(cashier, "eldalio_cashier");
        Map<String, String> order = server.backend.requests(13).get(orders);
        assertEquals(orderId, order.get("billNo"));
        // The order is placed for the uid that the fuse login reported.
        assertEquals(uid, order.get("userCode"));

        // 实名状态：游客未实名
        sdk.fetchRealNameStatus(activity, new IRealNameCallbackAdapter() {
            // The guest is not real-name verified, so only notRealName is expected, carrying the
            // uid.
            public void notRealName(String s) {
                events.add("notReal " + s);
            }

            public void realName(String s, int flag) {
                events.add("real " + s + " " + flag);
            }
        });

        // 角色信息：带登录的 uid 上报
        int roles = server.backend.requests(15).size();
        ExtraDataInfo role = new ExtraDataInfo();
        role.setScene_Id("levelUp");
        role.setRoleId("r9");
        role.setRoleName("剑客");
        role.setServerId("1");
        role.setServerName("一区");
        role.setLevel("4");
        sdk.setExtData(activity, role);
        // The role report is sent in the background, so the test waits for a new API 15 request.
        waitFor(() -> server.backend.requests(15).size() > roles);
        List<Map<String, String>> reported = server.backend.requests(15);
        assertEquals(uid, reported.get(reported.size() - 1).get("userCode"));
        assertEquals("levelUp", reported.get(reported.size() - 1).get("sceneId"));

        // 注销转给外层的用户监听
        sdk.logout(activity);

        // 退出：SDK 的退出框，确认后回调并结束进程（这里拦下 System.exit）
        sdk.exit(activity, new ExitListener() {
            public void ExitSuccess(String s) {
                events.add("exit " + s);
            }

            public void fail(String s) {
                events.add("exit fail " + s);
            }
        });
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so the old manager can be set back in the finally
        // block; checkExit throws, so System.exit(0) reaches the test as an exception and the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            clickInDialog("dialog_exit");
            // fail throws an AssertionError, which the catch below does not take, so a missing
            // exit fails the test.
            fail("System.exit expected");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        // The shadow process records the kill the exit path makes.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Each callback fires once, in call order; the logout listener receives the string logout.
        assertEquals("[notReal " + uid + ", logout logout, exit exit]", events.toString());
        // 结果各回调一次，不再回到 SDK：初始化一次、融合登录一次
        idle();
        // The sleep gives background threads time to send any repeated request before the final
        // counts.
        Thread.sleep(1500);
        idle();
        assertEquals(inits + 1, server.backend.requests(1).size());
        // Exactly one new init and one new fuse login show that no result callback led back into
        // the SDK.
        assertEquals(fuseLogins + 1, server.backend.requests(3).size());
    }
}
