/*
 * Tests the status checks (API 36) for pending orders that sit in the local order table.
 * callbackPayResult hands the rows to PaymentUtil's worker thread, which posts the delayed checks
 * to the main looper. scheduledChecks reads those posts out of the looper's queue, and after
 * advances Robolectric's clock so the checks run. The order matters: call callbackPayResult, then
 * posted() so the worker has finished scheduling, and only then read scheduledChecks or advance
 * time.
 */
package com.CytaVio.utils;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.CytaVio.SdkTestBase;
import com.CytaVio.config.AppConfig;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.database.DBManager;
import com.CytaVio.utils.database.OrderInfo;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the status check of pending orders (API 36) and what reaches the game. */
public class PaymentUtilTest extends SdkTestBase {

    /** How far ahead (ms, to the second) the status checks PaymentUtil has posted to the main looper are, soonest first. */
    public static List<Long> scheduledChecks() {
        List<Long> delays = new ArrayList<>();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // MessageQueue guards its message list with its own monitor, so holding it stops the
        // worker from changing the list during the walk.
        synchronized (queue) {
            long now = SystemClock.uptimeMillis();
            // MessageQueue has no public way to list its messages, so the private linked list is
            // walked through mMessages and each message's next field.
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                // The class-name prefix matches PaymentUtil itself and any of its nested,
                // anonymous or lambda classes (PaymentUtil$...), and skips every other callback on
                // the looper.
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(PaymentUtil.class.getName())) {
                    // Rounding to the second absorbs small clock gaps: 59 998 ms ahead gives
                    // 59.998 s, rounds to 60 and is returned as 60000.
                    delays.add(Math.round((m.getWhen() - now) / 1000.0) * 1000);
                }
            }
        }
        Collections.sort(delays);
        return delays;
    }

    /** Waits until PaymentUtil's own worker thread has posted every check it was given. */
    public static void posted() throws Exception {
        // An empty task is submitted and awaited. Because the worker runs its tasks in turn, the
        // empty task runs only after the checks queued before it, so this returns once they have
        // been posted.
        Object util = ReflectionHelpers.getField(LSDK.getInstance(), "mPaymentUtil");
        ((ExecutorService) ReflectionHelpers.getField(util, "executorService")).submit(() -> { }).get();
    }

    private String order(GameActivity game, String productId, String billNo) {
        // Capturing the previous id first, and waiting until it changes, makes this return the id
        // of the order just placed and not an older one.
        String before = server.backend.lastOrderId();
        game.pay(productId, billNo);
        waitFor(() -> server.backend.lastOrderId() != null && !server.backend.lastOrderId().equals(before));
        return server.backend.lastOrderId();
    }

    /** The row PayWebFragment writes when the player leaves for the pay app. */
    private void pending(String userCode, String orderId) {
        OrderInfo info = new OrderInfo();
        info.setUserCode(userCode);
        info.setOrderId(orderId);
        // The current EncryptToken is stored, as the row written for a real payment would be.
        info.setEncryptToken(AppConfig.EncryptToken);
        info.setDateStr("2024-01-01");
        DBManager.getInstance(app()).insertOne(info);
    }

    private boolean stored(String orderId) {
        for (OrderInfo info : DBManager.getInstance(app()).queryOrderInfo()) {
            if (orderId.equals(info.getOrderId())) {
                return true;
            }
        }
        return false;
    }

    private int checks(String orderId) {
        int n = 0;
        // Counts how many status checks the backend received for this order id.
        for (Map<String, String> p : server.backend.requests(36)) {
            n += orderId.equals(p.get("orderId")) ? 1 : 0;
        }
        return n;
    }

    private void after(Duration d) {
        // idleFor moves the main looper's clock forward and runs every message that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void aPaidOrderReachesTheGameAndAnUnpaidOneIsCheckedAtOneThreeAndEightMinutes() throws Exception {
        GameActivity game = loggedInGame();
        // Each nanoTime call gives a different bill number, so the two orders and their "paid ..."
        // events can be told apart.
        String paidBill = "bill" + System.nanoTime(), unpaidBill = "bill" + System.nanoTime();
        String paid = order(game, "1", paidBill);
        String unpaid = order(game, "2", unpaidBill);
        pending(game.uid, paid);
        pending(game.uid, unpaid);
        // Only the first order is marked paid, so its first check succeeds and the other order
        // keeps being checked.
        assertTrue(server.backend.markPaid(paid));

        LSDK.getInstance().callbackPayResult();
        posted();
        // Each of the two rows gets one check, one minute after callbackPayResult.
        assertEquals(Arrays.asList(60000L, 60000L), scheduledChecks());
        after(Duration.ofMinutes(1));
        waitFor(() -> game.events.contains("paid " + paidBill) && scheduledChecks().size() == 1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(stored(paid));
        // The unpaid order is checked again 120000 ms later, which is three minutes after the
        // start.
        assertEquals(Arrays.asList(120000L), scheduledChecks());

        after(Duration.ofMinutes(2));
        waitFor(() -> checks(unpaid) == 2 && scheduledChecks().size() == 1);
        // The next gap is 300000 ms, which is eight minutes after the start.
        assertEquals(Arrays.asList(300000L), scheduledChecks());
        after(Duration.ofMinutes(5));
        // The third check is the last, and it removes the row even though the order was never
        // paid.
        waitFor(() -> checks(unpaid) == 3 && !stored(unpaid));
        after(Duration.ofMinutes(30));
        // Thirty more minutes pass with nothing left to post, which shows that rescheduling has
        // stopped.
        assertEquals(Collections.emptyList(), scheduledChecks());
        assertEquals(1, checks(paid));
        assertFalse(game.events.contains("paid " + unpaidBill));
        assertFalse(AppConfig.isPayWebViewIsShowing);
        // the first payment makes the user no longer new (the isNew list on external storage)
        List<Map<String, String>> sent = server.backend.requests(36);
        for (Map<String, String> p : sent) {
            if (paid.equals(p.get("orderId"))) {
                // Every check of the first paid order carries isNew=1.
                assertEquals("1", p.get("isNew"));
            }
        }
        // The last request (the unpaid order's third check) no longer carries isNew.
        assertNull(sent.get(sent.size() - 1).get("isNew"));
    }

    /**
     * The table holds a row of the current user's, a row of another userCode, and an order id the
     * backend never issued.
     */
    @Test
    public void onlyTheCurrentUsersOrdersAreCheckedEachOnceAndAFailedCheckDropsTheRow() throws Exception {
        GameActivity game = loggedInGame();
        String mine = order(game, "1", "bill" + System.nanoTime());
        String others = order(game, "1", "bill" + System.nanoTime());
        String unknown = "OK" + System.nanoTime();
        pending(game.uid, mine);
        pending("999999", others);
        pending(game.uid, unknown);

        LSDK.getInstance().callbackPayResult();
        // Calling twice must not double the checks; the two expected posts below are one each for
        // the current user's two rows.
        LSDK.getInstance().callbackPayResult();     // e.g. the user centre closed again
        posted();
        assertEquals(Arrays.asList(60000L, 60000L), scheduledChecks());
        after(Duration.ofMinutes(1));
        // The unknown order's check fails and its row is dropped after that single check.
        waitFor(() -> checks(mine) == 1 && checks(unknown) == 1 && !stored(unknown));
        // The row whose userCode is not the logged-in user's is never checked.
        assertEquals(0, checks(others));
        waitFor(() -> scheduledChecks().size() == 1);     // only the unpaid order of mine goes on
        assertTrue(stored(mine));
        // The other user's row is left in the table untouched.
        assertTrue(stored(others));
    }
}
