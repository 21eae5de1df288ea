/*
 * Each test logs in, opens the user centre through the float ball and walks its account pages as a
 * player does. On the app side it checks page titles, toasts, the clipboard and game events. On
 * the other side it checks the requests that server.backend records, grouped by number. md5
 * rebuilds the password form the backend is expected to receive, and last picks the newest request
 * of a group. Tests that switch on the backend's real-name requirement switch it off again in
 * finally, so later tests start without it.
 */
package com.CytaVio.module.user.fragment.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.CytaVio.common.IRealNameCallback;
import com.CytaVio.common.Lgame;
import com.CytaVio.config.AppConfig;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SecurityUtils;
import com.example.game.GameActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.SdkBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user centre (BaseAccountActivity) and its account pages, opened from the float ball as a player does. */
public class UserCentreTest extends AccountTestBase {

    /**
     * Rebuilds the password as sent: getMD5Str over the password, AppConfig.SECRETTOKEN and the
     * password again. Tests compare it with the recorded request field, while the user object
     * keeps the plain text.
     */
    private static String md5(String pw) {
        return SecurityUtils.getMD5Str(pw + AppConfig.SECRETTOKEN + pw);
    }

    /**
     * Returns the newest recorded request of one group; an empty list throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, String> last(List<Map<String, String>> requests) {
        return requests.get(requests.size() - 1);
    }

    /** J25: the hub's rows lead to account info, custom service, gift bags, and switch account logs out. */
    @Test
    public void hub() throws Exception {
        GameActivity game = loggedInGame();
        Activity centre = tapFloatBall();
        screenshot(centre, "j25-hub");
        assertEquals("用户中心", text(centre, "l_account_base_title"));
        assertEquals("当前账号:" + AppConfig.account, text(centre, "l_account_base_account_name"));
        assertEquals(View.VISIBLE, view(centre, "l_user_center_gift_bag").getVisibility());
        // Each pair is a row id and the title its page puts in the shared header; back must
        // restore the hub title before the next row is tried.
        String[][] rows = {{"l_user_center_account", "用户信息"}, {"l_user_center_custom_service", "客服"}, {"l_user_center_gift_bag", "礼包"}};
        for (String[] row : rows) {
            tap(centre, row[0]);
            assertEquals(row[1], text(centre, "l_account_base_title"));
            tap(centre, "l_account_base_back");
            assertEquals("用户中心", text(centre, "l_account_base_title"));
        }
        tap(centre, "l_user_center_switch_account");
        // Switch account is expected to log out through the game's callback and finish the centre;
        // the event list serves as the failure message.
        assertTrue(game.events.toString(), game.events.contains("logout logout"));
        assertTrue(centre.isFinishing());
    }

    /** The back key steps back from a page of the hub, and closes the user centre on the hub itself. */
    @Test
    public void backKey() throws Exception {
        loggedInGame();
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_account");
        tap(centre, "l_user_info_change_pwd");
        // Two back presses step from change password to user info and then to the hub; only a
        // third, on the hub, finishes the activity.
        for (String title : new String[]{"用户信息", "用户中心"}) {
            centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            settle(centre);
            assertEquals(title, text(centre, "l_account_base_title"));
        }
        assertTrue(!centre.isFinishing());
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(centre.isFinishing());
    }

    /** J26: user info copies the uid; its rows lead to their pages; bind phone shows for an account without one. */
    @Test
    public void userInfo() throws Exception {
        GameActivity game = loggedInGame();
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_account");
        screenshot(centre, "j26-info");
        // The account from loggedInGame has no phone, so unbind is hidden.
        assertEquals(View.GONE, view(centre, "l_user_info_unbind_phone").getVisibility());
        tap(centre, "l_user_info_account_id");
        assertEquals(game.uid, clip());
        assertEquals("用户ID复制成功", toast());
        String[][] rows = {{"l_user_info_change_pwd", "修改密码"}, {"l_user_info_bind_phone", "绑定手机"},
                {"l_user_info_real_name_verify", "实名制认证"}, {"l_user_info_recharge_record", "充值记录"}};
        for (String[] row : rows) {
            tap(centre, row[0]);
            assertEquals(row[1], text(centre, "l_account_base_title"));
            // substring(12) cuts the 12-character "l_user_info_" prefix; for example,
            // l_user_info_change_pwd gives j26-change_pwd.
            screenshot(centre, "j26-" + row[0].substring(12));
            tap(centre, "l_account_base_back");
            assertEquals("用户信息", text(centre, "l_account_base_title"));
        }
    }

