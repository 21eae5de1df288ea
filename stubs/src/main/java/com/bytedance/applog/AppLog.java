/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.AppLog): only the members this SDK
 * calls. It sends nothing over the network: events are logged and kept in memory, where a test can
 * read them with getEventsForTest().
 */
package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {

    private static final String TAG = "AppLog(stub)";

    private static final List<String> events = new ArrayList<>();
    private static volatile String userUniqueId;

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i(TAG, "setUserUniqueID " + id);
    }

    /**
     * 记下一条事件, 形式为 "事件名 参数JSON"(参数为空时只有事件名)。
     */
    public static void onEventV3(String event, JSONObject params) {
        String record = params == null ? event : event + " " + params;
        synchronized (events) {
            events.add(record);
        }
        Log.i(TAG, "onEventV3 " + record + " (user " + userUniqueId + ")");
    }

    /** 测试用: 当前的用户 id。 */
    public static String getUserUniqueIdForTest() {
        return userUniqueId;
    }

    /** 测试用: 到目前为止收到的事件(副本)。 */
    public static List<String> getEventsForTest() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
