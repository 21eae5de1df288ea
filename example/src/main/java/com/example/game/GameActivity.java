/*
 * Builds a column of buttons in code and connects the activity to Lgame in the order the SDK
 * expects: onCreate, then the user listener, then init, whose success callback starts login. Each
 * button drives one SDK call using fixed sample server and role values. Every SDK callback goes
 * through event, which prints a "[game]" line and appends to the public events list that a test
 * can read. uid holds the current user code, or null before login and after logout. Every
 * lifecycle, intent, activity-result and permission callback is passed to the matching Lgame
 * method after the super call.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.CytaVio.common.ExitListener;
import com.CytaVio.common.ExtraDataInfo;
import com.CytaVio.common.IRealNameCallback;
import com.CytaVio.common.InitListener;
import com.CytaVio.common.Lgame;
import com.CytaVio.common.LoginListener;
import com.CytaVio.common.LoginMessageInfo;
import com.CytaVio.common.PaymentInfo;
import com.CytaVio.common.UserApiListenerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part and no more: its main Activity joins the SDK through Lgame as a game does
 * (onCreate, setUserListener, init then login) and has its own buttons for payment, role data,
 * real-name status, logout and exit. Everything the SDK hands back is printed and kept in {@link #events}.
 */
public class GameActivity extends Activity {

    /**
     * Passed unchanged to Lgame.init as the game's id and key.
     */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "OkExampleKey";

    /**
     * Every callback message in arrival order. It is only ever appended to, and it is public and
     * final so code driving the activity can inspect what the SDK reported.
     */
    public final List<String> events = new ArrayList<String>();
    /**
     * Set from LoginMessageInfo.getUserCode on login success and cleared in onLogout, so it is
     * null whenever no user is logged in.
     */
    public String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "充值6元", new View.OnClickListener() {
            public void onClick(View v) {
                // The bill number is "bill" followed by the current millisecond count, so taps in
                // different milliseconds send different bill numbers for product "1".
                pay("1", "bill" + System.currentTimeMillis());
            }
        });
        addButton(buttons, "进入区服", new View.OnClickListener() {
            public void onClick(View v) {
                roleData("enterServer");
            }
        });
        addButton(buttons, "实名信息", new View.OnClickListener() {
            public void onClick(View v) {
                realName();
            }
        });
        addButton(buttons, "注销", new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is returned here; uid is cleared only when the user listener's onLogout
                // runs.
                Lgame.logout(GameActivity.this);
            }
        });
        addButton(buttons, "退出", new View.OnClickListener() {
            public void onClick(View v) {
                exit();
            }
        });
        // The buttons are on screen before any SDK call, so the UI exists even if init fails.
        setContentView(buttons);

        // The order matters: onCreate and the user listener are registered before init, and login
        // is started only from initSuccess.
        Lgame.onCreate(this);
        Lgame.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object o) {
                // Calling super keeps the base class's log line before the game's own handling.
                super.onLogout(o);
                uid = null;
                event("logout " + o);
            }

            @Override
            public void onPaySuccess(String billNo) {
                event("paid " + billNo);
            }
        });
        // A failed init never reaches login, so the user stays logged out and only an "init fail"
        // event is recorded.
        Lgame.init(this, APP_ID, APP_KEY, new InitListener() {
            public void initSuccess(String s) {
                event("init " + s);
                login();
            }

            public void fail(String s) {
                event("init fail " + s);
            }
        });
    }

    public void login() {
        Lgame.login(this, new LoginListener() {
            public void loginSuccess(Object data) {
                // The cast relies on LoginListener handing a LoginMessageInfo on success; any
                // other type would throw ClassCastException here.
                LoginMessageInfo info = (LoginMessageInfo) data;
                uid = info.getUserCode();
                event("login " + info.getUserCode() + " " + info.getUserName());
            }

            public void fail(String s) {
                event("login fail " + s);
            }
        });
    }

    /**
     * Fills a PaymentInfo with the given product and bill number plus fixed server and role
     * values. Lgame.payment returns nothing, so no result comes back through this method.
     */
    public void pay(String productId, String billNo) {
        PaymentInfo info = new PaymentInfo();
        info.setBillNo(billNo);
        info.setProductId(productId);
        info.setExtraInfo("example");
        info.setServerId("1");
        info.setServerName("一区");
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setLevel("10");
        Lgame.payment(this, info);
    }

    /**
     * Reports role data for the given scene. Role time is the current time in whole seconds, so
     * 1,234,567 ms becomes "1234".
     */
    public void roleData(String scene) {
        ExtraDataInfo info = new ExtraDataInfo();
        info.setScene_Id(scene);
        info.setServerId("1");
        info.setServerName("一区");
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setLevel("10");
        info.setRoleTime(String.valueOf(System.currentTimeMillis() / 1000));
        Lgame.setExtraData(this, info);
    }

    public void realName() {
        // Exactly one of two branches is recorded as an event: notRealName, or realName with its
        // flag.
        Lgame.getRealNameInfo(this, new IRealNameCallback() {
            public void notRealName(String uid) {
                event("notReal " + uid);
            }

            public void realName(String uid, int flag) {
                event("real " + uid + " " + flag);
            }
        });
    }

    public void exit() {
        // Only ExitSuccess finishes the activity; fail records the cancel, and the game keeps
        // running.
        Lgame.exit(this, new ExitListener() {
            public void ExitSuccess(String s) {
                event("exit " + s);
                finish();
            }

            public void fail(String s) {
                event("exit cancel " + s);
            }
        });
    }

    /**
     * This is the single sink for callbacks: it prints with a "[game]" prefix for log readers and
     * appends to events for code that checks them.
     */
    private void event(String s) {
        System.out.println("[game] " + s);
        events.add(s);
    }

    /**
     * Buttons are appended to the vertical layout in call order, so they appear top to bottom in
     * the order the addButton calls are made.
     */
    private void addButton(LinearLayout parent, String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(l);
        parent.addView(b);
    }

    /**
     * Each lifecycle override calls super first and then the matching Lgame hook; onStart is how
     * the SDK learns which activity is current.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Lgame.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lgame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lgame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Lgame.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Lgame.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lgame.onDestroy(this);
    }

    /**
     * Only the intent is passed, because Lgame.onNewIntent takes no activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Lgame.onNewIntent(intent);
    }

    /**
     * Lgame.onActivityResult drives share completion, and for fusion channels it forwards the full
     * result, so both depend on this call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Lgame.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Permission results reach PermissionsUtil through Lgame, so SDK permission requests can
     * complete.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Lgame.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
