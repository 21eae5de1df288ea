/*
 * A single Robolectric test opens the example game until the SDK login page shows, asserts that
 * the resulting activity is a LoginActivity, and prints where the screenshot was saved.
 */
package com.example.game;

import android.app.Activity;

import com.CytaVio.SdkTestBase;
import com.CytaVio.module.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The start: runs the example game under Robolectric against the stand-in server (stubs/server), prints what the
 * SDK hands back to the game ("[game] ..." lines) and saves what is on screen as target/start.png.
 * Run it with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends SdkTestBase {

    @Test
    public void start() throws Exception {
        // startGameToLoginPage and screenshot are inherited from SdkTestBase.
        Activity login = startGameToLoginPage();
        assertTrue(login instanceof LoginActivity);
        System.out.println("[start] login page open, screenshot: " + screenshot(login, "start").getAbsolutePath());
    }
}
