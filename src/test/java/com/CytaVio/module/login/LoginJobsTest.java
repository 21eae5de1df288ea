/*
 * Tests the login jobs from the game's login call through the SDK's pages. The jobs are guest fast
 * game, auto login of the saved account, the switch page, the account page with its records,
 * register, phone code with the resend timer and SMS reading, phone and password, and the
 * agreement links. Tests seed server accounts with server.backend.addAccount and saved records
 * with SharedPreUtil, then tap views through the inherited helpers. Each job ends when game.uid
 * holds the expected uid. SmsInbox answers queries on the sms authority with one message whose
 * body the test sets.
 */
package com.CytaVio.module.login;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.CytaVio.common.Lgame;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.wight.AccountPopupEditText;
import com.CytaVio.wight.AutoDialog;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs J6-J12 and J15, each from Lgame.login in the example game through the SDK's screens
 * as a player taps them, to the game's LoginListener with the account's uid.
 */
public class LoginJobsTest extends LoginTestBase {

    /** J6: 快速游戏 asks first, then shows the bind-phone prompt: "快速游戏" enters ("绑定手机": UserCentreTest). */
    @Test
    public void fastGameLogsInAsGuestAndOffersToBindAPhone() throws Exception {
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        screenshot(login, "login_first");
        click(login, "k_frg_login_first_fast_game");
        screenshotDialog("login_fast_game_confirm");
        clickInDialog("l_dialog_tip_ensure");
        // Waits until both buttons of the bind prompt carry their labels before cancel is tapped.
        waitFor(() -> dialogShows("l_dialog_tip_ensure", "绑定手机") && dialogShows("l_dialog_tip_cancel", "快速游戏"));
        screenshotDialog("login_bind_prompt");
        clickInDialog("l_dialog_tip_cancel");
        waitFor(() -> game.uid != null);
        // The login page finishes once the game has its uid.
        assertTrue(login.isFinishing());
    }

    /** J7: the next start logs the last saved account in after two seconds; 切换账号 opens the switch page instead. */
    @Test
    public void nextStartLogsTheSavedAccountInOrSwitches() throws Exception {
        // A first guest login leaves a saved account; its name is the last entry of the
        // switch-user list.
        String uid = loggedInGame().uid;
        List<LoginUser> saved = SharedPreUtil.readSwitchUsers();
        String name = saved.get(saved.size() - 1).getName();

        startGameToLoginPage();
        GameActivity game = game();
        later(300);
        assertTrue(latestDialog() instanceof AutoDialog && latestDialog().isShowing());
        assertEquals("账号 " + name + " 登录中...", ((TextView) view(latestDialog(), "k_dialog_auto_login_account")).getText().toString());
        screenshotDialog("login_auto_dialog");
        // The waits of 300 and 1500 leave game.uid null, and the saved uid is expected only after
        // another 500. Auto login must therefore fall between 1800 and 2300 after the page opens.
        later(1500);
        assertNull(game.uid);
        later(500);
        waitFor(() -> uid.equals(game.uid));

        startGameToLoginPage();
        GameActivity next = game();
        // The requests(28) count before the switch tap must be unchanged after the further wait of
        // 3000, so switching stopped the pending auto login.
        int fastLogins = server.backend.requests(28).size();
        later(300);
        clickInDialog("k_dialog_auto_login_switch_account");
        Activity switchPage = launchNext();
        assertTrue(switchPage instanceof SwitchAccountActivity);
        later(3000);
        assertNull(next.uid);
        assertEquals(fastLogins, server.backend.requests(28).size());
    }

