/*
 * Covers the login pages' refusals. Each page shows a toast for an empty or malformed field before
 * any request, shows the server's message for a refused one, keeps the page open and leaves the
 * game's uid null. Later taps still work after a refusal. Auto login is triggered by saving a
 * switch account with SharedPreUtil and advancing the clock past the 2 s dialog. The bind-phone
 * test starts the counters in KLoginFirstFragment one or two short of the prompt and checks how
 * each login moves them.
 */
package com.CytaVio.module.login.fragment;

import android.app.Activity;
import android.net.Uri;

import com.CytaVio.module.login.AccountPhoneActivity;
import com.CytaVio.module.login.LoginTestBase;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.SharedPreUtil;
import com.example.game.GameActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the login pages check before and after asking the server (each shows its message and does not
 * log in), and the bind-phone prompt that every tenth login without a phone shows.
 */
public class LoginChecksTest extends LoginTestBase {

    /** Account page: empty account, empty or short password, then the password the server refuses. */
    @Test
    public void accountPageShowsWhatIsWrongAndStays() {
        String name = "ae" + unique();
        server.backend.addAccount(name, "pass123", null);
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        click(page, "k_frg_login_account_pwd_login");
        // With both fields empty, the missing account is reported first.
        assertEquals("请输入账号", toast());
        type(page, "k_frg_login_account_pwd_account_input", name);
        click(page, "k_frg_login_account_pwd_login");
        assertEquals("请输入密码", toast());
        type(page, "k_frg_login_account_pwd_password_input", "pass1");
        click(page, "k_frg_login_account_pwd_login");
        // Five characters is under the 6 to 20 range, so the password is refused locally.
        assertEquals("密码需6~20位长度", toast());
        // None of the refused attempts may have reached API 2 for this name. Filtering by userName
        // ignores requests from other tests sharing the backend.
        assertEquals(0, server.backend.requests(2).stream().filter(r -> name.equals(r.get("userName"))).count());

        // This password is long enough but wrong, so the server is asked this time and refuses it.
        type(page, "k_frg_login_account_pwd_password_input", "pass124");
        click(page, "k_frg_login_account_pwd_login");
        waitFor(() -> "密码错误".equals(toast()));
        // After a refusal the page stays open and the game receives no uid.
        assertFalse(page.isFinishing());
        assertNull(game.uid);
        // 失败后可以再登录
        type(page, "k_frg_login_account_pwd_password_input", "pass123");
        click(page, "k_frg_login_account_pwd_login");
        waitFor(() -> game.uid != null);
    }

    /** Register page: empty account, short password, an account name that is taken. */
    @Test
    public void registerPageShowsWhatIsWrongAndStays() {
        String taken = "rt" + unique();
        server.backend.addAccount(taken, "pass123", null);
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        click(page, "k_frg_login_account_pwd_register");
        // On this page the short password is reported while no account name has been typed yet.
        type(page, "k_account_register_psw", "12345");
        click(page, "k_account_register_now");
        assertEquals("密码不能少于6位数", toast());
        type(page, "k_account_register_account_name", "");
        click(page, "k_account_register_now");
        assertEquals("请输入账号", toast());
        type(page, "k_account_register_account_name", taken);
        type(page, "k_account_register_psw", "123456");
        click(page, "k_account_register_now");
        // A taken name passes the local checks and is refused by the server, so its message is
        // awaited.
        waitFor(() -> "账号已存在".equals(toast()));
        assertNull(game.uid);
    }

