/*
 * Turns ad reporting on through the backend, then registers a new phone account and pays an order.
 * It checks what GDTAction and AppLog recorded and what API 40 received. Each check reads only the
 * entries added since a baseline count taken just before that step. The payment is played through
 * the cashier activity's lifecycle, with the main looper's clock pushed forward until the game
 * hears the order was paid.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.bytedance.applog.AppLog;
import com.example.game.GameActivity;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: GDT and ByteDance reports after login and after a paid order, each mirrored to the server (API 40). */
public class AdReportTest extends SdkTestBase {

    @After
    public void adReportOff() {
        server.backend.setAdReport(false, false);
        AppConfig.openGdt = false;
        AppConfig.openJrtt = false;
    }

    @Test
    public void loginAndPaidOrderAreReportedToGdtAndByteDanceAndMirrored() throws Exception {
        server.backend.setAdReport(true, true);
        // Baselines for the three recorders, so each check reads only what this test added.
        int gdt0 = GDTAction.getActionsForTest().size();
        int jrtt0 = AppLog.getEventsForTest().size();
        int mirror0 = server.backend.requests(40).size();

        // 新手机号验证码登录（注册方式 4）
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        // Builds an eleven-digit number that is most likely new, so the login registers an
        // account. A remainder of 123 gives 13000000123.
        String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
        click(login, "k_frg_login_first_phone_login");
        Activity page = launchNext();
        type(page, "k_frg_phone_login_phone_num", phone);
        click(page, "k_frg_phone_login_fetch_code");
        // The code input exists only once the page has moved on to its code step, so both the code
        // and the input must be ready before typing.
        waitFor(() -> server.backend.lastSmsCode(phone) != null
                && page.findViewById(MResources.getId(page, "k_frg_login_phone_code_input")) != null);
        type(page, "k_frg_login_phone_code_input", server.backend.lastSmsCode(phone));
        click(page, "k_frg_login_phone_code_login");
        waitFor(() -> game.uid != null);

        // One register action reaches GDTAction, while AppLog takes the new uid as its user id and
        // records register and then log_in.
        assertEquals("[REGISTER {\"REGISTER_METHOD\":\"phone_verification_code_register\"}]", gdt(gdt0).toString());
        assertEquals(game.uid, AppLog.getUserUniqueIdForTest());
        assertEquals("[register {\"method\":\"phone_verification_code_register\",\"is_success\":true}, "
                        + "log_in {\"method\":\"phone_login\",\"is_success\":true}]",
                jrtt(jrtt0).toString());
        // The login sends three mirror requests to API 40: two for the register and one for the
        // login.
        waitFor(() -> server.backend.requests(40).size() == mirror0 + 3);
        assertEquals("[3 2 gdt {\"REGISTER\":\"REGISTER\",\"registerMethod\":\"phone_verification_code_register\"}, "
                        + "3 6 jrtt {\"setRegister\":\"phone_verification_code_register\"}, "
                        + "5 6 jrtt {\"setLogin\":\"phone_login\"}]",
                mirrored(mirror0).toString());

        // 支付宝网页支付：收银台页面跳到支付宝，付完回来，一分钟后查到已支付
        int gdt1 = GDTAction.getActionsForTest().size();
        int jrtt1 = AppLog.getEventsForTest().size();
        int mirror1 = server.backend.requests(40).size();
        String bill = "bill" + System.nanoTime();
        game.pay("1", bill);
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // The cashier gets its own controller, so leaving for the payment app and coming back can
        // be played as lifecycle steps.
        ActivityController<BaseAccountActivity> cashier = Robolectric.buildActivity(BaseAccountActivity.class, next[0]).setup();
        click(cashier.get(), "PayBtn");
        waitFor(() -> cashier.get().findViewById(MResources.getId(app(), "webview")) != null);
        WebView web = view(cashier.get(), "webview");
        // Hands the page's redirect to the payment app's URL scheme straight to the page's
        // WebViewClient.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067");
        cashier.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The order is marked paid on the backend while the cashier is stopped.
        assertTrue(server.backend.markPaid(server.backend.lastOrderId()));
        cashier.restart().start().resume();
        cashier.pause().stop().destroy();
        waitFor(() -> {
            // Each poll moves the main looper 61 seconds ahead, so any task delayed by up to that
            // long runs before the paid event is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return game.events.contains("paid " + bill);
        });

        // GDTAction receives 600 as the purchase value, while AppLog and its mirror carry 6 for
        // the same order.
        assertEquals("[COMPLETE_ORDER, PURCHASE {\"value\":600}]", gdt(gdt1).toString());
        assertEquals("[purchase {\"content_num\":1,\"is_success\":true,\"currency_amount\":6}]", jrtt(jrtt1).toString());
        waitFor(() -> server.backend.requests(40).size() == mirror1 + 3);
        assertEquals("[2 2 gdt {\"PURCHASE\":\"PURCHASE\",\"amount\":600}, 2 6 jrtt {\"setPurchase\":6}, "
                + "4 2 gdt {\"COMPLETE_ORDER\":\"COMPLETE_ORDER\"}]", mirrored(mirror1).toString());
    }

    /** 广点通收到的行为（不算每个 SDK 页面 onResume 的 START_APP） */
    private List<String> gdt(int from) {
        // Copies the recorder's list first, so removing START_APP through the subList changes only
        // the copy.
        List<String> list = new ArrayList<String>(GDTAction.getActionsForTest());
        list = list.subList(from, list.size());
        list.removeIf("START_APP"::equals);
        return list;
    }

    private List<String> jrtt(int from) {
        List<String> list = AppLog.getEventsForTest();
        // Returns the events from index from to the end.
        return list.subList(from, list.size());
    }

    /** API 40 收到的上报: 类型 id 平台 内容，按内容排序（三条上报同时发出，先后不定） */
    private List<String> mirrored(int from) {
        List<String> list = new ArrayList<String>();
        List<Map<String, String>> all = server.backend.requests(40);
        for (Map<String, String> r : all.subList(from, all.size())) {
            // Each entry joins type, ad user id, platform and content with spaces, which is the
            // form the expected strings above use.
            list.add(r.get("reportType") + " " + r.get("adUserId") + " " + r.get("advterType") + " " + r.get("request"));
        }
        java.util.Collections.sort(list);
        return list;
    }
}
