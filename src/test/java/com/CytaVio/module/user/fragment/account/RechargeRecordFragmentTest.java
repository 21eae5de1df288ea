/*
 * Makes eleven payments through the game, then opens the recharge record from the user centre. It
 * checks the first page of ten, a load-more request once the list is dragged to its end, and
 * copying an order id from a row's swipe menu. mine keeps the order ids newest first, the order
 * the list should show.
 */
package com.CytaVio.module.user.fragment.account;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.CytaVio.remote.bean.PayRecordDataDao;
import com.CytaVio.utils.MResources;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the recharge record in the user centre (API 14), load more, copy an order id. */
public class RechargeRecordFragmentTest extends AccountTestBase {

    private List<String> shownOrderIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only positions that hold a PayRecordDataDao count, so any other rows the list
            // exposes are ignored.
            if (list.getItemAtPosition(i) instanceof PayRecordDataDao) {
                ids.add(((PayRecordDataDao) list.getItemAtPosition(i)).getOrderId());
            }
        }
        return ids;
    }

    @Test
    public void recordsLoadMoreAndCopyAnOrderId() throws Exception {
        GameActivity game = loggedInGame();
        List<String> mine = new ArrayList<>();
        // 11 个：加载更多只多出 1 条，也要显示出来
        for (int i = 0; i < 11; i++) {
            String before = server.backend.lastOrderId();
            game.pay(i == 10 ? "5" : "1", "bill" + System.nanoTime());
            // Waiting for a new last order id makes each round record its own order before the
            // next pay.
            waitFor(() -> server.backend.lastOrderId() != null && !server.backend.lastOrderId().equals(before));
            // Inserting at 0 keeps the newest first, so mine.get(0) ends as the "5" payment, the
            // one marked paid below.
            mine.add(0, server.backend.lastOrderId());
        }
        server.backend.markPaid(mine.get(0));
        int[] cashiers = {0};     // each payment opened its cashier; the player closed them
        waitFor(() -> {
            // Every payment started a cashier activity; draining the started-activity queue until
            // eleven are seen leaves it empty before the centre is opened.
            while (shadowOf(app()).getNextStartedActivity() != null) {
                cashiers[0]++;
            }
            return cashiers[0] == 11;
        });

        Activity centre = tapFloatBall();
        click(centre, "l_user_center_account");
        click(centre, "l_user_info_recharge_record");
        ListView list = view(centre, "payRecordListView");
        waitFor(() -> shownOrderIds(list).size() == 10);
        assertEquals(mine.subList(0, 10), shownOrderIds(list));
        assertEquals("10", server.backend.requests(14).get(server.backend.requests(14).size() - 1).get("length"));
        screenshot(centre, "j23_records");

        int loads = server.backend.requests(14).size();
        // Drags at most five times and stops as soon as a new group-14 request is recorded.
        for (int i = 0; i < 5 && server.backend.requests(14).size() == loads; i++) {
            drag(list, 50, 250, 50, 20);    // up, until the end of the list shows and more is loaded
        }
        waitFor(() -> shownOrderIds(list).size() > 10);
        // The load-more request asks for 15, and the eleventh record must then show alongside the
        // first ten.
        assertEquals("15", server.backend.requests(14).get(server.backend.requests(14).size() - 1).get("length"));
        assertTrue(shownOrderIds(list).containsAll(mine));

        list.setSelection(0);
        idle();
        // After scrolling to the top, child 1 is the newest record, as the expected clip
        // mine.get(0) shows.
        View row = list.getChildAt(1);
        View swipe = row.findViewById(MResources.getId(centre, "swipe_menu_layout"));
        drag(swipe, swipe.getWidth() - 10, 20, 10, 20);
        screenshot(centre, "j23_copy_menu");
        row.findViewById(MResources.getId(centre, "copyOrderId")).performClick();
        idle();
        assertEquals(mine.get(0), clip());
        assertEquals("订单号复制成功", ShadowToast.getTextOfLatestToast());
    }
}
