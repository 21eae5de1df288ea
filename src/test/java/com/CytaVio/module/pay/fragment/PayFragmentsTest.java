/*
 * Drives the pay screens from the example game's pay call. cashier builds the BaseAccountActivity
 * from the intent the game tried to start and keeps its controller in host, so tests can pause,
 * stop, restart and destroy it. choose taps a pay type row, payPage waits for the payWeb fragment
 * and returns its WebView, and last returns the newest backend request of an API. The web pay
 * tests call the WebViewClient by hand and check the order row stored in DBManager and the status
 * check scheduled after leaving. The bank card tests add, list, delete and pay with cards through
 * APIs 19 to 22.
 */
package com.CytaVio.module.pay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.PayTypeDao;
import com.CytaVio.remote.bean.UnionCardDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PaymentUtilTest;
import com.CytaVio.utils.database.DBManager;
import com.CytaVio.utils.database.OrderInfo;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 cashier, J20 web pay, J21 bank card: from Lgame.payment in the example through the SDK's pay screens. */
public class PayFragmentsTest extends SdkTestBase {

    /**
     * Set by every call to cashier. Tests use it to run lifecycle steps on the open cashier.
     */
    private ActivityController<? extends Activity> host;


    /** The game pays for the product; the cashier it opens, kept with its controller in host. */
    private Activity cashier(String productId, String billNo) {
        GameActivity game = loggedInGame();
        game.pay(productId, billNo);
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found. The cashier is then built
        // by Robolectric from that intent instead of being launched.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        host = Robolectric.buildActivity(BaseAccountActivity.class, next[0]).setup();
        idle();
        return host.get();
    }

    private void choose(Activity cashier, int row) {
        ListView types = view(cashier, "typeLV");
        // Passes the row's child view, with the row number as both position and id. The row must
        // already be laid out, or getChildAt returns null.
        types.performItemClick(types.getChildAt(row), row, row);
        idle();
    }

