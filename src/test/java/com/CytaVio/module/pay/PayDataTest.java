/*
 * Calls the example game's pay with a product code and a fresh bill number, then inspects the API
 * 13 request that the backend recorded. For a known product, the test checks the
 * BaseAccountActivity opened as the cashier, the order passed to it as JSON in pay_info, and the
 * amount shown. For product 99, the backend's refusal must appear as a toast and no activity may
 * start.
 */
package com.CytaVio.module.pay;

import android.app.Activity;

import com.CytaVio.SdkTestBase;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.remote.bean.PayOrderDao;
import com.example.game.GameActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J18: Lgame.payment creates the order (API 13) and opens the cashier with it. */
public class PayDataTest extends SdkTestBase {


    @Test
    public void paymentCreatesTheOrderAndOpensTheCashier() throws Exception {
        GameActivity game = loggedInGame();
        String billNo = "bill" + System.nanoTime();
        game.pay("3", billNo);
        Activity cashier = launchNext();

        List<Map<String, String>> orders = server.backend.requests(13);
        // Only the newest API 13 request belongs to this payment, since the backend keeps earlier
        // ones.
        Map<String, String> sent = orders.get(orders.size() - 1);
        assertEquals("3", sent.get("goodsCode"));
        assertEquals(billNo, sent.get("billNo"));
        assertEquals(game.uid, sent.get("userCode"));
        assertEquals("勇者", sent.get("roleName"));
        assertEquals(BaseAccountActivity.class, cashier.getClass());
        // showingType 2 must be the page that BaseAccountActivity was asked to show.
        assertEquals(2, cashier.getIntent().getIntExtra("showingType", 0));
        // The order id parsed from pay_info must be the one the backend issued last.
        PayOrderDao order = new Gson().fromJson(cashier.getIntent().getStringExtra("pay_info"), PayOrderDao.class);
        assertEquals(server.backend.lastOrderId(), order.getOrderId());
        assertEquals("¥68.00", text(cashier, "amountTV"));
        screenshot(cashier, "j18_cashier");
    }

    @Test
    public void aRefusedOrderIsToastedAndNoCashierOpens() {
        GameActivity game = loggedInGame();
        int before = server.backend.requests(13).size();
        game.pay("99", "bill" + System.nanoTime());
        // Waiting for a new request and the toast together keeps an older toast from satisfying
        // the check.
        waitFor(() -> server.backend.requests(13).size() > before && "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started after the refusal.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