    /** J27: change the password with the old one, then with the bound phone and an SMS code. */
    @Test
    public void changePassword() throws Exception {
        // nanoTime modulo 10^8 gives a suffix of up to 8 digits, so names differ between runs
        // against the same backend.
        String name = "cp" + System.nanoTime() % 100000000, phone = newPhone("15");
        server.backend.addAccount(name, "secret1", phone);
        loggedInAs(name, "secret1");
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_account");
        tap(centre, "l_user_info_change_pwd");
        screenshot(centre, "j27-choose");
        tap(centre, "l_frg_base_change_pwd_password");
        screenshot(centre, "j27-old-pwd");
        type(centre, "oldPasswordET", "secret1");
        type(centre, "newPasswordET", "secret2");
        type(centre, "againPasswordET", "secret2");
        tap(centre, "pwdchangesPwdBtn");
        waitFor(() -> "密码修改成功".equals(toast()));
        // The new password travels hashed in group 12 as passwordNew, but UserManager keeps it in
        // plain text.
        assertEquals(md5("secret2"), last(server.backend.requests(12)).get("passwordNew"));
        assertEquals("secret2", UserManager.getInstance().getUser().getPwd());
        // After settling, the header still shows the change-password title, so the next tap
        // reaches the phone option.
        settle(centre);
        assertEquals("修改密码", text(centre, "l_account_base_title"));

        tap(centre, "l_frg_base_change_pwd_phone");
        assertEquals(phone, text(centre, "phoneET"));
        // A later assertion checks that neither refused submit added a group-11 request; tapping
        // verifyTv in between does not add one either.
        int sent = server.backend.requests(11).size();
        refused(centre, "changesUserPasswordBtn", "验证码不能为空");
        tap(centre, "verifyTv");
        waitFor(() -> server.backend.lastSmsCode(phone) != null);
        type(centre, "verifyET", server.backend.lastSmsCode(phone));
        type(centre, "passwordET", "secret3");
        type(centre, "againpasswordET", "secret4");
        refused(centre, "changesUserPasswordBtn", "两次密码不一致");
        assertEquals(sent, server.backend.requests(11).size());
        type(centre, "againpasswordET", "secret3");
        screenshot(centre, "j27-phone");
        tap(centre, "changesUserPasswordBtn");
        waitFor(() -> "密码修改成功，请使用新密码登录".equals(toast()));
        // The phone path sends the hashed password in group 11 as password, not as passwordNew.
        assertEquals(md5("secret3"), last(server.backend.requests(11)).get("password"));
        assertEquals("secret3", UserManager.getInstance().getUser().getPwd());
    }

