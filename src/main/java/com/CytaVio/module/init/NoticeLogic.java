/*
 * Shows an announcement page from a URL in a full-screen WebDialog and reports "success" to an
 * InitListener once the dialog reports a click.
 */
package com.CytaVio.module.init;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.CytaVio.wight.WebDialog;

public class NoticeLogic {

    private Context context;

    public  WebDialog webDialog;

    public NoticeLogic() {}

    public NoticeLogic(Context context){
        this();
        this.context = context;
    }


    public interface InitListener{
        void onSting(String s);
    }


    /**
     * An empty or null URL shows nothing and never calls initListener, so a caller waiting on it
     * must handle that case itself.
     */
    public void noticeShow(String app_url,final InitListener initListener) {
        if(!TextUtils.isEmpty(app_url)){
            webDialog = new WebDialog(context,"公告", app_url, new WebDialog.WebDialogListener() {
                @Override
                public void onClick(WebDialog dialog, View v) {
                    webDialog.dismiss();
                    initListener.onSting("success");
                }
            });
            webDialog.show();
            // Window attributes are changed after show(). The dialog is stretched to fill the
            // screen, given 30 dp margins converted to pixels, and the background is dimmed at
            // 0.6.
            Window win = webDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = dp2px(context,30);
            lp.verticalMargin = dp2px(context,30);
            win.setAttributes(lp);
            win.setDimAmount(0.6F);
        }
    }

    /**
     * Rounds to the nearest pixel: 30 dp at density 2.75 is 82.5 + 0.5 = 83.
     */
    private static int dp2px(Context context,final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }
}
