/*
 * Stand-in for the Tencent GDT user-action SDK (com.qq.gdt.action.GDTAction): only the members this
 * SDK calls. It sends nothing over the network: actions are logged and kept in memory, where a test
 * can read them with getActionsForTest().
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    private static final String TAG = "GDTAction(stub)";

    private static final List<String> actions = new ArrayList<>();

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    /**
     * 记下一条行为, 形式为 "行为类型 参数JSON"(参数为空时只有行为类型)。
     */
    public static void logAction(String actionType, JSONObject params) {
        String record = params == null ? actionType : actionType + " " + params;
        synchronized (actions) {
            actions.add(record);
        }
        Log.i(TAG, "logAction " + record);
    }

    /** 测试用: 到目前为止收到的行为(副本)。 */
    public static List<String> getActionsForTest() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }
}
