/*
 * Tests init as the game starts it. A successful init fills AppConfig from the server's answer,
 * and init still answers when storage permission is refused. A refused init offers 重试, while the
 * emulator answer shows its tip without sending a second init. A crash log written by the default
 * handler is uploaded after init and then deleted. Each test starts the example game through
 * SdkTestBase and checks the server's recorded requests.
 */
package com.CytaVio.module.init;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.config.AppConfig;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 init and J5 crash log upload, from the game's Lgame.init against the stand-in server. */
public class InitDataTest extends SdkTestBase {

    @Test
    public void initAnswersTheGameAndCachesTheServerConfig() {
        GameActivity game = startGame();
        waitFor(() -> game.events.contains("init success"));
        // agreement must begin with this run's base URL, so that value came from the server's
        // answer.
        assertTrue(AppConfig.isLogin);
        assertEquals("400-800-1234", AppConfig.phone);
        assertEquals(60, AppConfig.onLineTime);
        assertTrue(AppConfig.isOPenGift);
        assertEquals(server.getBaseUrl() + "page/agreement", AppConfig.agreement);
    }

    /** The player refuses the storage permission each time it is asked for: init still answers the game. */
    @Test
    public void initAnswersTheGameWhenThePlayerRefusesStorage() {
        // Built without startGame, so no permission is granted in advance and the game has to ask.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest[] answered = {null};
        waitFor(() -> {
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            // Each new request object is denied exactly once. Comparing with the last answered
            // request keeps the same request from being denied again on every poll.
            if (asked != null && asked != answered[0]) {
                answered[0] = asked;
                game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            }
            return game.events.contains("init success");
        });
        assertEquals("拒绝该权限，下次登录将无法使用自动登录功能", toast());
    }

    @Test
    public void aRefusedInitOffersRetryAndTheRetryAnswersTheGame() {
        // Only the next init is refused with code 1, so the init sent by the retry succeeds.
        server.backend.refuseNextInit(1, "服务器维护中");
        GameActivity game = startGame();
        waitFor(() -> tipText().equals("初始化失败：服务器维护中"));
        assertEquals("重试", ((TextView) view(latestDialog(), "l_dialog_tip_two_ensure")).getText().toString());
        // While the retry tip is open, the game has heard nothing.
        assertTrue(game.events.isEmpty());
        clickInDialog("l_dialog_tip_two_ensure");
        waitFor(() -> game.events.contains("init success"));
    }

    @Test
    public void anEmulatorAnswerShowsItsTipAndNoRetry() throws Exception {
        server.backend.refuseNextInit(7, "暂不支持在模拟器上登录游戏");
        // The number of init requests before this start. Afterwards it must be exactly one more,
        // which shows that tapping the tip sent no second init.
        int before = server.backend.requests(1).size();
        GameActivity game = startGame();
        waitFor(() -> tipText().equals("暂不支持在模拟器上登录游戏"));
        Dialog tip = latestDialog();
        clickInDialog("l_dialog_tip_two_ensure");
        // A real 1.5-second sleep followed by a looper drain gives any delayed work time to run
        // before the checks.
        Thread.sleep(1500);
        idle();
        assertFalse(tip.isShowing());
        assertEquals(before + 1, server.backend.requests(1).size());
        assertTrue(game.events.isEmpty());
    }

    /** J5: the crash log LApplication's handler writes is uploaded (API 23) after init, then deleted. */
    @Test
    public void aCrashLogIsUploadedAfterInitAndDeleted() {
        // Calling the default handler directly writes the crash log file that the next lines
        // expect.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File log = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/crash_log_file_name.log");
        assertTrue(log.exists());
        GameActivity game = startGame();
        // The file's removal marks the end of the upload; the last requests(23) entry must carry
        // the exception text.
        waitFor(() -> !log.exists());
        List<Map<String, String>> uploads = server.backend.requests(23);
        assertTrue(uploads.get(uploads.size() - 1).get("log").contains("IllegalStateException: boom"));
        assertTrue(game.events.contains("init success"));
    }

    private String tipText() {
        Dialog d = latestDialog();
        // Returns an empty string when no dialog is showing or it has no message view, so waitFor
        // can call equals without a null check.
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(com.CytaVio.utils.MResources.getId(app(), "l_dialog_tip_two_msg"));
        return msg == null ? "" : msg.getText().toString();
    }
}
