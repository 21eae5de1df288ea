/*
 * Decides, from an UpdateDao update code, whether to continue, offer an optional update or demand
 * a mandatory one, and reports "success" or "update" to an InitListener. Optional and mandatory
 * updates show a prompt. It is a DialogUtil tip when context is an Activity, otherwise an
 * UpdataDialog kept in a field and reused. Accepting either prompt opens a DownLoadDialog with the
 * download URL.
 */
package com.CytaVio.module.init;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.CytaVio.remote.bean.UpdateDao;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MResources;
import com.CytaVio.wight.DownLoadDialog;
import com.CytaVio.wight.UpdataDialog;

public class UpdateNoticeLogic {

    /**
     * Update codes from the server: 0 none, 1 optional, 2 mandatory; any other code is treated
     * like 0.
     */
    private static final String NOTHINGUPDATE = "0";

    private static final String SELECTUPDATE= "1";

    private static final String MUSTUPDATE = "2";

    public Context  context;

    /**
     * Set only when context is not an Activity; on the Activity path these stay null and each call
     * shows a new tip dialog.
     */
    public UpdataDialog updataDialog;
    public UpdataDialog coerceDialog;

    public  UpdateNoticeLogic() {}

    public UpdateNoticeLogic(Context context) {
         this();
         this.context = context;
    }

    /**
     * Description：判断后续更新操作
     */
    public void decideUpdate(UpdateDao dao , final InitListener initListener){
          try {
              if(dao.getUpdate().equals(NOTHINGUPDATE)){
                   initListener.onSting("success");
              } else if(dao.getUpdate().equals(SELECTUPDATE)){
                   selectUpdata(dao.getContent(),dao.getPath(),initListener);
              }else if(dao.getUpdate().equals(MUSTUPDATE)){
                   // The mandatory path reports "update" right away, before the user acts, even
                   // when the prompt is skipped for empty text or URL.
                   coerceUpdata(dao.getContent(),dao.getPath());
                   initListener.onSting("update");
              }else{
                   initListener.onSting("success");
              }
          }catch (Exception e){
              // 更新信息出错时不拦住初始化
              LLog.e(" UpdateNoticeLogic --->  decideUpdate  出错   :"+e.getMessage());
              // Any exception, such as a null update code or a null text or URL throwing in the
              // prompt methods, is logged and treated as no update.
              initListener.onSting("success");
          }

    }

    public interface InitListener{
         void onSting(String s);
    }

    /**
     * 通过加载WebView方式下载
     * @param url
     */
    public void Downloadwebview(String url){
        try{
            // The dialog is owned by LSDK's mActivity, while the theme id is looked up through
            // this class's context.
            DownLoadDialog dialog = new DownLoadDialog(LSDK.getInstance().mActivity, MResources.resourceId(context, "OkGame_Dialog_theme", "style"),url);
            dialog.show();

        }catch (Exception e){
            LLog.e(" UpdateNoticeLogic --->  Downloadwebview  出错   :"+e.getMessage());
        }
    }

    /**
     * 自行选择更新
     * @param text
     * @param app_url
     */
    private void selectUpdata(String text, final String app_url, final InitListener initListener) {
         // Empty content or URL counts as no update and reports success; a null one throws here
         // and decideUpdate handles it.
         if(text.equals("")||app_url.equals("")){
             //没有更新内容或下载地址，当作不更新
             initListener.onSting("success");
             return;
         }
        if(updataDialog == null ) {
            if(context instanceof Activity){
                // Accepting starts the download and reports update; declining reports success. The
                // updataDialog check in cancel finds null on this path, since only the
                // non-Activity branch assigns it.
                DialogUtil.showTipDialog((Activity)context, text, new DialogUtil.OnCustomTipListener() {
                    @Override
                    public void ensure() {
                        Downloadwebview(app_url);
                        initListener.onSting("update");
                    }
                    @Override
                    public void cancel() {
                        if(updataDialog!=null){
                            updataDialog.dismiss();
                        }
                        initListener.onSting("success");
                    }
                },"立即更新","下次更新",true);
            }else{
                updataDialog = new UpdataDialog(context, MResources.resourceId(context, "OkGame_Dialog_theme", "style"), text, false,new UpdataDialog.UpdataListener() {
                    @Override
                    public void onClick(View v) {
                        // Buttons are told apart by resource ids looked up by name; clicks on any
                        // other view report nothing.
                        if (v.getId() == MResources.resourceId(context,"button_updata","id")) {
                            Downloadwebview(app_url);
                            initListener.onSting("update");
                        }else if (v.getId() == MResources.resourceId(context, "next_button_updata", "id")) {
                            updataDialog.dismiss();
                            initListener.onSting("success");
                        }
                    }
                });
            }
        }
        // Shows the reused dialog only when it is not already visible, so repeat calls do not
        // stack prompts. It is made non-cancelable, full-screen and dimmed at 0.2.
        if (updataDialog!=null && !updataDialog.isShowing()) {
            updataDialog.setCancelable(false);
            updataDialog.show();
            Window win = updataDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.2f;
            win.setAttributes(lp);
        }
    }

    /**
     * 强制更新
     * @param text
     * @param app_url
     */
    private void coerceUpdata(String text, final String app_url) {
        // Returns without any prompt on empty text or URL; decideUpdate still reports update.
        if(text.equals("")||app_url.equals("")){
            return;
        }
        if(coerceDialog == null ) {
            if(context instanceof Activity){
                // Each press starts a download; nothing is sent to the listener from here because
                // decideUpdate has already reported update.
                DialogUtil.showTipTwoDialog((Activity) context, text, new DialogUtil.OnTipEnsureListener() {
                    @Override
                    public void ensure() {
                        Downloadwebview(app_url);
                    }
                }, "立即更新");
            }else{
                coerceDialog = new UpdataDialog(context, MResources.resourceId(context, "OkGame_Dialog_theme", "style"), text, true, new UpdataDialog.UpdataListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == MResources.resourceId(context, "button_updata", "id")) {
                            // Only the update button reacts. The dialog stays open after starting
                            // the download, and setCancelable(false) below keeps back presses from
                            // closing it.
                            Downloadwebview(app_url);
                        }
                    }
                });
            }

        }
        if (coerceDialog!=null && !coerceDialog.isShowing()) {
            coerceDialog.setCancelable(false);
            coerceDialog.show();
            Window win = coerceDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.2f;
            win.setAttributes(lp);
        }

    }

}
