/*
 * Tests the find-back page, which findBack reaches from the login page through the account page
 * and its forget-password link, checking the page title on arrival. forgottenPassword adds an
 * account with a phone to the backend. It shows that each invalid form is refused locally without
 * any request, then fetches the real SMS code from the backend, sets a new password and logs in
 * with it. forgottenAccount logs in a guest, reopens the login page and lists the accounts used on
 * this device. It then swipes the single row open and copies its user id to the clipboard.
 */
package com.CytaVio.module.login.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.module.user.fragment.account.AccountTestBase;
import com.CytaVio.utils.MResources;
import com.example.game.GameActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Find back (BaseAccountActivity showingType 4) from the account login page's "忘记密码". */
public class FindBackTest extends AccountTestBase {

    /** The player on the account login page taps "忘记密码": the find-back page. */
    private Activity findBack(Activity login) {
        click(login, "k_frg_login_first_account_login");
        Activity page = launchNext();
        click(page, "k_frg_login_account_pwd_forget_password");
        Activity findBack = settle(launchNext());
        assertEquals("找回账号／密码", text(findBack, "l_account_base_title"));
        return findBack;
    }

    /** J13: a new password set with the bound phone and an SMS code; the account then logs in with it. */
    @Test
    public void forgottenPassword() throws Exception {
        // nanoTime % 100000000 keeps the suffix to at most eight digits, such as "fp12345678", so
        // repeated runs against the same backend get a fresh account.
        String name = "fp" + System.nanoTime() % 100000000, phone = newPhone("15");
        server.backend.addAccount(name, "oldpass1", phone);
        Activity findBack = findBack(startGameToLoginPage());
        screenshot(findBack, "j13-find-back");
        tap(findBack, "l_frg_find_back_password_layout");
        assertEquals("找回密码", text(findBack, "l_account_base_title"));
        // Counted before the invalid submissions, so the later check can show that none of them
        // added an API 11 request.
        int sent = server.backend.requests(11).size();
        tap(findBack, "forgetPasswordBtn");
        assertEquals("手机号码不能为空", toast());
        // Seven digits is too short for a phone number, so asking for a code is refused with the
        // format message.
        type(findBack, "phoneET", "1380000");
        tap(findBack, "verifyTv");
        assertEquals("手机号码格式有误", toast());
        type(findBack, "verifyET", "123456");
        type(findBack, "passwordET", "newpass1");
        type(findBack, "againPasswordET", "newpass1");
        tap(findBack, "forgetPasswordBtn");
        // The phone field still holds the seven digits, so the format check fails again even
        // though every other field is now filled.
        assertEquals("手机号码格式有误", toast());
        type(findBack, "phoneET", phone);
        type(findBack, "againPasswordET", "newpass2");
        tap(findBack, "forgetPasswordBtn");
        // With a valid phone, the differing confirmation password is the only thing left wrong.
        assertEquals("两次密码不一致", toast());
        // The real-time pause gives any stray request time to arrive before the test asserts that
        // no request was sent and no SMS code exists.
        Thread.sleep(1500);
        assertEquals(sent, server.backend.requests(11).size());
        assertTrue(server.backend.lastSmsCode(phone) == null);
        tap(findBack, "verifyTv");
        // Only the backend knows the code, so the test polls until the SMS request has been
        // handled.
        waitFor(() -> server.backend.lastSmsCode(phone) != null);
        // The newest API 10 request must carry type "4", compared as the string that was sent.
        assertEquals("4", server.backend.requests(10).get(server.backend.requests(10).size() - 1).get("type"));
        type(findBack, "verifyET", server.backend.lastSmsCode(phone));
        type(findBack, "passwordET", "newpass1");
        type(findBack, "againPasswordET", "newpass1");
        screenshot(findBack, "j13-forget-password");
        tap(findBack, "forgetPasswordBtn");
        waitFor(() -> "密码修改成功，请使用新密码登录".equals(toast()));
        // After success the page returns to the find-back choice, whose title is checked next.
        settle(findBack);
        assertEquals("找回账号／密码", text(findBack, "l_account_base_title"));
        findBack.finish();
        // Logging in with newpass1 shows the server replaced the old password.
        GameActivity game = loggedInAs(name, "newpass1");
        assertTrue(game.events.contains("login " + game.uid + " " + name));
    }

    /** J14: the accounts played on this device are listed; the swipe menu copies a user id. */
    @Test
    public void forgottenAccount() throws Exception {
        GameActivity game = loggedInGame();
        String guest = game.uid;
        // Calling login again reopens the login page, which findBack picks up through launchNext.
        game.login();
        Activity findBack = findBack(launchNext());
        tap(findBack, "l_frg_find_back_account_layout");
        assertEquals("找回账号", text(findBack, "l_account_base_title"));
        ListView list = view(findBack, "l_frg_forget_account_listView");
        // The wait needs exactly one row, the guest from loggedInGame.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        settle(findBack);
        screenshot(findBack, "j14-forget-account");
        View row = list.getChildAt(0);
        // Drags from 10 px short of the right edge to x 10 at the same height, a leftward swipe
        // that opens the row's menu.
        drag(row, row.getWidth() - 10, 20, 10, 20);
        screenshot(findBack, "j14-swiped");
        assertEquals(guest, ((TextView) row.findViewById(MResources.getId(app(), "l_item_forget_account_user_id"))).getText().toString());
        // The guest has no phone, so its row shows the unbound label.
        assertEquals("未绑定", ((TextView) row.findViewById(MResources.getId(app(), "l_item_forget_account_phone"))).getText().toString());
        // performClick returns true only when a click listener is set, so this also checks that
        // the copy button is wired.
        assertTrue(row.findViewById(MResources.getId(app(), "l_item_forget_account_copy")).performClick());
        assertEquals(guest, clip());
        assertEquals("用户ID复制成功", toast());
    }
}
