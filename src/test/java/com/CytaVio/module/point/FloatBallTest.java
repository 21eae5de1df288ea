/*
 * Plays one player session with the floating ball. The FloatView and its window LayoutParams are
 * pulled from FloatManger's service by reflection. The test feeds the view synthetic touches and
 * checks its visibility, window position and flags. Each gesture reads its start point from the
 * live params after the previous gesture has settled. Main-looper time is advanced by hand, so
 * delayed behaviour such as the half-hide runs at once.
 */
package com.CytaVio.module.point;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.common.Lgame;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.login.LoginActivity;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.utils.MResources;
import com.example.game.GameActivity;

import org.junit.After;
import org.junit.Test;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: the floating ball over the game after login, as the player drags and taps it. */
public class FloatBallTest extends SdkTestBase {

    @After
    public void showBallAgainAndLogout() {
        // The last step confirms the hide dialog, which clears this static flag; setting it back
        // keeps later tests from starting without the ball.
        AppConfig.isShowFloatView = true;
    }

    @Test
    public void ballFollowsTheFingerSnapsHalfHidesHidesAndOpensTheUserCentre() throws Exception {
        GameActivity game = loggedInGame();
        FloatView ball = ball();
        waitFor(() -> ball.getVisibility() == View.VISIBLE && ball.isAttachedToWindow());
        screenshotWithBall(game, ball, "float_after_login");

        // 登录页面上不显示，登录后又显示
        game.login();
        Activity login = launchNext();
        assertTrue(login instanceof LoginActivity);
        // The ball must hide while the login page is in front, and come back only once guestLogin
        // has finished.
        waitFor(() -> ball.getVisibility() == View.GONE);
        guestLogin(game, login);
        waitFor(() -> ball.getVisibility() == View.VISIBLE);

        // 拖到右半边松手：贴到右边，3 秒不动缩成半个
        WindowManager.LayoutParams p = params(ball);
        int width = game.getWindow().getDecorView().getWidth();
        // Pressing 10 px inside the window gives a grab offset of (10, 10); the expected position
        // is the last MOVE point minus that offset: 250 − 10 = 240 and 320 − 10 = 310.
        touch(ball, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 320);
        assertEquals(240, p.x);
        assertEquals(310, p.y);
        touch(ball, MotionEvent.ACTION_UP, 250, 320);
        // After release in the right half, the test waits until the ball's x equals the decor
        // width.
        waitFor(() -> p.x == width);
        screenshotWithBall(game, ball, "float_snapped_right");
        // Advancing the paused main looper by 4 s runs delayed work past the 3 s named above, so
        // the ball half-hides at once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ball.isShowHalfFloatImg);
        screenshotWithBall(game, ball, "float_half_hidden");

        // 点一下打开用户中心，球收起；回到游戏再出来
        touch(ball, MotionEvent.ACTION_DOWN, width - 5, 330);
        touch(ball, MotionEvent.ACTION_UP, width - 5, 330);
        Activity userCentre = launchNext();
        assertTrue(userCentre instanceof BaseAccountActivity);
        screenshot(userCentre, "float_user_centre");
        waitFor(() -> ball.getVisibility() == View.GONE);
        userCentre.finish();
        Lgame.onResume(game);
        waitFor(() -> ball.getVisibility() == View.VISIBLE);

        // 拖到顶部隐藏区松手后选取消：球回来；之后轻点一下只打开用户中心，不再问是否隐藏
        touch(ball, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
        touch(ball, MotionEvent.ACTION_MOVE, 150, 40);
        touch(ball, MotionEvent.ACTION_MOVE, 160, 30);
        touch(ball, MotionEvent.ACTION_UP, 160, 30);
        // Kept so that assertSame below can prove the next tap opens no second hide dialog.
        Dialog hideDialog = latestDialog();
        clickInDialog("l_dialog_tip_cancel");
        waitFor(() -> ball.getVisibility() == View.VISIBLE && p.x <= 0);
        touch(ball, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
        touch(ball, MotionEvent.ACTION_UP, p.x + 10, p.y + 10);
        assertTrue(launchNext() instanceof BaseAccountActivity);
        assertSame(hideDialog, latestDialog());
        Lgame.onResume(game);
        waitFor(() -> ball.getVisibility() == View.VISIBLE);

        // 拖到顶部隐藏区松手：问是否隐藏，确定后不再显示
        touch(ball, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
        touch(ball, MotionEvent.ACTION_MOVE, 150, 40);
        touch(ball, MotionEvent.ACTION_MOVE, 160, 30);
        // mHideLayout is the zone the ball shows while it is dragged; its text is checked while
        // the finger is still over it.
        View hideZone = (View) field(ball, "mHideLayout");
        assertEquals("释放隐藏浮点", ((TextView) hideZone.findViewById(MResources.getId(game, "l_hide_float_text"))).getText().toString());
        screenshotWithBall(game, ball, "float_hide_zone");
        touch(ball, MotionEvent.ACTION_UP, 160, 30);
        assertFalse(hideZone.isAttachedToWindow());
        screenshot(latestDialog(), "float_hide_dialog");
        clickInDialog("l_dialog_tip_ensure");
        assertFalse(AppConfig.isShowFloatView);
        Lgame.onResume(game);
        waitFor(() -> ball.getVisibility() == View.GONE);
    }

    // ---------------------------------------------------------------- helpers

    /** 登录页上的快速游戏（游客），和 loggedInGame 一样处理绑定手机的提示 */
    private void guestLogin(GameActivity game, Activity login) {
        // Counting game events first lets the waits treat any new event as login done, whichever
        // dialogs appear.
        int before = game.events.size();
        click(login, "k_frg_login_first_fast_game");
        clickInDialog("l_dialog_tip_ensure");
        // The second alternative is the bind-phone prompt, recognised by its cancel button;
        // cancelling it lets the login finish.
        waitFor(() -> game.events.size() > before || latestDialog().isShowing()
                && latestDialog().findViewById(MResources.getId(app(), "l_dialog_tip_cancel")) != null);
        if (game.events.size() == before) {
            clickInDialog("l_dialog_tip_cancel");
        }
        waitFor(() -> game.events.size() > before);
    }

    private FloatView ball() throws Exception {
        // A renamed field fails here with NoSuchFieldException.
        Object service = field(FloatManger.getInstance(), "mFloatViewService");
        return (FloatView) field(service, "mFloatView");
    }

    private WindowManager.LayoutParams params(FloatView ball) throws Exception {
        return (WindowManager.LayoutParams) field(ball, "mWmParams");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** 手指在屏幕 (rawX, rawY) 处触摸悬浮球，球内坐标按窗口当前位置算 */
    private void touch(FloatView ball, int action, float rawX, float rawY) throws Exception {
        WindowManager.LayoutParams p = params(ball);
        long now = SystemClock.uptimeMillis();
        // obtain puts the screen point in both the raw and the local coordinates; setLocation
        // shifts only the local ones. For example, p at (240, 310) and screen point (250, 320)
        // give (10, 10) inside the ball.
        MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        e.setLocation(rawX - p.x, rawY - p.y);
        ball.getChildAt(0).dispatchTouchEvent(e);
        idle();
    }


    /** 游戏画面加上悬浮球窗口（系统把窗口限制在屏幕内） */
    private void screenshotWithBall(Activity game, FloatView ball, String name) throws Exception {
        // The ball and the hide zone live in their own windows, which decor.draw does not paint,
        // so both are drawn onto the bitmap by hand.
        View decor = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View hideZone = (View) field(ball, "mHideLayout");
        if (hideZone.isAttachedToWindow()) {
            canvas.save();
            // Centres the zone across the top; for example, a decor 1080 wide and a zone 400 wide
            // give an offset of 340.
            canvas.translate((decor.getWidth() - hideZone.getWidth()) / 2f, 0);
            hideZone.draw(canvas);
            canvas.restore();
        }
        WindowManager.LayoutParams p = params(ball);
        if (ball.getVisibility() == View.VISIBLE) {
            // Clamps the drawn position into the screen; for example, a ball snapped to x = width
            // is drawn at width minus its own width.
            canvas.translate(Math.max(0, Math.min(p.x, decor.getWidth() - ball.getWidth())),
                    Math.max(0, Math.min(p.y, decor.getHeight() - ball.getHeight())));
            ball.draw(canvas);
        }
        // Needs an existing target directory under the working directory, or FileOutputStream
        // throws.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
