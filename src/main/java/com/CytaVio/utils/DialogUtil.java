/*
 * Builds and shows the SDK's dialogs from layouts looked up by name at runtime. Each public entry
 * first checks the Activity through canShow, then createDialog inflates the layout into a themed
 * Dialog. The caller then wires button listeners that dismiss before calling back. The float menu
 * is the only dialog kept in shared static state: a new one replaces any shown one, and its
 * dismiss listener clears that state. The listener interfaces let callers act on a choice without
 * touching views.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.CytaVio.config.AppConfig;

/**
 * SDK 内通用的对话框（提示框、悬浮球菜单、隐藏悬浮球、分享、公众号二维码）。
 * 布局按名字查找：l_dialog_tip(两个按钮)、l_dialog_tip_two(一个按钮)、l_dialog_float_menu、
 * l_dialog_hide_float、l_dialog_share、l_dialog_public_account，主题为 OkGame_Dialog_theme。
 * 必须在主线程调用；Activity 为空或正在关闭时不显示。
 */
public class DialogUtil {

    /** 悬浮球菜单，同一时间只有一个 */
    private static Dialog mFloatMenuDialog;

    /**
     * A single-action callback, run after the dialog has already been dismissed.
     */
    public interface OnTipEnsureListener {
        void ensure();
    }

    /**
     * A two-choice callback; each button press runs exactly one of these, and cancel also runs
     * when a cancelable dialog is closed by back or an outside touch.
     */
    public interface OnCustomTipListener {
        void ensure();

        void cancel();
    }

    /**
     * Menu item callbacks fire without closing the menu; onDismiss fires every time the menu
     * closes, whatever the cause.
     */
    public interface OnMenuClickListener {
        void accountClick();

        void giftBagClick();

        void customServiceClick();

        void exitClick();

        void onDismiss();
    }

    /**
     * showHideFloatDialog adapts this onto OnCustomTipListener.
     */
    public interface ConditionListener {
        void cancel();

        void ensure();
    }

    /**
     * There is one method per share target; the dialog is dismissed before the chosen method runs.
     */
    public interface IShareListener {
        void shareToWxFriend();

        void shareToWxMoments();

        void shareToWeibo();

        void shareToQQ();

        void shareToQQZone();
    }

    /**
     * 确认提示框：“取消”只关闭，“确定”关闭后回调 ensure
     */
    public static void showTipDialog(Activity activity, String msg, final OnTipEnsureListener listener) {
        // Delegates to the six-argument form with a no-op cancel, so cancel, back and outside
        // touch only close the dialog.
        showTipDialog(activity, msg, new OnCustomTipListener() {
            @Override
            public void ensure() {
                if (listener != null) {
                    listener.ensure();
                }
            }

            @Override
            public void cancel() {
            }
        }, "确定", "取消", true);
    }

    /**
     * 只有一个“确定”按钮的提示框，cancelable 为 false 时返回键和点外部都关不掉
     */
    public static void showTipDialog(Activity activity, String msg, boolean cancelable) {
        // The null listener means the button only closes the dialog.
        showTipTwoDialog(activity, msg, null, "确定", cancelable);
    }

