/*
 * Tests the saved-login records kept through SharedPreUtil: the switch-account list that auto
 * login reads, and the account and phone lists behind the login pages' drop-downs. Each list keeps
 * one record per name, moves a re-saved name to the end with its newest password, and deletes
 * records by name. The records holding passwords, and the current user, must be stored under the
 * app's private files dir and not under SharedPreUtil.path.
 */
package com.CytaVio.utils;

import com.CytaVio.SdkTestBase;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.UserManager;
import com.CytaVio.wight.AccountPopupEditText;
import com.CytaVio.wight.PhonePopupEditText;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved-account records the login pages and the auto login read. */
public class SharedPreUtilTest extends SdkTestBase {

    /** SwitchUsers: one record per name, the latest login last (auto login takes the last); delete by name. */
    @Test
    public void switchAccountsKeepOneRecordPerNameWithTheLatestLast() {
        // Saving null clears the list, after which reading it gives null instead of an empty list.
        SharedPreUtil.saveSwitchUserListToDisk(null);
        assertNull(SharedPreUtil.readSwitchUsers());

        SharedPreUtil.saveSwitchAccount(app(), new LoginUser("alice", "pw1", LoginUser.LoginType.ACCOUNT_PWD));
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser("13900000001", "123456", LoginUser.LoginType.PHONE_CODE));
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser("游客1", "", LoginUser.LoginType.FAST_LOGIN));
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser("alice", "pw2", LoginUser.LoginType.ACCOUNT_PWD));
        SharedPreUtil.saveSwitchAccount(app(), new LoginUser("游客1", "", LoginUser.LoginType.FAST_LOGIN));
        // Trace: the first three saves give [alice:pw1, phone, 游客1]. Re-saving alice drops the old
        // record and appends alice:pw2. Re-saving 游客1 moves it last, giving [phone, alice:pw2,
        // 游客1].
        assertEquals("[13900000001:123456, alice:pw2, 游客1]", names(SharedPreUtil.readSwitchUsers()));
        // Each record keeps its login type, which here is the phone-code login of the first entry.
        assertEquals(LoginUser.LoginType.PHONE_CODE, SharedPreUtil.readSwitchUsers().get(0).getType());
        // 带密码的记录（和当前用户）只存在应用私有目录，不在其他应用也能读的外部存储上
        UserManager.getInstance().saveUser("alice", "pw2", "100001");
        assertTrue(new File(app().getFilesDir(), "SwitchUsers").exists());
        assertFalse(new File(SharedPreUtil.path, "SwitchUsers").exists());
        assertFalse(new File(SharedPreUtil.path, "User").exists());

        // Deleting a name that has no record leaves the list unchanged.
        SharedPreUtil.deleteSwitchUserRecordFromCache("nobody");
        SharedPreUtil.deleteSwitchUserRecordFromCache("13900000001");
        assertEquals("[alice:pw2, 游客1]", names(SharedPreUtil.readSwitchUsers()));

        SharedPreUtil.saveSwitchUserListToDisk(null);
        assertNull(SharedPreUtil.readSwitchUsers());
    }

    /** The drop-downs of the account and phone pages: one record per name, the newest password kept. */
    @Test
    public void accountAndPhoneRecordsKeepTheNewestPassword() {
        SharedPreUtil.saveLoginAccount(app(), "alice", "pw1");
        SharedPreUtil.saveLoginAccount(app(), "bob", "pw2");
        SharedPreUtil.saveLoginAccount(app(), "alice", "pw3");
        SharedPreUtil.saveLoginPhone(app(), "13900000001", "111111");
        SharedPreUtil.saveLoginPhone(app(), "13900000002", "222222");
        SharedPreUtil.saveLoginPhone(app(), "13900000001", "333333");
        // Re-saving alice replaces pw1 with pw3 and moves her after bob; the phone list behaves
        // the same way.
        assertEquals("[bob:pw2, alice:pw3]", names(accounts()));
        assertEquals("[13900000002:222222, 13900000001:333333]", names(phones()));

        // 切换账号页删除记录时，两处记录都删
        SharedPreUtil.deleteAccountOrPhone("alice");
        SharedPreUtil.deleteAccountOrPhone("13900000002");
        assertEquals("[bob:pw2]", names(accounts()));
        assertEquals("[13900000001:333333]", names(phones()));
    }

    @SuppressWarnings("unchecked")
    private List<LoginUser> accounts() {
        // readObject returns a plain Object, so the cast is unchecked; the key is the constant the
        // account drop-down reads.
        return (List<LoginUser>) SharedPreUtil.readObject(app(), AccountPopupEditText.KEY_USERS);
    }

    @SuppressWarnings("unchecked")
    private List<LoginUser> phones() {
        // The phone drop-down's key, read the same way.
        return (List<LoginUser>) SharedPreUtil.readObject(app(), PhonePopupEditText.KEY_USERS_OF_PHONE);
    }

    /** name, or name:password when a password is kept */
    private static String names(List<LoginUser> users) {
        List<String> names = new ArrayList<String>();
        for (LoginUser user : users) {
            // A null or empty password prints the name alone, so a guest record saved with ""
            // shows as 游客1.
            boolean plain = user.getPsw() == null || user.getPsw().isEmpty();
            names.add(plain ? user.getName() : user.getName() + ":" + user.getPsw());
        }
        return names.toString();
    }
}
