/*
 * Tests what the init answer shows before the game records init success. The cases are a notice in
 * a WebDialog, an optional update that can be put off, and an optional update without a package
 * path, which counts as no update. A failed APK download is covered, as is a forced update that
 * downloads, asks to install and exits. resetServer turns notice and update off after each test.
 */
package com.CytaVio.module.init;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.remote.bean.UpdateDao;
import com.CytaVio.utils.LUtils;
import com.CytaVio.wight.DownLoadDialog;
import com.CytaVio.wight.WebDialog;
import com.example.game.GameActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 notice and J3 update: what the init answer asks for is shown before the game hears initSuccess. */
public class UpdateNoticeTest extends SdkTestBase {

    @After
    public void resetServer() {
        server.backend.setNotice(false);
        server.backend.setUpdate("0", null);
    }

    @Test
    public void theNoticeShowsInTheWebDialogBeforeInitSuccess() {
        server.backend.setNotice(true);
        GameActivity game = startGame();
        waitFor(() -> latestDialog() instanceof WebDialog && latestDialog().isShowing());
        WebDialog notice = (WebDialog) latestDialog();
        assertEquals("公告", ((TextView) view(notice, "l_dialog_web_title")).getText().toString());
        // The shadow WebView records the last loaded URL, which must be this run's base URL plus
        // page/notice.
        assertEquals(server.getBaseUrl() + "page/notice", shadowOf((WebView) view(notice, "webview")).getLastLoadedUrl());
        // Empty events show that init success waits until the notice is closed.
        assertTrue(game.events.isEmpty());
        clickInDialog("l_dialog_web_close");
        assertFalse(notice.isShowing());
        waitFor(() -> game.events.contains("init success"));
    }

    @Test
    public void anOptionalUpdateCanBePutOffAndInitGoesOn() {
        // The doc comments of these tests tie update value "1" to an optional update and "2" to a
        // forced one.
        server.backend.setUpdate("1", "新版本：修复了若干问题");
        GameActivity game = startGame();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("新版本：修复了若干问题", ((TextView) view(latestDialog(), "l_dialog_tip_msg")).getText().toString());
        assertEquals("立即更新", ((TextView) view(latestDialog(), "l_dialog_tip_ensure")).getText().toString());
        assertTrue(game.events.isEmpty());
        clickInDialog("l_dialog_tip_cancel");
        waitFor(() -> game.events.contains("init success"));
    }

    /** An optional update that names no package is no update: the check answers "success" and init goes on. */
    @Test
    public void anOptionalUpdateWithoutAPackageIsNoUpdate() {
        GameActivity game = startGame();
        UpdateDao dao = new Gson().fromJson("{\"Update\":\"1\",\"Content\":\"新版本\",\"Path\":\"\"}", UpdateDao.class);
        List<String> answers = new ArrayList<>();
        // decideUpdate is called directly with an empty Path, and the callback's answers are
        // collected. The only answer must be success.
        new UpdateNoticeLogic(game).decideUpdate(dao, answers::add);
        assertEquals("[success]", answers.toString());
    }

    /** The package can't be downloaded: the progress dialog says so and the player can close it. */
    @Test
    public void aFailedDownloadSaysSoAndTheDialogCanBeClosed() {
        server.backend.setUpdate("2", "必须更新到新版本");
        // Removing update.apk from the server's private files map makes the download fail. The
        // finally block puts it back so other tests in this JVM can download it.
        Map<String, byte[]> files = ReflectionHelpers.getField(server, "files");
        byte[] apk = files.remove("update.apk");
        try {
            startGame();
            waitFor(() -> latestDialog() != null && latestDialog().isShowing());
            clickInDialog("l_dialog_tip_two_ensure");
            Dialog download = latestDialog();
            waitFor(() -> "下载失败".equals(((TextView) view(download, "k_dialog_down_load_progress")).getText().toString()));
            // After the failure the dialog can be cancelled, unlike the forced-update tip.
            assertTrue(shadowOf(download).isCancelable());
        } finally {
            files.put("update.apk", apk);
        }
    }

    /** A forced update has only "立即更新": the APK comes from the stand-in with the progress dialog, then is installed. */
    @Test
    public void aForcedUpdateDownloadsTheApkWithProgressAndInstallsIt() throws Exception {
        server.backend.setUpdate("2", "必须更新到新版本");
        GameActivity game = startGame();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // The forced update's tip cannot be cancelled.
        assertFalse(shadowOf(latestDialog()).isCancelable());
        clickInDialog("l_dialog_tip_two_ensure");
        Dialog download = latestDialog();
        assertTrue(download instanceof DownLoadDialog && download.isShowing());
        // 装好后 DownLoadDialog 会 System.exit(0)：测试里拦下
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so only exit is blocked. checkExit turns System.exit
        // into a SecurityException, which comes out of idle() when the looper runs the exit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Throwable exit = null;
        try {
            long end = System.currentTimeMillis() + 10000;
            // Drains the looper every 20 ms until the exit is caught or 10 seconds pass. The
            // previous manager is restored in finally.
            while (exit == null && System.currentTimeMillis() < end) {
                try {
                    idle();
                } catch (SecurityException e) {
                    exit = e;
                }
                Thread.sleep(20);
            }
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals("exit 0", exit.getMessage());
        File apk = new File(Environment.getExternalStorageDirectory(), LUtils.getCurrentAppName(game) + ".apk");
        assertTrue(apk.length() > 0);
        String progress = ((TextView) view(download, "k_dialog_down_load_progress")).getText().toString();
        // The regex requires both sides of the slash to be equal, for example 5.2M/5.2M, so the
        // progress must have reached the total.
        assertTrue(progress, progress.matches("(.+)/\\1"));
        // The install intent must point at the APK through the com.CytaVio.fileProvider authority,
        // under the path /external/<name>.apk.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.CytaVio.fileProvider", install.getData().getAuthority());
        assertEquals("/external/" + apk.getName(), install.getData().getPath());
        assertTrue(game.isFinishing());
        assertTrue(game.events.isEmpty());
    }
}