    /** J8: the switch page lists the saved accounts (last first), deletes one and enters with another. */
    @Test
    public void switchPageDeletesARecordAndEntersWithAnother() throws Exception {
        long n = unique();
        // The three names share one unique number. Only a exists on the server; b and c exist only
        // as saved records.
        String a = "sa" + n, b = "sb" + n, c = "sc" + n;
        String uidA = server.backend.addAccount(a, "pass111", null);
        for (String name : new String[]{a, b, c}) {
            SharedPreUtil.saveSwitchAccount(app(), new LoginUser(name, "pass111", LoginUser.LoginType.ACCOUNT_PWD));
        }
        startGameToLoginPage();
        GameActivity game = game();
        later(300);
        clickInDialog("k_dialog_auto_login_switch_account");
        Activity page = launchNext();
        assertEquals(c, text(page, "l_view_switch_input"));
        screenshot(page, "login_switch_page");

        click(page, "l_view_switch_drop_down");
        screenshotPopup("login_switch_records");
        assertEquals(3, popupList().getCount());
        assertEquals(c, ((LoginUser) popupList().getAdapter().getItem(0)).getName());
        // 删除先点取消：记录还在，弹框里的行照样能删
        tapRecord(0, "l_item_record_delete");
        clickInDialog("l_dialog_tip_cancel");
        assertEquals(3, SharedPreUtil.readSwitchUsers().size());
        tapRecord(0, "l_item_record_delete");
        screenshotDialog("login_switch_delete");
        clickInDialog("l_dialog_tip_ensure");
        // After c is deleted, the input falls back to b, the next most recent record.
        assertEquals(b, text(page, "l_view_switch_input"));
        assertEquals(2, SharedPreUtil.readSwitchUsers().size());

        // Row 1 of the remaining list (b, a) is a.
        tapRecord(1, null);
        assertEquals(a, text(page, "l_view_switch_input"));
        // “登录其他账号”打开登录首页，返回回到切换页
        click(page, "k_frg_login_account_switch_login_other_account");
        assertTrue(shows(page, "k_frg_login_first_back"));
        click(page, "k_frg_login_first_back");
        click(page, "k_frg_login_account_switch_enter_game");
        // Entering uses a's saved password, and a is the only record the server knows.
        waitFor(() -> uidA.equals(game.uid));
    }

    /** J9: account page, the account picked from the drop-down of earlier logins, then 登录. */
    @Test
    public void accountPageLogsInWithARecordFromTheDropDown() throws Exception {
        String name = "ac" + unique();
        String uid = server.backend.addAccount(name, "pass123", null);
        SharedPreUtil.saveLoginAccount(app(), name, "pass123");
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        // The account page is started with showPage 3 in its intent.
        assertEquals(3, page.getIntent().getIntExtra("showPage", 0));
        screenshot(page, "login_account_page");

        click(page, "l_view_record_drop_down");
        screenshotPopup("login_account_records");
        // saveLoginAccount stored one record, so row 0 is that record, and picking it fills both
        // name and password.
        tapRecord(0, null);
        assertEquals(name, ((AccountPopupEditText) view(page, "k_frg_login_account_pwd_account_input")).getText());
        assertEquals("pass123", text(page, "k_frg_login_account_pwd_password_input"));
        click(page, "k_frg_login_account_pwd_login");
        waitFor(() -> uid.equals(game.uid));
        assertTrue(page.isFinishing());
        List<LoginUser> saved = SharedPreUtil.readSwitchUsers();
        assertEquals(name, saved.get(saved.size() - 1).getName());
        assertEquals(LoginUser.LoginType.ACCOUNT_PWD, saved.get(saved.size() - 1).getType());
    }