    /** J28: a guest binds a phone with an SMS code, then unbinds it and is asked to bind an account. */
    @Test
    public void bindAndUnbindPhone() throws Exception {
        loggedInGame();
        String phone = newPhone("15");
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_account");
        tap(centre, "l_user_info_bind_phone");
        type(centre, "phoneET", phone);
        tap(centre, "verifyTv");
        waitFor(() -> server.backend.lastSmsCode(phone) != null);
        type(centre, "verifyET", server.backend.lastSmsCode(phone));
        screenshot(centre, "j28-bind");
        tap(centre, "bindPhoneBtn");
        waitFor(() -> "绑定成功".equals(toast()));
        settle(centre);
        // Binding sends the phone in group 8 as mobile and sets the global AppConfig.isBindPhone.
        assertEquals(phone, last(server.backend.requests(8)).get("mobile"));
        assertTrue(AppConfig.isBindPhone);
        assertEquals("用户信息", text(centre, "l_account_base_title"));
        assertEquals(View.GONE, view(centre, "l_user_info_bind_phone").getVisibility());

        tap(centre, "l_user_info_unbind_phone");
        assertEquals(phone, text(centre, "phoneET"));
        refused(centre, "unbindingPhoneBtn", "验证码不能为空");
        tap(centre, "verifyTv");
        // lastSmsCode(phone) already holds the bind code, so waiting on it would pass at once;
        // instead the wait needs a new group-10 request of type "3".
        waitFor(() -> server.backend.requests(10).size() > 0 && "3".equals(last(server.backend.requests(10)).get("type")));
        type(centre, "verifyET", server.backend.lastSmsCode(phone));
        screenshot(centre, "j28-unbind");
        tap(centre, "unbindingPhoneBtn");
        waitFor(() -> "解绑成功".equals(toast()));
        assertTrue(!AppConfig.isBindPhone);
        // A dialog follows the unbind; confirming it lands on the bind-account page.
        screenshot(latestDialog(), "j28-unbound-dialog");
        clickInDialog("l_dialog_tip_ensure");
        settle(centre);
        assertEquals("绑定账号", text(centre, "l_account_base_title"));
    }

    /** J28 right after a guest login: "绑定手机" opens the page alone (showingType 5), which closes once bound. */
    @Test
    public void bindPhoneFromLoginPrompt() throws Exception {
        Activity login = startGameToLoginPage();
        String phone = newPhone("15");
        click(login, "k_frg_login_first_fast_game");
        clickInDialog("l_dialog_tip_ensure");
        // The first ensure accepted the fast-game dialog. This wait catches the bind-phone prompt,
        // recognised by its cancel button, and this time ensure is pressed instead of cancel.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(MResources.getId(app(), "l_dialog_tip_cancel")) != null);
        clickInDialog("l_dialog_tip_ensure");
        Activity page = settle(launchNext());
        // Opened alone, the page hides its back button, and it finishes itself once the phone is
        // bound.
        assertEquals(View.GONE, view(page, "l_account_base_back").getVisibility());
        type(page, "phoneET", phone);
        tap(page, "verifyTv");
        waitFor(() -> server.backend.lastSmsCode(phone) != null);
        type(page, "verifyET", server.backend.lastSmsCode(phone));
        tap(page, "bindPhoneBtn");
        waitFor(page::isFinishing);
        assertEquals("绑定成功", toast());
        // After binding, the user name becomes the phone.
        assertEquals(phone, UserManager.getInstance().getUser().getUserName());
    }

    /** Wrong input on the account forms shows its message and sends nothing. */
    @Test
    public void wrongInputSendsNothing() throws Exception {
        loggedInGame();
        // These are the request groups the forms below could reach; their sizes are compared at
        // the end.
        int[] apis = {6, 7, 8, 10, 12};
        int[] before = new int[apis.length];
        for (int i = 0; i < apis.length; i++) {
            before[i] = server.backend.requests(apis[i]).size();
        }
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_account");
        tap(centre, "l_user_info_change_pwd");
        tap(centre, "l_frg_base_change_pwd_password");
        refused(centre, "pwdchangesPwdBtn", "原密码不能为空");
        type(centre, "oldPasswordET", "secret1");
        refused(centre, "pwdchangesPwdBtn", "新密码不能为空");
        type(centre, "newPasswordET", "12345");
        type(centre, "againPasswordET", "12345");
        // A five-character password fails the length rule even though both entries match.
        refused(centre, "pwdchangesPwdBtn", "密码需6~20位长度");
        type(centre, "newPasswordET", "secret2");
        type(centre, "againPasswordET", "secret3");
        refused(centre, "pwdchangesPwdBtn", "两次密码不一致，请重新输入");
        // Two backs lead from the password form through the choice page to user info.
        tap(centre, "l_account_base_back");
        tap(centre, "l_account_base_back");

        tap(centre, "l_user_info_bind_phone");
        type(centre, "phoneET", "12345678901");
        // An 11-digit number is still refused by the format check before any code is requested.
        refused(centre, "verifyTv", "手机号码格式有误");
        tap(centre, "l_account_base_back");

        tap(centre, "l_user_info_real_name_verify");
        refused(centre, "l_real_name_ensure", "身份证姓名不能为空");
        type(centre, "l_real_name_input_name", "张三");
        refused(centre, "l_real_name_ensure", "身份证号码不能为空");
        tap(centre, "l_account_base_back");
        tap(centre, "l_account_base_back");

        // The bind-account form reuses l_real_name_ensure as its submit button.
        tap(centre, "l_account_base_change_account");
        refused(centre, "l_real_name_ensure", "账号不能为空");
        type(centre, "l_frg_change_account_input", "someone1");
        type(centre, "l_frg_change_account_pwd_once_input", "secret1");
        type(centre, "l_frg_change_account_pwd_twice_input", "secret2");
        refused(centre, "l_real_name_ensure", "两次密码不一致，请重新输入");
        // Real time passes before the counts are compared, so a request sent late would still be
        // seen.
        Thread.sleep(1500);
        for (int i = 0; i < apis.length; i++) {
            assertEquals("api " + apis[i], before[i], server.backend.requests(apis[i]).size());
        }
    }

