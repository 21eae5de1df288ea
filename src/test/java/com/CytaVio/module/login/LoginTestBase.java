/*
 * Helpers for the login tests, built on SdkTestBase. later moves the main looper's clock forward
 * so posted delays and timers fire. shows and dialogShows look views up by resource name through
 * MResources and check what is on screen. The popup helpers read the last popup window that
 * Robolectric recorded, and tapRecord clicks a row built from that popup's adapter and then idles
 * so the click's work runs. The screenshot helpers idle, draw a view into a bitmap and write it to
 * target/<name>.png.
 */
package com.CytaVio.module.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.utils.MResources;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the login tests: lets the SDK's own timers run (auto-login 2 s, SMS resend 60 s) and saves dialogs and popups as PNG.
 */
public abstract class LoginTestBase extends SdkTestBase {


    /** Lets the main looper's clock run on (delayed messages, CountDownTimer). */
    protected void later(long ms) {
        // Only messages due within ms run, and later work stays queued. So a caller waiting on the
        // 2 s auto-login passes a little more, such as 2300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected boolean shows(Activity activity, String idName) {
        // The id is resolved by name at run time. isShown also needs every ancestor visible, so a
        // view inside a hidden page counts as not shown.
        View v = activity.getWindow().getDecorView().findViewById(MResources.getId(activity, idName));
        return v != null && v.isShown();
    }

    protected boolean dialogShows(String idName, String text) {
        // Gives false when no dialog has been shown yet or the last one was dismissed. Only the
        // most recent dialog is examined.
        if (latestDialog() == null || !latestDialog().isShowing()) {
            return false;
        }
        View v = latestDialog().findViewById(MResources.getId(app(), idName));
        // Needs an exact text match. A missing view, or one that is not a TextView, gives false.
        return v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** The list of the login-record popup (drop-down) shown last. */
    protected ListView popupList() {
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        return content.findViewById(MResources.getId(app(), "popup_recycler"));
    }

    /** Taps the row (or, with idName, the view in the row) at position of the popup list. */
    protected void tapRecord(int position, String idName) {
        ListView list = popupList();
        // The row is built fresh from the adapter with no recycled view instead of being taken
        // from the list's children, so the list does not need to have laid out that position.
        View row = list.getAdapter().getView(position, null, list);
        (idName == null ? row : row.findViewById(MResources.getId(app(), idName))).performClick();
        idle();
    }

    /** Saves what the top dialog (or popup) shows as target/name.png. */
    protected void screenshotDialog(String name) throws Exception {
        screenshot(latestDialog(), name);
    }

    protected void screenshotPopup(String name) throws Exception {
        draw(shadowOf(app()).getLatestPopupWindow().getContentView().getRootView(), name);
    }

    private void draw(View view, String name) throws Exception {
        // Idling first lets pending layout and posted work finish before the view is drawn.
        idle();
        // createBitmap rejects a zero size, which an unmeasured view would give, so Math.max keeps
        // each side at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }


}
