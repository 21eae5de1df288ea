/*
 * Builds the JSON request body for the server from fixed keys Gid, Data, Type and Version, with
 * Type always set to "ok".
 */
package com.CytaVio.remote.server;

import java.util.HashMap;

import org.json.JSONObject;

/** 请求服务器参数collection生成类
 */
public class JsonParmas {

    public static JSONObject setParmas(Object appid, Object data, Object sdkversion) {
        final HashMap<String, Object> map = new HashMap();
        map.put("Gid", appid);
        map.put("Data", data);
        map.put("Type", "ok");
        map.put("Version", sdkversion);
        return new JSONObject(map);
    }

    /**
     * Same as the three-argument form, with an added Uid entry.
     */
    public static JSONObject setParmas(Object appid, Object data, Object sdkversion, Object uid) {
        final HashMap<String, Object> map = new HashMap();
        map.put("Gid", appid);
        map.put("Data", data);
        map.put("Type", "ok");
        map.put("Version", sdkversion);
        map.put("Uid",uid );
        return new JSONObject(map);
    }

}