    /**
     * Taps the button, lets the page settle, and expects exactly this text as the latest toast.
     */
    private void refused(Activity a, String button, String message) {
        tap(a, button);
        assertEquals(message, toast());
    }

    /** J30: a guest turns into a named account from the header link. */
    @Test
    public void bindAccount() throws Exception {
        GameActivity game = loggedInGame();
        String name = "ba" + System.nanoTime() % 100000000;
        Activity centre = tapFloatBall();
        tap(centre, "l_account_base_change_account");
        type(centre, "l_frg_change_account_input", name);
        type(centre, "l_frg_change_account_pwd_once_input", "secret1");
        type(centre, "l_frg_change_account_pwd_twice_input", "secret1");
        screenshot(centre, "j30-bind-account");
        tap(centre, "l_real_name_ensure");
        // The tap asks for confirmation in a dialog; the header changes only after ensure and the
        // backend reply.
        clickInDialog("l_dialog_tip_ensure");
        waitFor(() -> ("当前账号:" + name).equals(text(centre, "l_account_base_account_name")));
        settle(centre);
        Map<String, String> sent = last(server.backend.requests(7));
        assertEquals(name, sent.get("userName"));
        assertEquals(md5("secret1"), sent.get("password"));
        // The guest's uid goes with the bind as userCode, so the guest account itself gets the
        // name.
        assertEquals(game.uid, sent.get("userCode"));
        assertEquals("当前账号:" + name, text(centre, "l_account_base_account_name"));
        // Once the account is named, the header link to bind an account is gone.
        assertEquals(View.GONE, view(centre, "l_account_base_change_account").getVisibility());
        assertEquals(name, UserManager.getInstance().getUser().getUserName());
        screenshot(centre, "j30-after");
    }

    /** J34: the real-name form from user info, the status the game gets, and the verified name shown afterwards. */
    @Test
    public void realName() throws Exception {
        GameActivity game = loggedInGame();
        // realName asks the SDK for the status; before the form is submitted the game gets notReal
        // with its uid.
        game.realName();
        assertTrue(game.events.contains("notReal " + game.uid));
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_account");
        tap(centre, "l_user_info_real_name_verify");
        type(centre, "l_real_name_input_name", "张三");
        type(centre, "l_real_name_input_id", SdkBackend.idCardNumber("11010119900307123"));
        screenshot(centre, "j34-form");
        tap(centre, "l_real_name_ensure");
        waitFor(() -> "实名认证成功".equals(toast()));
        settle(centre);
        game.realName();
        // After verification the same query reports real, with a second value of 0.
        assertTrue(game.events.toString(), game.events.contains("real " + game.uid + " 0"));
        tap(centre, "l_user_info_real_name_verify");
        // When reopened, the form shows the stored name masked and hides its submit button.
        waitFor(() -> "张*".equals(text(centre, "l_real_name_input_name")));
        assertEquals(View.GONE, view(centre, "l_real_name_ensure").getVisibility());
        screenshot(centre, "j34-verified");
    }

