/*
 * Base class for Robolectric tests that drive the example GameActivity and the SDK's screens
 * against an SdkServer on a free port. A class-level hook starts one server, which every subclass
 * in the same JVM shares. A per-test hook points the app's okSdkHost metadata at that server,
 * closes any login session left open, gives the device a new ANDROID_ID, and clears the database
 * singleton and the saved accounts. Tests then call startGame or startGameToLoginPage first and
 * chain launchNext, click, type and waitFor. Each of these runs the main looper, so work posted by
 * the SDK runs before the next check.
 */
package com.CytaVio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.CytaVio.module.point.FloatView;
import com.CytaVio.module.point.FloatViewService;
import com.CytaVio.remote.ApiManager;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.database.DBManager;
import com.CytaVio.config.AppConfig;
import com.CytaVio.utils.MResources;
import com.example.game.GameActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.server.SdkServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game and the SDK's screens under Robolectric against the stand-in server, as a player would:
 * started activities are launched, views are found by their resource names, taps go through performClick.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SdkTestBase {

    /**
     * Static, so the server outlives each test class; startServer creates it only while it is
     * still null.
     */
    protected static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the server bind any free port; getBaseUrl then reports the actual
            // address.
            server = new SdkServer(0);
            server.start();
        }
    }

    /** The okSdkHost setting points at this run's stand-in server (a free port, so that runs can go side by side). */
    @Before
    public void pointAtServer() {
        // Running with the system property logcat set to true sends Robolectric's log output to
        // standard output.
        if (Boolean.getBoolean("logcat")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // The host is written into the metadata of the package info held by the shadow package
        // manager. ApiManager.refresh runs right after, so the host for this test is set before
        // any request.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("okSdkHost", server.getBaseUrl());
        ApiManager.getInstance().refresh();
        // each test starts as a fresh install: the SDK's static session and the saved accounts on disk
        // that an earlier test left are gone, as after a new install of the game
        if ((Boolean) ReflectionHelpers.getField(LSDK.getInstance(), "isLoginSession")) {
            // The private isLoginSession field is read by reflection. The logout call is made only
            // when an earlier test left a session open.
            LSDK.getInstance().send(6, "logout");
        }
        // Cleared after the logout call, so a flag set by that call does not carry into the test.
        AppConfig.isLogout = false;
        // a device of its own: the stand-in keeps one guest account per device id
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        // DBManager's static mInstance is cleared, and SharedPreUtil's static path is reset to
        // <external storage>/<package>/. This happens before saveSwitchUserListToDisk(null), so
        // that call writes under this path.
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SharedPreUtil.class, "path",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + app().getPackageName() + "/");
        SharedPreUtil.saveSwitchUserListToDisk(null);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The game's activity after Lgame.onCreate/init, with the permissions a player grants. */
    protected GameActivity startGame() {
        // The permissions are granted before the activity is set up, so the game's checks during
        // onCreate find them already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The service is created by hand and registered with the shadow application. A bindService
        // for FloatViewService then receives this instance's binder.
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), FloatViewService.class), service.onBind(null));
        return game;
    }

    /** Starts the game and waits until the SDK's login page is open. */
    protected Activity startGameToLoginPage() {
        GameActivity game = startGame();
        // Waiting for init success first means launchNext picks up the activity that is started
        // after init.
        waitFor(() -> game.events.contains("init success"));
        return launchNext();
    }

    /** The game after a guest (fast game) login on the SDK's first login page; game.uid is the account's uid. */
    protected GameActivity loggedInGame() {
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        // The fast-game tap opens a confirmation dialog, and l_dialog_tip_ensure accepts it.
        click(login, "k_frg_login_first_fast_game");
        clickInDialog("l_dialog_tip_ensure");
        // the bind-phone prompt after a guest login: "快速游戏" enters the game
        waitFor(() -> game.uid != null || latestDialog().findViewById(MResources.getId(app(), "l_dialog_tip_cancel")) != null && latestDialog().isShowing()
                && ((TextView) view(latestDialog(), "l_dialog_tip_cancel")).getText().toString().equals("快速游戏"));
        // The wait above ends in one of two ways: the game already has a uid, or the prompt's
        // cancel button reads 快速游戏. Only in the second case is cancel tapped.
        if (game.uid == null) {
            clickInDialog("l_dialog_tip_cancel");
        }
        waitFor(() -> game.uid != null);
        return game;
    }

    /** The game as the SDK knows it (the activity of the last start). */
    protected GameActivity game() {
        // Read from LSDK's mActivity, so after a second start this is the newer GameActivity.
        return (GameActivity) LSDK.getInstance().mActivity;
    }

    /** A number of its own for each test: names, phones (^1[3-9]\d{9}$ with a two- or three-digit prefix). */
    protected static long unique() {
        // The last eight decimal digits of nanoTime, ranging from 0 to 99999999.
        return System.nanoTime() % 100000000L;
    }

    protected static String newPhone(String prefix) {
        // Pads to 11 digits in total. For prefix 139 the format is %08d over unique() % 10^8, so
        // 1234567 gives 13901234567.
        return prefix + String.format("%0" + (11 - prefix.length()) + "d", unique() % (long) Math.pow(10, 11 - prefix.length()));
    }

    /** The player taps the floating ball on the game's window: the SDK opens its user centre. */
    protected Activity tapFloatBall() {
        View ball = null;
        // Every window root is scanned; the last shown FloatView found wins, and its first child
        // is taken as the ball.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root instanceof FloatView && root.isShown()) {
                ball = ((ViewGroup) root).getChildAt(0);
            }
        }
        assertNotNull("float ball", ball);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (10,10), 50 ms apart, are sent straight to the ball to make one tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        return launchNext();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the io threads run until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) {
        // An AssertionError from the condition is swallowed until the 10-second deadline and then
        // rethrown; view()'s assertNotNull throws one while a view is not yet there. Any other
        // exception fails at once, wrapped in an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (AssertionError e) {
                // a view the condition looks for is not there yet
                if (System.currentTimeMillis() >= end) {
                    throw e;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Reached only after the condition answers false, so a condition that never holds
            // fails with the message timed out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 20 ms sleep gives background threads time to post work before the looper is
                // drained again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the SDK asked to start last, created and resumed. */
    protected Activity launchNext() {
        // A one-element array lets the lambda keep the Intent it polled. getNextStartedActivity
        // consumes each intent, so repeated calls launch successive starts.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        try {
            // The class is loaded from the intent's component name and built with that same
            // intent, so extras such as showPage reach the activity.
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity activity, String idName) {
        // Ids are resolved by name through MResources.getId. A missing view fails with the id name
        // as the message.
        View v = activity.getWindow().getDecorView().findViewById(MResources.getId(activity, idName));
        assertNotNull(idName, v);
        return (T) v;
    }

    protected <T extends View> T view(Dialog dialog, String idName) {
        T v = dialog.findViewById(MResources.getId(dialog.getContext(), idName));
        assertNotNull(idName, v);
        return v;
    }

    protected void click(Activity activity, String idName) {
        assertTrue(idName, view(activity, idName).performClick());
        idle();
    }

    protected void type(Activity activity, String idName, String text) {
        // Some inputs are wrapper ViewGroups; for those, the first child is taken as the EditText.
        View v = view(activity, idName);
        ((EditText) (v instanceof EditText ? v : ((android.view.ViewGroup) v).getChildAt(0))).setText(text);
    }

    protected String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    protected void clickInDialog(String idName) {
        // Always targets the most recently shown dialog, so call it only after the intended dialog
        // has appeared.
        assertTrue(idName, view(latestDialog(), idName).performClick());
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Saves what the activity shows as a PNG under target/. */
    protected File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    protected File screenshot(Dialog dialog, String name) throws Exception {
        return screenshot(dialog.getWindow().getDecorView(), name);
    }

    private File screenshot(View decor, String name) throws Exception {
        // Width and height are raised to at least 1 because createBitmap rejects a zero size,
        // which a view that has not been laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        File file = new File("target/" + name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
