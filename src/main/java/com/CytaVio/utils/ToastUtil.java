/*
 * Shows short messages as toasts in two ways. An instance inflates a custom layout once and keeps
 * one toast pinned to the top of the screen, and each show swaps that toast's text. The static
 * helper instead posts a plain system toast to an activity's UI thread.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    private View layout;
    private TextView text;
    private Toast welcomeToast;
    private Context context;

    private ToastUtil() {
    }

    public ToastUtil(Context context) {
        this();
        this.context = context;
        // Layout and view ids are resolved by name through MResources; the view is inflated once
        // here and reused by every showWelcomeView call.
        layout = LayoutInflater.from(context).inflate(MResources.getLayoutId(context, "l_toast_view"), null, false);
        text = (TextView) layout.findViewById(MResources.getId(context, "l_toast_text"));
        welcomeToast = new Toast(context);
        welcomeToast.setView(layout);
        welcomeToast.setGravity(Gravity.TOP, 0, 0);
    }

    public void showWelcomeView(String content, int duration) {
        text.setText(content);
        // A zero or negative duration falls back to LENGTH_SHORT, and any positive value goes to
        // setDuration as it is; for example, 1 is the value of Toast.LENGTH_LONG.
        if (duration <= 0) {
            welcomeToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            welcomeToast.setDuration(duration);
        }
        welcomeToast.show();
    }

    public void cancelWelcomeView() {
        if (welcomeToast != null) {
            // Cancels the toast and drops the reference, so the null check turns a second call
            // into a no-op.
            welcomeToast.cancel();
            welcomeToast = null;
        }
    }

    /**
     * 在主线程中Toast提示
     *
     * @param Length_Long 传入true为长时长,否则为短时长
     */
    public static void toastMsg(final Activity activity, final String message, final boolean... Length_Long) {
        // Nothing is shown for a null or empty message or a null activity. Otherwise the toast is
        // posted through runOnUiThread, so this may be called from any thread.
        if (!TextUtils.isEmpty(message) && activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a first flag of true gives LENGTH_LONG. No flag or false gives
                    // LENGTH_SHORT, and any flags after the first are ignored.
                    if (Length_Long.length > 0) {
                        if (Length_Long[0])
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
    }
}