    /** J34 forced: the form opens after login, can't be closed, and the game's isReal waits for it; polling follows. */
    @Test
    public void realNameRequiredAfterLogin() throws Exception {
        String name = "rn" + System.nanoTime() % 100000000;
        server.backend.addAccount(name, "secret1", null);
        // Every login must now pass the real-name form; the finally block restores the default for
        // later tests.
        server.backend.setRealNameRequired(true);
        try {
            GameActivity game = loggedInAs(name, "secret1");
            List<String> answers = new ArrayList<>();
            // The callback records its answers so the test can show that isReal waits until the
            // form is submitted.
            Lgame.isReal(game, new IRealNameCallback() {
                public void notRealName(String uid) {
                    answers.add("notReal");
                }

                public void realName(String uid, int adult) {
                    answers.add("real " + adult);
                }
            });
            Activity form = settle(launchNext());
            screenshot(form, "j34-required");
            assertEquals("实名制认证", text(form, "l_account_base_title"));
            // Close does not finish the form; it raises a dialog, and that dialog's two_ensure
            // button leaves the form open.
            tap(form, "l_account_base_close");
            assertTrue(!form.isFinishing() && latestDialog().isShowing());
            clickInDialog("l_dialog_tip_two_ensure");
            assertTrue(answers.isEmpty());
            // The kick is queued before submitting, so the polling that starts after verification
            // finds it.
            server.backend.kick(game.uid, "未成年人游戏时间已用完");
            type(form, "l_real_name_input_name", "李四");
            type(form, "l_real_name_input_id", SdkBackend.idCardNumber("11010120150307123"));
            tap(form, "l_real_name_ensure");
            waitFor(() -> form.isFinishing());
            // Exactly one answer arrives, with 1 as its second value.
            assertEquals("[real 1]", answers.toString());
            // the polling that follows reaches the stand-in, which answers with the kick
            waitFor(() -> game.events.contains("logout 未成年人游戏时间已用完"));
        } finally {
            server.backend.setRealNameRequired(false);
        }
    }

    /** J34 forced, for a guest: the form may be closed, and the visitor polling runs. */
    @Test
    public void realNameRequiredGuestCloses() throws Exception {
        server.backend.setRealNameRequired(true);
        try {
            GameActivity game = loggedInGame();
            // With the requirement on, the form opens by itself after the guest login.
            Activity form = settle(launchNext());
            server.backend.kick(game.uid, "游客体验时间已用完");
            // For a guest, close finishes the form, and the queued kick reaches the game as a
            // logout event.
            tap(form, "l_account_base_close");
            waitFor(() -> game.events.contains("logout 游客体验时间已用完"));
            assertTrue(form.isFinishing());
        } finally {
            server.backend.setRealNameRequired(false);
        }
    }

    /** J30 with real name required: a guest who skipped the form is sent to it once bound, and may no longer close it. */
    @Test
    public void boundGuestMustVerify() throws Exception {
        server.backend.setRealNameRequired(true);
        try {
            loggedInGame();
            // The guest closes the first form, which guests are allowed to do.
            tap(settle(launchNext()), "l_account_base_close");
            Activity centre = tapFloatBall();
            tap(centre, "l_account_base_change_account");
            type(centre, "l_frg_change_account_input", "bv" + System.nanoTime() % 100000000);
            type(centre, "l_frg_change_account_pwd_once_input", "secret1");
            type(centre, "l_frg_change_account_pwd_twice_input", "secret1");
            tap(centre, "l_real_name_ensure");
            clickInDialog("l_dialog_tip_ensure");
            // After binding, the test waits for a dialog with a two_ensure button; confirming it
            // opens the real-name form inside the centre.
            waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(MResources.getId(app(), "l_dialog_tip_two_ensure")) != null);
            clickInDialog("l_dialog_tip_two_ensure");
            settle(centre);
            assertEquals("实名制认证", text(centre, "l_account_base_title"));
            // Now neither close nor the back key may finish the centre.
            tap(centre, "l_account_base_close");
            centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(!centre.isFinishing());
        } finally {
            server.backend.setRealNameRequired(false);
        }
    }
}
