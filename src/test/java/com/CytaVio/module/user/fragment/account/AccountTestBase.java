/*
 * Adds user-centre helpers to the shared SDK test base. Every tap and drag ends in settle, which
 * alternates advancing the paused main looper with short real sleeps. This lets animation steps
 * scheduled from other threads reach the looper. tapFloatBall is overridden so the centre has
 * finished opening before a test reads it.
 */
package com.CytaVio.module.user.fragment.account;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.CytaVio.SdkTestBase;
import com.example.game.GameActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the user-centre pages (BaseAccountActivity): taps that let the page transitions and the height
 * animation finish, a login with a named account, clipboard.
 */
public abstract class AccountTestBase extends SdkTestBase {

    /** The float ball tap, and the user centre's opening animation run out. */
    @Override
    protected Activity tapFloatBall() {
        return settle(super.tapFloatBall());
    }

    /** Lets animations (fragment transitions, the card's height steps on an Rx thread) run out. */
    protected <T> T settle(T t) {
        // Fifteen rounds give 750 ms of looper time and at least 300 ms of real time. The argument
        // is returned unchanged so calls can chain, as in settle(launchNext()).
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return t;
    }

    /** A finger drags over the view from (x0, y0) to (x1, y1). */
    protected void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVEs at equal steps 30 ms apart, using integer division; for example, y from
            // 250 to 20 gives 227, 204, … 20, and the UP follows at 400 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
        settle(v);
    }

    protected void tap(Activity a, String idName) {
        click(a, idName);
        settle(a);
    }

    protected String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; with nothing copied this fails rather than
        // returning null.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A named account logs in on the SDK's account + password page. */
    protected GameActivity loggedInAs(String name, String pw) {
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        type(page, "k_frg_login_account_pwd_account_input", name);
        type(page, "k_frg_login_account_pwd_password_input", pw);
        click(page, "k_frg_login_account_pwd_login");
        // Waiting on game.uid ties the return to the game having received the login.
        waitFor(() -> game.uid != null);
        return game;
    }


}
