/*
 * Calls KAccountPwdLoginPresenter directly with an anonymous view whose loginSuccess and
 * loginFailed callbacks store their argument in fields that the test polls. The game must first
 * report init success. Then an account added to the backend logs in, and the returned LoginDao is
 * checked field by field, before a wrong password is tried with the same presenter.
 */
package com.CytaVio.module.login.presenter;

import com.CytaVio.SdkTestBase;
import com.CytaVio.module.login.contract.KAccountPwdLoginContract;
import com.CytaVio.remote.bean.LoginDao;
import com.example.game.GameActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's own network code against the stand-in server: after init, a registered account logs in, a wrong password is refused. */
public class KAccountPwdLoginPresenterTest extends SdkTestBase {

    /**
     * Filled only by the callbacks and awaited by becoming non-null. JUnit builds a new instance
     * for each test, so both start as null.
     */
    private LoginDao loggedIn;
    private String failed;

    @Test
    public void aRegisteredAccountLogsInAndAWrongPasswordIsRefused() {
        GameActivity game = startGame();
        // The presenter is only used once the game has seen init success.
        waitFor(() -> game.events.contains("init success"));
        String name = "p" + System.nanoTime() % 100000000;
        // 139 followed by eight zero-padded digits from nanoTime gives an 11-digit phone, such as
        // 13900123456.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        String uid = server.backend.addAccount(name, "secret12", phone);
        KAccountPwdLoginPresenter presenter = new KAccountPwdLoginPresenter(new KAccountPwdLoginContract.View() {
            public void loginSuccess(LoginDao loginDao) {
                loggedIn = loginDao;
            }

            public void loginFailed(String failedMsg) {
                failed = failedMsg;
            }

            public void setPresenter(KAccountPwdLoginContract.Presenter presenter) {
            }
        });

        presenter.accountPwdLogin(game, name, "secret12");
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUserCode());
        assertEquals(phone, loggedIn.getMobileNum());
        assertEquals(0, loggedIn.getMobile());
        assertTrue(loggedIn.getToken().length() > 0);
        // failed is still null, so the success was not also reported as a failure.
        assertNull(failed);

        // loggedIn keeps the earlier result, so only failed is awaited for the wrong password.
        presenter.accountPwdLogin(game, name, "wrong999");
        waitFor(() -> failed != null);
        assertEquals("密码错误", failed);
    }
}
