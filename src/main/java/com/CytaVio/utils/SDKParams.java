/*
 * Holds string parameters read from manifest meta-data; only code in this package can add entries,
 * because put is package-private.
 */
package com.CytaVio.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道 SDK 参数（由 {@link LUtils#getSDKParams} 从 manifest meta-data 读取）
 */
public class SDKParams {

    private final Map<String, String> params = new HashMap<String, String>();

    void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * 取参数，没有配置时返回 null
     */
    public String getString(String key) {
        return params.get(key);
    }
}
