/*
 * Keeps rows of user code, order id, date string and encrypted token in a single SQLite table, and
 * inserts, reads and deletes them. getInstance gives out one process-wide instance, which opens a
 * writable database through SQLiteDataBaseHelper and holds it for its lifetime. Each data method
 * catches and prints its own exceptions instead of throwing. Callers therefore see a failure only
 * as a missing row, an empty list or a row that is still there.
 */
package com.CytaVio.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    public static final String TAG = "DBManager";
    private final SQLiteDatabase database;
    private final SQLiteDataBaseHelper dbHelper;
    private static DBManager mInstance;

    /**
     * Returns null for a null context. Otherwise it builds the shared instance lazily and checks
     * again inside the lock, so two threads cannot both create it. The application context is
     * used, so the instance holds no activity.
     */
    public static DBManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }

    /**
     * The constructor is public, so calling it directly opens a second helper and connection
     * beside the shared one. On the first run, getWritableDatabase creates the table through the
     * helper's onCreate.
     */
    public DBManager(Context context) {
        dbHelper = new SQLiteDataBaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public void insertOne(OrderInfo orderInfo) {
        try {
            // endTransaction sits in finally, so the insert commits only when
            // setTransactionSuccessful was reached and is rolled back otherwise.
            database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(SQLiteDataBaseHelper.USER_CODE, orderInfo.getUserCode());
                values.put(SQLiteDataBaseHelper.ORDER_ID, orderInfo.getOrderId());
                values.put(SQLiteDataBaseHelper.DATE_STR, orderInfo.getDateStr());
                values.put(SQLiteDataBaseHelper.ENCRYPT_TOKEN, orderInfo.getEncryptToken());
                // An empty nullColumnHack is harmless here because values always holds four keys,
                // even when some getters return null.
                database.insert(SQLiteDataBaseHelper.TABLE_NAME, "", values);
                database.setTransactionSuccessful();
                Log.i(TAG, "insert orderInfo success !!!");
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<OrderInfo> queryOrderInfo() {
        List<OrderInfo> mList = null;
        Cursor cur = null;
        try {
            // The list exists before the query runs. An empty table or a failed query therefore
            // yields an empty list rather than null, and rows read before a failure stay in it.
            mList = new ArrayList<>();
            try {
                String queryOrderInfo = "select * from " + SQLiteDataBaseHelper.TABLE_NAME;
                cur = database.rawQuery(queryOrderInfo, null);
                while (cur.moveToNext()) {
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setUserCode(cur.getString(cur
                            .getColumnIndex(SQLiteDataBaseHelper.USER_CODE)));
                    orderInfo.setOrderId(cur.getString(cur
                            .getColumnIndex(SQLiteDataBaseHelper.ORDER_ID)));
                    orderInfo.setDateStr(cur.getString(cur
                            .getColumnIndex(SQLiteDataBaseHelper.DATE_STR)));
                    orderInfo.setEncryptToken(cur.getString(cur
                            .getColumnIndex(SQLiteDataBaseHelper.ENCRYPT_TOKEN)));
                    mList.add(orderInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Returning from finally hands back whatever was collected, after the cursor has been
            // closed.
            if (cur != null) {
                cur.close();
            }
            return mList;
        }
    }

    public void deleteOrderInfoByOrderId(String orderId) {
        try {
            if (!TextUtils.isEmpty(orderId)) {

                String sqlDelete = "delete from ";
                // The order id is bound as a ? argument and not joined into the SQL text. Null or
                // empty ids are skipped before any SQL runs, and every row carrying the id is
                // removed.
                String whereDelete = SQLiteDataBaseHelper.TABLE_NAME + " where " + SQLiteDataBaseHelper.ORDER_ID + "= ? ";
                database.execSQL(sqlDelete + whereDelete, new String[]{orderId});
                Log.i(TAG, "deleteOrderInfoByOrderId orderId=" + orderId + " ,success !!!");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllData(){
        Cursor cur = null;
        try {
            String queryOrderInfo = "select * from " + SQLiteDataBaseHelper.TABLE_NAME;
            cur = database.rawQuery(queryOrderInfo, null);
            // Walks every row and deletes by order id while the cursor is still open. Rows that
            // share an id all go with the first delete. Rows with a null or empty id are skipped
            // by deleteOrderInfoByOrderId and stay in the table.
            while (cur.moveToNext()) {
                    String orderId = cur.getString(cur
                            .getColumnIndex(SQLiteDataBaseHelper.ORDER_ID));
                deleteOrderInfoByOrderId(orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }




}