    /** J10: the register page offers a random account and password, registers it and logs in. */
    @Test
    public void registerPageRegistersTheOfferedAccountAndLogsIn() throws Exception {
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        click(page, "k_frg_login_account_pwd_register");
        screenshot(page, "login_register_page");
        String offered = text(page, "k_account_register_account_name");
        later(1000);
        click(page, "k_account_register_random");
        String name = text(page, "k_account_register_account_name");
        // The random name must match ok plus 14 digits and differ from the first offer; the
        // password must be 10 digits.
        assertTrue(name, name.matches("ok\\d{14}") && !name.equals(offered));
        assertTrue(text(page, "k_account_register_psw").matches("\\d{10}"));

        click(page, "k_account_register_now");
        waitFor(() -> game.uid != null);
        // The game's last event reads login, then the uid, then the registered name.
        assertEquals("login " + game.uid + " " + name, game.events.get(game.events.size() - 1));
        // 注册页截图存进相册
        assertTrue(ShadowToast.showedToast("注册界面已截屏，图片保存到手机相册里"));
        // The last broadcast asks the media scanner to scan the screenshot file, which must not be
        // empty.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    /** J11: phone page, 获取验证码, the 60-second resend timer, then the code from the SMS logs in. */
    @Test
    public void phoneCodeLoginWithTheResendTimer() throws Exception {
        // An 11-digit number made of 139 and eight digits from unique().
        String phone = newPhone("139");
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_phone_login");
        Activity page = launchNext();
        screenshot(page, "login_phone_page");
        type(page, "k_frg_phone_login_phone_num", phone);
        click(page, "k_frg_phone_login_fetch_code");
        waitFor(() -> shows(page, "k_frg_login_phone_code_input"));
        assertEquals(phone, text(page, "k_frg_login_phone_code_phone_num"));
        // Right after sending, the button shows a countdown beginning with 发送中( and cannot be
        // clicked.
        assertTrue(text(page, "k_frg_login_phone_code_fetch_code").startsWith("发送中("));
        assertFalse(view(page, "k_frg_login_phone_code_fetch_code").isClickable());
        screenshot(page, "login_phone_code_page");

        // After the full 60 seconds the button offers 重新获取验证码 again.
        later(60000);
        assertEquals("重新获取验证码", text(page, "k_frg_login_phone_code_fetch_code"));
        click(page, "k_frg_login_phone_code_fetch_code");
        // Needs two requests(10) entries whose mobile field is this phone, and the countdown
        // running again.
        waitFor(() -> server.backend.requests(10).stream().filter(r -> phone.equals(r.get("mobile"))).count() == 2
                && text(page, "k_frg_login_phone_code_fetch_code").startsWith("发送中("));

        // the SMS arrives: its code fills the input by itself
        String code = server.backend.lastSmsCode(phone);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_SMS);
        SmsInbox.body = "【游戏】您的验证码是" + code + "，5分钟内有效";
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        app().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        waitFor(() -> code.equals(text(page, "k_frg_login_phone_code_input")));
        click(page, "k_frg_login_phone_code_login");
        waitFor(() -> game.uid != null);
        List<LoginUser> saved = SharedPreUtil.readSwitchUsers();
        assertEquals(phone, saved.get(saved.size() - 1).getName());
        assertEquals(LoginUser.LoginType.PHONE_CODE, saved.get(saved.size() - 1).getType());

        // 下次启动：用保存的手机号和验证码自动登录（codeType 1）
        String uid = game.uid;
        startGameToLoginPage();
        GameActivity next = game();
        // 2300 covers the two-second delay that auto login showed in J7.
        later(2300);
        waitFor(() -> uid.equals(next.uid));
        List<java.util.Map<String, String>> codeLogins = server.backend.requests(25);
        assertEquals("1", codeLogins.get(codeLogins.size() - 1).get("codeType"));
    }

    /** J12: phone page, 使用密码登录, phone and password. */
    @Test
    public void phonePasswordLogin() throws Exception {
        String phone = newPhone("138");
        // The account is created with the phone as its third argument, so a phone-and-password
        // login returns this uid.
        String uid = server.backend.addAccount("pp" + unique(), "pass789", phone);
        Activity login = startGameToLoginPage();
        GameActivity game = game();
        click(login, "k_frg_login_first_phone_login");
        Activity page = launchNext();
        click(page, "k_frg_phone_login_use_pwd");
        screenshot(page, "login_phone_pwd_page");
        type(page, "k_frg_login_phone_pwd_phone_input", phone);
        type(page, "k_frg_login_phone_pwd_password_input", "pass789");
        click(page, "k_frg_login_phone_pwd_login");
        waitFor(() -> uid.equals(game.uid));
    }

    /** J15: "服务协议" and "隐私声明" in the login tip open the pages whose addresses init gave. */
    @Test
    public void loginTipOpensTheAgreementAndPrivacyPages() throws Exception {
        Activity login = startGameToLoginPage();
        click(login, "k_frg_login_first_phone_login");
        Activity page = launchNext();
        TextView tip = view(page, "k_frg_phone_login_tip");
        String[][] pages = {{"服务协议", "page/agreement"}, {"隐私声明", "page/privacy"}};
        for (String[] p : pages) {
            Spanned text = (Spanned) tip.getText();
            ClickableSpan span = null;
            // Picks the span whose covered text equals the label; with no match, span stays null
            // and onClick throws.
            for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (p[0].equals(text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString())) {
                    span = s;
                }
            }
            span.onClick(tip);
            Activity protocol = launchNext();
            assertEquals(p[0], text(protocol, "l_account_base_title"));
            assertEquals(server.getBaseUrl() + p[1], shadowOf((WebView) view(protocol, "webview")).getLastLoadedUrl());
            // substring(5) drops page/, so the files are named login_protocol_agreement and
            // login_protocol_privacy.
            screenshot(protocol, "login_protocol_" + p[1].substring(5));
        }
    }

    /** The phone's SMS inbox: one message. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static, so the test can set the body before Robolectric creates the provider.
         */
        static String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row with _id 1 and the current body, whatever the uri,
            // selection or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "body"});
            cursor.addRow(new Object[]{1L, body});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The write methods change nothing, so the inbox content comes only from body.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
