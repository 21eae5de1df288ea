/*
 * Builds a JSON request body from a map with keys Gid, Data, Version and the fixed Type "ok". The
 * object is logged first, then built again from the same map for the return value.
 */
package com.EldaLio.remote.server;

import com.CytaVio.utils.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonParmas {
    public static JSONObject setParmas(Object gid, Object data, Object version) {
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("Gid", gid);
        parmas.put("Data", data);
        parmas.put("Type", "ok");
        parmas.put("Version", version);
        LLog.e("setParmas 111" + new JSONObject(parmas).toString());
        return new JSONObject(parmas);
    }

    /**
     * Same as the three-argument form plus a Uid key; a HashMap gives no fixed key order in the
     * output.
     */
    public static JSONObject setParmas(Object gid, Object data, Object version, Object uid) {
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("Gid", gid);
        parmas.put("Data", data);
        parmas.put("Type", "ok");
        parmas.put("Version", version);
        parmas.put("Uid", uid);
        LLog.e("setParmas 222" + new JSONObject(parmas).toString());
        return new JSONObject(parmas);
    }

}