    /**
     * 两个按钮的提示框，按钮文字自定。点按钮先关闭再回调；可取消时按返回键或点外部关闭也回调 cancel
     */
    public static void showTipDialog(Activity activity, String msg, final OnCustomTipListener listener,
                                     String ensureText, String cancelText, boolean cancelable) {
        if (!canShow(activity)) {
            return;
        }
        // The layout must provide the message, ensure and cancel ids, because the views found
        // below are used without null checks.
        final Dialog dialog = createDialog(activity, "l_dialog_tip");
        setMessage(activity, dialog, "l_dialog_tip_msg", msg);

        TextView tvEnsure = (TextView) dialog.findViewById(MResources.getId(activity, "l_dialog_tip_ensure"));
        TextView tvCancel = (TextView) dialog.findViewById(MResources.getId(activity, "l_dialog_tip_cancel"));
        tvEnsure.setText(ensureText);
        tvCancel.setText(cancelText);
        tvEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss before calling the listener, so a listener that opens
                // another dialog does not stack it over this one.
                dialog.dismiss();
                if (listener != null) {
                    listener.ensure();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // 只有返回键、点外部才会走 onCancel，按钮的 dismiss 不会
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // Both flags follow the same argument; when it is false, back and outside touch are
        // ignored and only a button can close the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * 一个按钮的提示框，返回键和点外部都关不掉（强制更新、初始化重试等）
     */
    public static void showTipTwoDialog(Activity activity, String msg, OnTipEnsureListener listener, String btnText) {
        showTipTwoDialog(activity, msg, listener, btnText, false);
    }

    /**
     * 一个按钮的提示框：点按钮先关闭，listener 不为空时再回调 ensure
     */
    public static void showTipTwoDialog(Activity activity, String msg, final OnTipEnsureListener listener,
                                        String btnText, boolean cancelable) {
        if (!canShow(activity)) {
            return;
        }
        final Dialog dialog = createDialog(activity, "l_dialog_tip_two");
        setMessage(activity, dialog, "l_dialog_tip_two_msg", msg);

        TextView tvEnsure = (TextView) dialog.findViewById(MResources.getId(activity, "l_dialog_tip_two_ensure"));
        tvEnsure.setText(btnText);
        tvEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.ensure();
                }
            }
        });
        // No cancel listener is set here, so when cancelable is true, closing by back or outside
        // touch gives the listener no callback.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * 悬浮球菜单：账号、礼包(AppConfig.isOPenGift 时显示)、客服、退出登录。
     * 菜单项只回调，不自己关闭；关闭(包括返回键)后回调 onDismiss
     */
    public static void showFloatMenuDialog(Activity activity, final OnMenuClickListener listener) {
        // Nothing is shown without a listener, since every item and the dismiss path call it
        // unchecked.
        if (!canShow(activity) || listener == null) {
            return;
        }
        // Closes any earlier menu first, so at most one menu is open at a time.
        dismissFloatMenuDialog();
        final Dialog dialog = createDialog(activity, "l_dialog_float_menu");

        View account = dialog.findViewById(MResources.getId(activity, "l_dialog_float_menu_account"));
        View giftBag = dialog.findViewById(MResources.getId(activity, "l_dialog_float_menu_gift_bag"));
        View customService = dialog.findViewById(MResources.getId(activity, "l_dialog_float_menu_custom_service"));
        View exit = dialog.findViewById(MResources.getId(activity, "l_dialog_float_menu_exit"));
        // The gift item is hidden rather than removed; its click listener is still attached but
        // cannot be reached.
        giftBag.setVisibility(AppConfig.isOPenGift ? View.VISIBLE : View.GONE);

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.accountClick();
            }
        });
        giftBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.giftBagClick();
            }
        });
        customService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.customServiceClick();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.exitClick();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the shared reference only if it still points at this dialog.
                // dismissFloatMenuDialog nulls the field before dismissing, and a newer menu may
                // already be stored by the time this old dialog's listener runs.
                if (mFloatMenuDialog == dialog) {
                    mFloatMenuDialog = null;
                }
                // Runs for every close: outside touch, back, or dismissFloatMenuDialog.
                listener.onDismiss();
            }
        });
        // Back also closes the menu, because the dialog keeps the default cancelable setting.
        dialog.setCanceledOnTouchOutside(true);
        mFloatMenuDialog = dialog;
        dialog.show();
    }

    public static void dismissFloatMenuDialog() {
        if (mFloatMenuDialog != null) {
            // Clearing the field before dismiss makes this dialog's dismiss listener see a
            // mismatch and leave the field alone; the menu's onDismiss callback still runs.
            Dialog dialog = mFloatMenuDialog;
            mFloatMenuDialog = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static boolean isFloatMenuDialogShowing() {
        // Returns true only while the stored menu is actually on screen; a stored dialog that is
        // not showing counts as closed.
        return mFloatMenuDialog != null && mFloatMenuDialog.isShowing();
    }

    /**
     * 把悬浮球拖到顶部隐藏区后的确认框，不可取消，两个按钮必回调其一
     */
    public static void showHideFloatDialog(Activity activity, final ConditionListener listener) {
        // A null listener is tolerated, because both callbacks check it; in that case the buttons
        // only close the dialog.
        showTipDialog(activity, "隐藏后本次游戏中不再显示悬浮球，重新进入游戏后恢复显示。确定隐藏吗？", new OnCustomTipListener() {
            @Override
            public void ensure() {
                if (listener != null) {
                    listener.ensure();
                }
            }

            @Override
            public void cancel() {
                if (listener != null) {
                    listener.cancel();
                }
            }
        }, "隐藏", "取消", false);
    }

    /**
     * 分享平台选择框。选了一个平台或点“取消”后关闭（ShareAndPublicUtil 一个框只用一个 Intent，每次分享重新打开）
     */
    public static void showShareDialog(Activity activity, final IShareListener listener) {
        if (!canShow(activity) || listener == null) {
            return;
        }
        final Dialog dialog = createDialog(activity, "l_dialog_share");
        final int wxFriend = MResources.getId(activity, "l_dialog_share_wx_friend");
        final int wxMoments = MResources.getId(activity, "l_dialog_share_wx_moments");
        final int weibo = MResources.getId(activity, "l_dialog_share_weibo");
        final int qq = MResources.getId(activity, "l_dialog_share_qq");
        final int qqZone = MResources.getId(activity, "l_dialog_share_qq_zone");
        // One shared handler dismisses first, then compares the view id with each platform id; the
        // cancel button matches none of them, so it only closes the dialog.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int id = v.getId();
                if (id == wxFriend) {
                    listener.shareToWxFriend();
                } else if (id == wxMoments) {
                    listener.shareToWxMoments();
                } else if (id == weibo) {
                    listener.shareToWeibo();
                } else if (id == qq) {
                    listener.shareToQQ();
                } else if (id == qqZone) {
                    listener.shareToQQZone();
                }
            }
        };
        // Every listed view must exist in the layout, since the result of findViewById is used
        // directly.
        for (int id : new int[]{wxFriend, wxMoments, weibo, qq, qqZone, MResources.getId(activity, "l_dialog_share_cancel")}) {
            dialog.findViewById(id).setOnClickListener(onClick);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示微信公众号二维码
     */
    public static void showPublicAccountDialog(Activity activity, Bitmap bitmap) {
        if (!canShow(activity) || bitmap == null) {
            return;
        }
        final Dialog dialog = createDialog(activity, "l_dialog_public_account");
        ImageView ivCode = (ImageView) dialog.findViewById(MResources.getId(activity, "l_dialog_public_account_img"));
        ivCode.setImageBitmap(bitmap);
        // The close button, an outside touch and back all close this dialog, and none of them
        // triggers a callback.
        dialog.findViewById(MResources.getId(activity, "l_dialog_public_account_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static boolean canShow(Activity activity) {
        // Guards every public show call; a null or finishing Activity is logged and the dialog is
        // skipped.
        if (activity == null || activity.isFinishing()) {
            LLog.e("DialogUtil -> Activity 为空或正在关闭，对话框不显示");
            return false;
        }
        return true;
    }

    /**
     * 用 OkGame_Dialog_theme 建对话框并放入布局。布局根是 wrap_content 的外框，卡片宽度写在布局里
     */
    private static Dialog createDialog(Activity activity, String layoutName) {
        // The theme and layout are both resolved by name through MResources, so they must exist
        // under these names in the host app's package.
        Dialog dialog = new Dialog(activity, MResources.resourceId(activity, "OkGame_Dialog_theme", "style"));
        View view = LayoutInflater.from(activity).inflate(MResources.getLayoutId(activity, layoutName), null);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 提示内容可能很长（如更新说明），超出最大行数时可滚动
     */
    private static void setMessage(Activity activity, Dialog dialog, String idName, String msg) {
        TextView tvMsg = (TextView) dialog.findViewById(MResources.getId(activity, idName));
        // A null message is shown as empty text.
        tvMsg.setText(msg == null ? "" : msg);
        // Scrolling only takes effect when the layout caps the TextView's height or line count.
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
