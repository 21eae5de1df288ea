/*
 * Tests the local table of orders awaiting their pay result, reached through the DBManager
 * singleton. Rows must come back in insertion order with every field intact, be deleted by order
 * id, and still be there when a new singleton is created.
 */
package com.CytaVio.utils.database;

import com.CytaVio.SdkTestBase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J24: the local table of orders waiting for their pay result (okGame / orderReport). */
public class DBManagerTest extends SdkTestBase {


    private static OrderInfo row(String userCode, String orderId) {
        OrderInfo info = new OrderInfo();
        info.setUserCode(userCode);
        info.setOrderId(orderId);
        // The token is derived from the userCode, so a read-back value shows which row it came
        // from.
        info.setEncryptToken("token-" + userCode);
        info.setDateStr("2024-05-01");
        return info;
    }

    private static List<String> ids(DBManager db) {
        List<String> ids = new ArrayList<>();
        for (OrderInfo info : db.queryOrderInfo()) {
            // Rows are listed as userCode:orderId in the order queryOrderInfo returns them.
            ids.add(info.getUserCode() + ":" + info.getOrderId());
        }
        return ids;
    }

    @Test
    public void ordersAreKeptPerUserUntilDeletedByTheirOrderId() {
        DBManager db = DBManager.getInstance(app());
        db.insertOne(row("100001", "OK1"));
        // The quote in OK'2 checks that an id containing SQL's quote character is stored, read and
        // deleted intact.
        db.insertOne(row("100002", "OK'2"));
        db.insertOne(row("100001", "OK3"));
        assertEquals(Arrays.asList("100001:OK1", "100002:OK'2", "100001:OK3"), ids(db));
        OrderInfo first = db.queryOrderInfo().get(0);
        assertEquals("token-100001", first.getEncryptToken());
        assertEquals("2024-05-01", first.getDateStr());

        db.deleteOrderInfoByOrderId("OK'2");
        // An empty order id matches no row, so nothing else is removed.
        db.deleteOrderInfoByOrderId("");
        assertEquals(Arrays.asList("100001:OK1", "100001:OK3"), ids(db));
        // the same singleton, the same file, after the app restarts
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        assertEquals(Arrays.asList("100001:OK1", "100001:OK3"), ids(DBManager.getInstance(app())));
        // deleteAllData empties the table for every user at once.
        DBManager.getInstance(app()).deleteAllData();
        assertEquals(new ArrayList<String>(), ids(DBManager.getInstance(app())));
    }
}
