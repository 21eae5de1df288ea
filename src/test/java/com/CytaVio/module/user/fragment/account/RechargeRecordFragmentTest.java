package com.CytaVio.module.user.fragment.account;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.remote.bean.PayRecordDataDao;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.PullToRefresh.SwipeMenuLayout;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the recharge record in the user centre (API 14), load more, copy an order id. */
public class RechargeRecordFragmentTest extends SdkTestBase {

    /** A finger drag on the view from y0 to y1. */
    private void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y1, 0));
        idle();
    }

    private List<String> shownOrderIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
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
        for (int i = 0; i < 12; i++) {
            String before = server.backend.lastOrderId();
            game.pay(i == 11 ? "5" : "1", "bill" + System.nanoTime());
            waitFor(() -> server.backend.lastOrderId() != null && !server.backend.lastOrderId().equals(before));
            mine.add(0, server.backend.lastOrderId());
        }
        server.backend.markPaid(mine.get(0));
        int[] cashiers = {0};     // each payment opened its cashier; the player closed them
        waitFor(() -> {
            while (shadowOf(app()).getNextStartedActivity() != null) {
                cashiers[0]++;
            }
            return cashiers[0] == 12;
        });

        Activity centre = tapFloatBall();
        click(centre, "l_user_center_account");
        click(centre, "l_user_info_recharge_record");
        ListView list = view(centre, "payRecordListView");
        waitFor(() -> shownOrderIds(list).size() == 10);
        assertEquals(mine.subList(0, 10), shownOrderIds(list));
        assertEquals("10", server.backend.requests(14).get(server.backend.requests(14).size() - 1).get("length"));
        screenshot(centre, "j23_records");

        for (int i = 0; i < 5 && !(Boolean) ReflectionHelpers.getField(list, "mIsLoadingMore"); i++) {
            drag(list, 250, 20);    // up, until the end of the list shows and more is loaded
        }
        waitFor(() -> shownOrderIds(list).size() > 10);
        assertEquals("15", server.backend.requests(14).get(server.backend.requests(14).size() - 1).get("length"));
        assertTrue(shownOrderIds(list).containsAll(mine));

        list.setSelection(0);
        idle();
        View row = list.getChildAt(1);
        ((SwipeMenuLayout) row.findViewById(MResources.getId(centre, "swipe_menu_layout"))).smoothExpand();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screenshot(centre, "j23_copy_menu");
        row.findViewById(MResources.getId(centre, "copyOrderId")).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine.get(0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号复制成功", ShadowToast.getTextOfLatestToast());
    }
}
