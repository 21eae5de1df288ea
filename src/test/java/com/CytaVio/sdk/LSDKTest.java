/*
 * Checks the session events a game sees through Lgame and the SDK. Each test starts or logs in a
 * game, triggers one session job, then inspects the game's event strings, its uid, its dialogs or
 * the requests the test backend recorded per API number. Waits poll because answers arrive later.
 * last() and tipText() return null or an empty string instead of failing, so they can be polled.
 */
package com.CytaVio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.common.Lgame;
import com.CytaVio.utils.MResources;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The session jobs through Lgame: logout (J16), kick-off (J17), exit (J33), role data (J35) and role online (J36). */
public class LSDKTest extends SdkTestBase {

    @Test
    public void lgameLogoutReachesTheGamesOnLogout() {
        GameActivity game = loggedInGame();
        // Logout must reach the game's listener, clear its uid and reset the private
        // isLoginSession flag, which the test reads by reflection.
        Lgame.logout(game);
        idle();
        assertTrue(game.events.contains("logout logout"));
        assertNull(game.uid);
        assertFalse((Boolean) ReflectionHelpers.getField(LSDK.getInstance(), "isLoginSession"));
    }

    /** The real-name tick answers code 1 (server.backend.kick): logout with the server's message. */
    @Test
    public void aKickOnTheRealNameTickLogsOutWithTheServersMessage() {
        // Uses a fresh account name so the backend's kick applies only to this login.
        String name = "k" + System.nanoTime() % 100000000;
        String uid = server.backend.addAccount(name, "pass1234", null);
        server.backend.kick(uid, "您的游戏时间已用完，已被强制下线");
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_account_login");
        Activity account = launchNext();
        type(account, "k_frg_login_account_pwd_account_input", name);
        type(account, "k_frg_login_account_pwd_password_input", "pass1234");
        click(account, "k_frg_login_account_pwd_login");
        // Both events must arrive: the login succeeds first, then the kick answer logs the game
        // out with the server's text.
        waitFor(() -> game.events.contains("logout 您的游戏时间已用完，已被强制下线"));
        assertTrue(game.events.contains("login " + uid + " " + name));
        assertEquals("您的游戏时间已用完，已被强制下线", tipText());
    }

    /** Any answer with Code 3 (the session key was replaced elsewhere) shows the server's message via send(8). */
    @Test
    public void aCode3AnswerShowsTheServersMessage() {
        GameActivity game = loggedInGame();
        // Expiring the session makes the next request, the level-up report, get the Code 3 answer.
        server.backend.expireSession(game.uid);
        game.roleData("levelUp");
        waitFor(() -> "登录已失效，请重新登录".equals(tipText()));
    }

    @Test
    public void exitDialogButtonsReachTheExitListener() {
        GameActivity game = startGame();
        game.exit();
        idle();
        // Cancel must report exit cancel and keep the activity open; only the exit button finishes
        // it.
        clickInDialog("dialog_cancel");
        assertEquals("exit cancel cancel", game.events.get(game.events.size() - 1));
        assertFalse(game.isFinishing());
        game.exit();
        idle();
        clickInDialog("dialog_exit");
        assertEquals("exit exit", game.events.get(game.events.size() - 1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleDataIsReportedWithTheRoleFields() {
        GameActivity game = loggedInGame();
        int online = server.backend.requests(24).size();
        game.roleData("levelUp");
        // Polls for an API 15 report with this scene and this uid, so older reports left by other
        // tests are never taken.
        waitFor(() -> last(15) != null && "levelUp".equals(last(15).get("sceneId")) && game.uid.equals(last(15).get("userCode")));
        Map<String, String> role = last(15);
        assertEquals("r1", role.get("roleId"));
        assertEquals("勇者", role.get("roleName"));
        assertEquals("1", role.get("serverId"));
        assertEquals("一区", role.get("serverName"));
        assertEquals("10", role.get("level"));
        assertEquals("0", role.get("vip"));
        // A level-up must not add any role-online request to API 24; only entering a server does.
        assertEquals(online, server.backend.requests(24).size());
    }

    /** Entering a server also reports the role online (API 24) with the account's name. */
    @Test
    public void enteringAServerReportsTheRoleOnline() {
        GameActivity game = loggedInGame();
        game.roleData("enterServer");
        waitFor(() -> last(24) != null && game.uid.equals(last(24).get("userCode")));
        Map<String, String> online = last(24);
        assertEquals("r1", online.get("roleId"));
        assertEquals("勇者", online.get("roleName"));
        assertEquals("1", online.get("serverId"));
        assertEquals("一区", online.get("serverName"));
        assertEquals(com.CytaVio.user.UserManager.getInstance().getUser().getUserName(), online.get("userName"));
    }

    /**
     * Returns the newest recorded request for an API, or null when there is none.
     */
    private Map<String, String> last(int api) {
        List<Map<String, String>> list = server.backend.requests(api);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private String tipText() {
        Dialog d = latestDialog();
        // Yields an empty string when no dialog is up, the dialog is hidden or it lacks the
        // message view, so polls can compare without null checks.
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(MResources.getId(app(), "l_dialog_tip_two_msg"));
        return msg == null ? "" : msg.getText().toString();
    }

}
