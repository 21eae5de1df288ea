/*
 * Starts the game, waits for init to succeed and reads the newest init request (API 1) the test
 * backend recorded. It checks that the request's oaid, vaid and aaid fields are UUID-shaped, that
 * oaid equals AppConfig.OAID, and that is_support_oaid and oaid_sdk_init_code arrive as the
 * strings "true" and "0".
 */
package com.CytaVio.utils;

import com.CytaVio.SdkTestBase;
import com.CytaVio.config.AppConfig;
import com.example.game.GameActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J39: LApplication's MiitHelper fills AppConfig's OAID fields (MSA stand-in) before init sends them. */
public class MiitHelperTest extends SdkTestBase {

    @Test
    public void theInitRequestCarriesTheOaid() {
        GameActivity game = startGame();
        waitFor(() -> game.events.contains("init success"));
        List<Map<String, String>> inits = server.backend.requests(1);
        // The last API 1 request is taken, since the test waits for this game's own init and that
        // init sent it last.
        Map<String, String> init = inits.get(inits.size() - 1);
        String uuid = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
        // The oaid value is the failure message, so a mismatch prints the value that was actually
        // sent.
        assertTrue(init.get("oaid"), init.get("oaid").matches(uuid));
        assertEquals(AppConfig.OAID, init.get("oaid"));
        assertTrue(init.get("vaid").matches(uuid) && init.get("aaid").matches(uuid));
        assertEquals("true", init.get("is_support_oaid"));
        assertEquals("0", init.get("oaid_sdk_init_code"));
    }
}
