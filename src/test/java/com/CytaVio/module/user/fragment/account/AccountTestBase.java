package com.CytaVio.module.user.fragment.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.CytaVio.SdkTestBase;
import com.CytaVio.common.Lgame;
import com.CytaVio.module.point.FloatView;
import com.CytaVio.sdk.LSDK;
import com.example.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the user-centre pages (BaseAccountActivity): the float ball tap that opens them, taps that let the
 * page transitions and the height animation finish, a login with a named account, toasts, clipboard, dialog shots.
 */
public abstract class AccountTestBase extends SdkTestBase {

    /** A device of its own for each test: the stand-in keeps one guest account per device id. */
    @Before
    public void newDevice() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
    }

    /** LSDK's session outlives the test's game; end it so that the next test's game starts logged out. */
    @After
    public void endSession() {
        if (LSDK.getInstance().isLoginSession()) {
            Lgame.logout(LSDK.getInstance().mActivity);
            idle();
        }
    }

    /** The player taps the floating ball on the game's window: the SDK opens its user centre. */
    protected Activity tapFloatBall() {
        View ball = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root instanceof FloatView && root.isShown()) {
                ball = ((ViewGroup) root).getChildAt(0);
            }
        }
        assertNotNull("float ball", ball);
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return settle(launchNext());
    }

    /** Lets animations (fragment transitions, the card's height steps on an Rx thread) run out. */
    protected <T> T settle(T t) {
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
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
        settle(v);
    }

    protected void tap(Activity a, String idName) {
        click(a, idName);
        settle(a);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A named account logs in on the SDK's account + password page. */
    protected GameActivity loggedInAs(String name, String pw) {
        Activity login = startGameToLoginPage();
        GameActivity game = (GameActivity) LSDK.getInstance().mActivity;
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        type(page, "k_frg_login_account_pwd_account_input", name);
        type(page, "k_frg_login_account_pwd_password_input", pw);
        click(page, "k_frg_login_account_pwd_login");
        waitFor(() -> game.uid != null);
        return game;
    }

    /** A phone number of its own for each test (^1[3-9]\d{9}$). */
    protected static String newPhone() {
        return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    protected void screenshot(Dialog d, String name) throws Exception {
        View decor = d.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