    /** Phone pages: empty and malformed phone, a wrong SMS code, and the phone's wrong password. */
    @Test
    public void phonePagesShowWhatIsWrongAndStay() {
        String phone = newPhone("137");
        server.backend.addAccount("pe" + unique(), "pass123", phone);
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_phone_login");
        Activity page = launchNext();
        click(page, "k_frg_phone_login_fetch_code");
        assertEquals("请输入手机号", toast());
        // For the seven-digit number the format message is awaited, and the code page must not
        // appear.
        type(page, "k_frg_phone_login_phone_num", "1370000");
        click(page, "k_frg_phone_login_fetch_code");
        waitFor(() -> "手机号码格式有误".equals(toast()));
        assertFalse(shows(page, "k_frg_login_phone_code_input"));

        type(page, "k_frg_phone_login_phone_num", phone);
        click(page, "k_frg_phone_login_fetch_code");
        waitFor(() -> shows(page, "k_frg_login_phone_code_input"));
        // Types a code that surely differs from the one sent: 111111 if the backend happened to
        // send 000000, otherwise 000000.
        type(page, "k_frg_login_phone_code_input", "000000".equals(server.backend.lastSmsCode(phone)) ? "111111" : "000000");
        click(page, "k_frg_login_phone_code_login");
        waitFor(() -> "验证码错误".equals(toast()));

        click(page, "k_frg_login_phone_code_back");
        // 离开验证码页后不再监听短信
        assertTrue(shadowOf(page.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
        // Switches to the phone-and-password form, which runs its own checks for empty fields.
        click(page, "k_frg_phone_login_use_pwd");
        click(page, "k_frg_login_phone_pwd_login");
        assertEquals("请输入手机号", toast());
        type(page, "k_frg_login_phone_pwd_phone_input", phone);
        click(page, "k_frg_login_phone_pwd_login");
        assertEquals("请输入密码", toast());
        type(page, "k_frg_login_phone_pwd_password_input", "pass124");
        click(page, "k_frg_login_phone_pwd_login");
        waitFor(() -> "密码错误".equals(toast()));
        assertNull(game.uid);
        assertFalse(page.isFinishing());
    }

    /** A refused guest login shows the server's message, and 快速游戏 answers the next tap. */
    @Test
    public void fastGameAnswersAgainAfterARefusedGuestLogin() {
        // The next guest login (API 28) is made to fail with this message, so the first tap below
        // is refused.
        server.backend.refuseNext(28, "服务器繁忙，请稍后再试");
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_fast_game");
        // 快速游戏 first opens a tip dialog, and confirming it sends the guest login.
        clickInDialog("l_dialog_tip_ensure");
        waitFor(() -> "服务器繁忙，请稍后再试".equals(toast()));
        assertNull(game.uid);
        click(login, "k_frg_login_first_fast_game");
        // The confirm dialog opening again shows that the refusal did not leave the button stuck.
        assertTrue(dialogShows("l_dialog_tip_ensure", "确定"));
        clickInDialog("l_dialog_tip_ensure");
        // The retry's outcome is not pinned down. The test only needs the tap to be answered,
        // either with a uid or with the guest tip dialog.
        waitFor(() -> game.uid != null || dialogShows("l_dialog_tip_cancel", "快速游戏"));
    }

    /** Auto login with a password changed elsewhere: the server's message, then the account page with the name. */
    @Test
    public void refusedAutoLoginOpensTheAccountPageWithTheName() {
        String name = "as" + unique();
        server.backend.addAccount(name, "pass123", null);
        // Saves a switch account whose password differs from the backend's, so the next start's
        // auto login is refused.
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser(name, "oldpass", LoginUser.LoginType.ACCOUNT_PWD));
        startGameToLoginPage();
        GameActivity game = game();
        // 2300 ms passes the 2 s auto-login delay with some margin.
        later(2300);
        waitFor(() -> "密码错误".equals(toast()));
        Activity page = launchNext();
        assertTrue(page instanceof AccountPhoneActivity);
        // The account page must open with showPage 3 and carry the refused name in pass_text.
        assertEquals(3, page.getIntent().getIntExtra("showPage", 0));
        assertEquals(name, page.getIntent().getStringExtra("pass_text"));
        assertNull(game.uid);
    }

    /**
     * Every tenth auto login of an account without a phone (and of a guest) asks to bind one; the
     * count is kept apart for guests and accounts, and an account with a phone is never asked.
     */
    @Test
    public void everyTenthLoginWithoutAPhoneAsksToBindOne() {
        String plain = "bp" + unique(), phoned = "bq" + unique();
        server.backend.addAccount(plain, "pass123", null);
        server.backend.addAccount(phoned, "pass123", newPhone("136"));
        // Starting the counter at 8 means the first login raises it to 9 without a prompt, and the
        // second login is the tenth, which prompts.
        SharedPreUtil.saveInt(app(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 8);
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser(plain, "pass123", LoginUser.LoginType.ACCOUNT_PWD));
        autoLogin();
        waitFor(() -> game().uid != null);
        assertEquals(9, SharedPreUtil.getInt(app(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 0));

        autoLogin();
        // On the tenth login the prompt holds the login back until it is answered, and the counter
        // goes to 0 instead of 10.
        waitFor(() -> dialogShows("l_dialog_tip_ensure", "绑定手机") && dialogShows("l_dialog_tip_cancel", "取消"));
        assertNull(game().uid);
        assertEquals(0, SharedPreUtil.getInt(app(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 9));
        // Cancelling the prompt lets the held login finish without binding.
        clickInDialog("l_dialog_tip_cancel");
        waitFor(() -> game().uid != null);

        // Reset to 9 for the account with a phone. It must still be 9 after the login, so phone
        // accounts are neither counted nor prompted.
        SharedPreUtil.saveInt(app(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 9);
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser(phoned, "pass123", LoginUser.LoginType.ACCOUNT_PWD));
        autoLogin();
        waitFor(() -> game().uid != null);
        assertEquals(9, SharedPreUtil.getInt(app(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 0));

        // Guests use LOGIN_COUNT. Setting it to 9 while ACCOUNT_LOGIN_COUNT is also 9 shows that
        // the two counts move separately.
        SharedPreUtil.saveInt(app(), KLoginFirstFragment.LOGIN_COUNT, 9);
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser("游客", "", LoginUser.LoginType.FAST_LOGIN));
        autoLogin();
        // For a guest, the prompt's cancel button reads 快速游戏. Only LOGIN_COUNT is reset, and the
        // account count stays at 9.
        waitFor(() -> dialogShows("l_dialog_tip_cancel", "快速游戏"));
        assertEquals(0, SharedPreUtil.getInt(app(), KLoginFirstFragment.LOGIN_COUNT, 9));
        assertEquals(9, SharedPreUtil.getInt(app(), KLoginFirstFragment.ACCOUNT_LOGIN_COUNT, 0));
        clickInDialog("l_dialog_tip_cancel");
        waitFor(() -> game().uid != null);
    }

    /** The next start of the game, past the two seconds of the auto-login dialog. */
    private void autoLogin() {
        startGameToLoginPage();
        later(2300);
    }
}
