/*
 * Builds request parameters with TransformUtil, then decrypts the result with LDes3 under the same
 * key and checks the plain query. The query has its keys sorted, its values percent-encoded with
 * spaces as '+', and a sign appended last. The test sets the static AppConfig.appKey, which both
 * the sign and the key use.
 */
package com.CytaVio.remote;

import com.CytaVio.config.AppConfig;
import com.CytaVio.remote.retrofit.util.TransformUtil;
import com.CytaVio.utils.SecurityUtils;
import com.CytaVio.utils.rsa.LDes3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The request envelope every server job rests on: sorted query, its sign, and 3DES under the session key. */
@RunWith(RobolectricTestRunner.class)
public class RequestEnvelopeTest {

    @Test
    public void signsSortsAndEncryptsSoOnlyTheKeyReadsItBack() throws Exception {
        AppConfig.appKey = "OkExampleKey";
        String key = AppConfig.SECRETTOKEN + AppConfig.appKey;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userName", "玩家 one");
        params.put("IDCard", 7);
        params.put("gid", "10001");

        String data = TransformUtil.getParams(params, key);

        // The sign input is the values in key order followed by appKey. Sorting gives IDCard, gid,
        // userName, because upper-case letters sort before lower-case ones, so the input is 7,
        // 10001, the name and then the app key.
        String sign = SecurityUtils.getMD5Str("7" + "10001" + "玩家 one" + AppConfig.appKey);
        assertEquals("IDCard=7&gid=10001&userName=%E7%8E%A9%E5%AE%B6+one&sign=" + sign, LDes3.decode(data, key));
        try {
            // Decoding under any other key must throw; if it returns text instead, the test fails.
            LDes3.decode(data, "null" + AppConfig.appKey + "padding-to-24");
            fail("a wrong key must not read the data");
        } catch (Exception expected) {
        }
    }
}
