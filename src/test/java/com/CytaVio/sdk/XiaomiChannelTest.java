/*
 * Turns on fusion mode through the backend's init answer and checks that login, pay, role data,
 * real name, exit and the activity lifecycle go through the MiCommplatform stub instead of the
 * SDK's own pages. Results are read from the game's events, toasts, backend requests and the lines
 * the stub logs. Each test starts the game through startGameKeepingController. The @After method
 * undoes the fusion state, which is static and would otherwise carry into later tests.
 */
package com.CytaVio.sdk;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.content.ComponentName;

import com.CytaVio.SdkTestBase;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.point.FloatViewService;
import com.CytaVio.utils.MResources;
import com.example.game.GameActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: the Xiaomi channel (com.CytaVio.sdk.FuseSDK) when the init answer turns fusion mode on. */
public class XiaomiChannelTest extends SdkTestBase {

    @After
    public void leaveFusion() {
        server.backend.setFuseInit(null, null);
        AppConfig.isFusion = false;
    }

    @Test
    public void xiaomiLoginThenFuseLoginPayRoleDataRealNameExitAndLifecycle() throws Exception {
        server.backend.setFuseInit("2882303761520001", "5742000000001");
        // This is the index of the first API 3 request this test makes; the fuse login is read at
        // that index.
        int fuseLogins = server.backend.requests(3).size();
        ActivityController<GameActivity> controller = startGameKeepingController();
        GameActivity game = controller.get();

        // 初始化打开融合模式，登录走小米（不打开 SDK 的登录页），再融合登录
        waitFor(() -> game.uid != null);
        assertTrue(AppConfig.isFusion);
        // stubLog joins every line the stub logged, so contains() finds a message wherever it
        // sits.
        assertTrue(stubLog().contains("Init appId=xiaomi_app_id"));
        assertTrue(stubLog().contains("onMainActivityCreate " + game));
        Map<String, String> fuse = server.backend.requests(3).get(fuseLogins);
        assertEquals("xiaomi", fuse.get("extra"));
        assertEquals("login " + game.uid + " " + fuse.get("userName"), game.events.get(game.events.size() - 1));
        assertTrue(fuse.get("userName").startsWith("小米测试用户"));
        // No activity starts, because fusion login never opens the SDK's own login page.
        assertNull(shadowOf(app()).getNextStartedActivity());
        View welcome = ShadowToast.getLatestToast().getView();
        assertEquals(fuse.get("userName") + " , 欢迎回来 ", ((TextView) welcome.findViewById(MResources.getId(game, "l_toast_text"))).getText().toString());
        screenshotWithToast(game, welcome, "xiaomi_logged_in");

        // 支付交给小米收银台（替身回答未支付）
        game.pay("1", "bill" + System.nanoTime());
        // The stub cashier answers unpaid, which shows up as the failure toast.
        waitFor(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));
        // The channel order carries the backend's newest order id as both cpOrderId and
        // cpUserInfo.
        assertTrue(stubLog(), stubLog().contains("miUniPay MiBuyInfo{cpOrderId=" + server.backend.lastOrderId() + ", cpUserInfo="
                + server.backend.lastOrderId() + ", amount=6,"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // 角色信息同时提交给小米；实名由渠道负责
        int roles = MiCommplatform.getInstance().getSubmittedRolesForTest().size();
        game.roleData("enterServer");
        assertEquals("RoleData{level=10, roleId=r1, roleName=勇者, serverId=1, serverName=一区, zoneId=1, zoneName=一区}",
                MiCommplatform.getInstance().getSubmittedRolesForTest().get(roles).toString());
        game.realName();
        // Real name is left to the channel, so the game only hears its uid with 0.
        assertEquals("real " + game.uid + " 0", game.events.get(game.events.size() - 1));

        // 小米的退出框确认退出
        game.exit();
        waitFor(() -> game.events.contains("exit exit"));
        assertTrue(game.isFinishing());
        // Running the rest of the lifecycle must pass the destroy on to the stub, under the name
        // the stub logs.
        controller.pause().stop().destroy();
        assertTrue(stubLog().contains("onMainActivityDestory " + game));
    }

    @Test
    public void xiaomiWithoutItsAppIdFailsTheGamesLogin() {
        server.backend.setFuseInit("2882303761520001", "5742000000001");
        // Removing XIAOMI_APPID from the app's meta-data must end in a failed game login that
        // leaves no uid.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.remove("XIAOMI_APPID");
        GameActivity game = startGameKeepingController().get();
        waitFor(() -> game.events.contains("login fail 小米商城配置错误!"));
        assertNull(game.uid);
    }

    @Test
    public void aCancelledXiaomiLoginFailsTheGamesLogin() {
        server.backend.setFuseInit("2882303761520001", "5742000000001");
        // The stub refuses the next login, and its error code is carried into the failure message.
        MiCommplatform.getInstance().cancelNextLoginForTest();
        GameActivity game = startGameKeepingController().get();
        waitFor(() -> game.events.contains("login fail 小米登录失败：-12"));
        assertNull(game.uid);
    }

    /**
     * 和 startGame 一样，但留下 controller 以便走完游戏 Activity 的生命周期。
     * 融合模式不用点登录页，登录可能在 setup 里就完成，所以悬浮球服务的 binder 要先登记
     */
    private ActivityController<GameActivity> startGameKeepingController() {
        // Grants storage, phone-state and call permissions before anything starts.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), FloatViewService.class), service.get().onBind(null));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        service.create();
        // Moves the activity on to visible and returns the controller, so the caller can later
        // pause, stop and destroy the activity.
        return controller.start().postCreate(null).resume().visible();
    }

    /** 游戏画面加上底部居中的 Toast */
    private void screenshotWithToast(Activity game, View toast, String name) throws Exception {
        View decor = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The toast view is not attached to a window, so it is measured and laid out by hand, with
        // a width of at most the screen's and any height.
        toast.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        toast.layout(0, 0, toast.getMeasuredWidth(), toast.getMeasuredHeight());
        // Centres the toast horizontally and puts its bottom 64 px above the screen's bottom. For
        // example, a 400 px toast on a 1080 px screen starts at x 340.
        canvas.translate((decor.getWidth() - toast.getWidth()) / 2f, decor.getHeight() - toast.getHeight() - 64);
        toast.draw(canvas);
        // Writes the PNG under target/, relative to the working directory.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private String stubLog() {
        List<String> lines = new ArrayList<String>();
        // Only lines logged under the stub's tag are collected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform(stub)")) {
            lines.add(item.msg);
        }
        return lines.toString();
    }
}