    private Map<String, String> last(int api) {
        List<Map<String, String>> list = server.backend.requests(api);
        // Null when the API has not been called yet.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private WebView payPage(Activity cashier) {
        // The WebView lives in the fragment tagged payWeb, so the test waits for that fragment
        // before looking the view up.
        waitFor(() -> cashier.getFragmentManager().findFragmentByTag("payWeb") != null);
        idle();
        return view(cashier, "webview");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // With the \A delimiter, Scanner reads the whole response as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private void shot(Dialog dialog, String name) throws Exception {
        // A dialog has its own window, so its decor view is drawn instead of the activity's.
        View decor = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---------------------------------------------------------------- J19 收银台

    @Test
    public void cashierShowsTheOrderAndPaysWithTheChosenType() throws Exception {
        Activity cashier = cashier("2", "bill" + System.nanoTime());
        assertEquals("¥30.00", text(cashier, "amountTV"));
        assertEquals("300钻石", text(cashier, "productNameTV"));
        ListView types = view(cashier, "typeLV");
        // Four pay types are listed, and the first is selected by default.
        assertEquals(4, types.getCount());
        assertTrue(((PayTypeDao) types.getItemAtPosition(0)).isSelect());
        screenshot(cashier, "j19_cashier");

        choose(cashier, 3);     // 其他支付
        assertTrue(((PayTypeDao) types.getItemAtPosition(3)).isSelect());
        assertFalse(((PayTypeDao) types.getItemAtPosition(0)).isSelect());
        WebView web = payPage(cashier);
        // API 18 must have been sent for the current order.
        assertEquals(server.backend.lastOrderId(), last(18).get("orderId"));
        // The third option's page ends with the order id and type=spare.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("pay/" + server.backend.lastOrderId() + "?type=spare"));
    }

    @Test
    public void closingTheCashierAsksBeforeCancelling() throws Exception {
        Activity cashier = cashier("1", "bill" + System.nanoTime());
        click(cashier, "l_account_base_close");
        // Closing opens a confirm dialog instead of finishing at once.
        assertEquals("是否取消支付？", ((TextView) view(latestDialog(), "l_dialog_tip_msg")).getText().toString());
        shot(latestDialog(), "j19_cancel_dialog");
        clickInDialog("l_dialog_tip_cancel");
        // Cancel keeps the cashier open.
        assertFalse(cashier.isFinishing());

        // The back key opens the same dialog, and confirming it finishes the cashier.
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(latestDialog().isShowing());
        clickInDialog("l_dialog_tip_ensure");
        assertTrue(cashier.isFinishing());
    }

    // ---------------------------------------------------------------- J20 网页支付

    @Test
    public void webPayLoadsTheCodeUrlAndLeavingItStartsTheStatusCheck() throws Exception {
        Activity cashier = cashier("1", "bill" + System.nanoTime());
        click(cashier, "PayBtn");       // 默认选中的支付宝
        WebView web = payPage(cashier);
        String orderId = server.backend.lastOrderId();
        // The default type sends API 16 for this order.
        assertEquals(orderId, last(16).get("orderId"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "pay/" + orderId + "?type=alipay", url);
        // Fetches the page over HTTP from the backend and checks that it shows the order id and
        // ¥6.00.
        String page = get(url);
        assertTrue(page, page.contains(orderId) && page.contains("¥6.00"));

        // the page starts loading, then hands over to the pay app
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView does not run pages, so the client's callbacks are called by hand.
        // The dialog visible after onPageStarted is captured as the loading screenshot.
        client.onPageStarted(web, url, null);
        idle();
        shot(latestDialog(), "j20_loading");
        client.onPageFinished(web, url);
        screenshot(cashier, "j20_pay_page");
        // The client takes over a pay-app URL, returning true, and starts an ACTION_VIEW intent
        // with that scheme.
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067"));
        Intent external = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("alipays", external.getData().getScheme());

        // Leaving for the pay app: after pause, stop and two seconds of looper time, the newest
        // stored order row holds this order with the current userCode and token.
        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<OrderInfo> rows = DBManager.getInstance(app()).queryOrderInfo();
        OrderInfo row = rows.get(rows.size() - 1);
        assertEquals(orderId, row.getOrderId());
        assertEquals(AppConfig.userCode, row.getUserCode());
        assertEquals(AppConfig.EncryptToken, row.getEncryptToken());

        // back from the pay app: the pay page closes and the status check is scheduled
        host.restart().start().resume();
        assertTrue(cashier.isFinishing());
        host.pause().stop().destroy();
        assertFalse(AppConfig.isPayWebViewIsShowing);
        PaymentUtilTest.posted();
        // The status check must be scheduled once, 60000 ms ahead.
        assertEquals(Arrays.asList(60000L), PaymentUtilTest.scheduledChecks());
        int checks = server.backend.requests(36).size();
        // Advancing the looper a minute reaches that check, which must send API 36 for this order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> server.backend.requests(36).size() > checks);
        assertEquals(orderId, last(36).get("orderId"));
    }

    @Test
    public void withoutThePayAppThePlayerIsToldToInstallIt() {
        Activity cashier = cashier("1", "bill" + System.nanoTime());
        choose(cashier, 1);     // 微信支付
        WebView web = payPage(cashier);
        // With checkActivities(true), starting an intent that no activity resolves fails, as on a
        // device without the pay app.
        shadowOf(app()).checkActivities(true);
        // The client returns false and toasts a download hint instead of launching.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("请下载微信", ShadowToast.getTextOfLatestToast());
        // Three seconds later the pay page is no longer shown and no order row was stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(AppConfig.isPayWebViewIsShowing);
        assertTrue(DBManager.getInstance(app()).queryOrderInfo().isEmpty());
    }

    // ---------------------------------------------------------------- J21 银行卡

    private void addCard(Activity cashier, String card, boolean credit) {
        // Opens the add-card form. A card is added as credit only when its radio button is clicked
        // first.
        click(cashier, "addCardRlLayout");
        if (credit) {
            view(cashier, "creditRB").performClick();
        }
        type(cashier, "unioncardET", card);
        type(cashier, "userNameET", "张三");
        type(cashier, "idcardET", "11010519491231002X");
        type(cashier, "timeET", "1228");
        type(cashier, "phoneET", "13800138000");
        // Counted first, so the wait needs a new API 20 request as well as the success toast.
        int before = server.backend.requests(20).size();
        click(cashier, "AddBtn");
        waitFor(() -> server.backend.requests(20).size() > before && "添加成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list row of the card, once the list (API 19) shows it. */
    private View cardRow(Activity cashier, String card) {
        final View[] row = new View[1];
        waitFor(() -> {
            ListView list = view(cashier, "unionInfoLV");
            // Cleared on each poll, so only a row present in this pass counts. When several rows
            // match, the last one wins.
            row[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView number = list.getChildAt(i).findViewById(MResources.getId(cashier, "unionNumberTV"));
                // Matches on the last four digits of the number shown in the row.
                if (number.getText().toString().endsWith(card.substring(card.length() - 4))) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void bankCardsAreAddedDeletedAndPaidWith() throws Exception {
        Activity cashier = cashier("1", "bill" + System.nanoTime());
        String orderId = server.backend.lastOrderId();
        choose(cashier, 2);     // 银联支付
        waitFor(() -> cashier.getFragmentManager().findFragmentByTag("unionInfo") != null);
        // Builds 17 digits from a fixed prefix, the first 8 digits of nanoTime and a final 1 or 2.
        // The different final digits keep the two cards' last four digits apart even if nanoTime's
        // leading digits match.
        String debit = "62220202" + String.valueOf(System.nanoTime()).substring(0, 8) + "1";
        String credit = "62258801" + String.valueOf(System.nanoTime()).substring(0, 8) + "2";
        addCard(cashier, debit, false);
        addCard(cashier, credit, true);
        // The last API 20 request, sent for the credit card, carries type "2".
        assertEquals("2", last(20).get("type"));

        View debitRow = cardRow(cashier, debit);
        assertEquals("储蓄卡", ((TextView) debitRow.findViewById(MResources.getId(cashier, "unionNameTV"))).getText().toString());
        assertEquals("信用卡", ((TextView) cardRow(cashier, credit).findViewById(MResources.getId(cashier, "unionNameTV"))).getText().toString());
        screenshot(cashier, "j21_cards");

        // Deleting sends API 22 with the full number, after which no list item may hold it.
        debitRow.findViewById(MResources.getId(cashier, "deleteUnionInfo")).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(debit, last(22).get("card"));
        ListView list = view(cashier, "unionInfoLV");
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(debit.equals(((UnionCardDao) list.getItemAtPosition(i)).getCard()));
        }

        // Tapping the credit card's row pays with it. The URL carries userCode, card and orderId
        // as path segments.
        cardRow(cashier, credit).findViewById(MResources.getId(cashier, "union_item_layout")).performClick();
        WebView web = payPage(cashier);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "Api/Pay/UnionPayNative/userCode/" + AppConfig.userCode + "/card/" + credit + "/orderId/" + orderId, url);
        String page = get(url);
        // The page must show the order and, after 尾号, the card's last four digits.
        assertTrue(page, page.contains(orderId) && page.contains("尾号" + credit.substring(credit.length() - 4)));
    }

    @Test
    public void aCardIsSentOnlyWhenEveryFieldIsFilledAndTheServerAccepts() throws Exception {
        Activity cashier = cashier("1", "bill" + System.nanoTime());
        choose(cashier, 2);
        waitFor(() -> cashier.getFragmentManager().findFragmentByTag("unionInfo") != null);
        click(cashier, "addCardRlLayout");
        screenshot(cashier, "j21_add_card");
        int before = server.backend.requests(20).size();
        click(cashier, "AddBtn");
        // With the form empty, the card number is reported first.
        assertEquals("银行卡不能为空", ShadowToast.getTextOfLatestToast());
        type(cashier, "unioncardET", "6222020200112233445");
        type(cashier, "userNameET", "张三");
        type(cashier, "idcardET", "11010519491231002X");
        type(cashier, "timeET", "1228");
        click(cashier, "AddBtn");
        // Every field but the phone is filled, so the phone message appears and no API 20 request
        // is sent.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.backend.requests(20).size());

        type(cashier, "idcardET", "123");
        type(cashier, "phoneET", "13800138000");
        click(cashier, "AddBtn");
        // The ID-number message is awaited instead of read at once, and the form stays open
        // afterwards.
        waitFor(() -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(view(cashier, "AddBtn"));     // still on the form
    }
}
