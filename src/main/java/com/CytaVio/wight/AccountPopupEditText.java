/*
 * A compound account field made of an EditText and a drop-down button. The button opens a
 * PopupWindow listing the login records saved in SharedPreUtil under KEY_USERS. Picking a record
 * passes its name and password to OnRecordClickListener. Deleting one asks for confirmation,
 * rewrites the saved list, then rebuilds or closes the popup. The click flag makes the button
 * toggle the popup, and onCheckAccountSize hides the button whenever nothing is saved.
 */
package com.CytaVio.wight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.CytaVio.common.LApplication;
import com.CytaVio.module.login.AccountPhoneActivity;
import com.CytaVio.module.login.LoginActivity;
import com.CytaVio.module.login.SwitchAccountActivity;
import com.CytaVio.module.login.adapter.RecordListAdapter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.utils.ActivityListUtil;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;

import java.util.Collections;
import java.util.List;

/**
 * 自定义账号 编辑框
 */

public class AccountPopupEditText extends LinearLayout implements View.OnClickListener {

    /**
     * Key of the saved List of LoginUser, which this class reads, rewrites and deletes.
     */
    public static final String KEY_USERS = "key_saveUsers";
    private ImageView dropDown;
    private EditText accountEditText;
    private View rootView;
    private View mAnchorView;
    private PopupWindow popupWindow;
    /**
     * True while the popup is open. showPopupWindow sets it, and dismissal clears it.
     */
    private boolean click = false;

    private ListView listView;
    private List<LoginUser> users;
    /**
     * keyUsers is the list read at the last showPopupWindow, reversed in place, and the adapter's
     * positions index into it.
     */
    private List<LoginUser> keyUsers;
    private RecordListAdapter adapter;

    private Context context;
    private OnRecordClickListener onRecordClickListener;

    public AccountPopupEditText(Context context) {
        this(context, null);
    }

    public AccountPopupEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The popup is built once here, before any click, whichever constructor was used.
     */
    public AccountPopupEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
        initPopupWindow(context);
    }

    private void init(Context context) {
        // Inflates the layout with this LinearLayout as its parent, through the application
        // context.
        rootView = LayoutInflater.from(LApplication.getAppContext()).inflate(MResources.resourceId(context, "l_view_record_edit_text", "layout"), this);
        accountEditText = (EditText) rootView.findViewById(MResources.getId(context, "l_view_record_input"));
        dropDown = (ImageView) rootView.findViewById(MResources.getId(context, "l_view_record_drop_down"));
        dropDown.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 关闭仍打开的记录弹框，免得它的窗口比 Activity 活得久
        closePopupWindow();
        if (rootView != null)
            rootView = null;
    }

    /**
     * 检查是否存在登录记录
     */
    public void onCheckAccountSize() {
        // Rereads the saved list on each call and shows the drop-down button only when the list
        // holds at least one record.
        users = (List<LoginUser>) SharedPreUtil.readObject(LApplication.getAppContext(), KEY_USERS);
        if (users != null && users.size() > 0) {
            dropDown.setVisibility(View.VISIBLE);
        } else {
            dropDown.setVisibility(View.GONE);
        }
    }

    /**
     * 取出当前用户
     */
    public LoginUser getLastLoginUser() {
        // Returns the first saved entry, or null when nothing is saved. The popup shows the list
        // reversed, so this entry appears last there.
        users = (List<LoginUser>) SharedPreUtil.readObject(LApplication.getAppContext(), KEY_USERS);
        if (users != null && users.size() > 0) {
            return users.get(0);
        }
        return null;
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel; for example, 10 dp
        // at density 2.75 is 27.5 and gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void initPopupWindow(final Context context) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getPopupRootView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(MResources.getStyleId(context, "OkGame_PopupWindow_Animation"));
            // A background drawable, together with focusable and outside-touchable, lets a touch
            // outside the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, including outside touches, so click is reset even
                    // when closePopupWindow was not the cause.
                    click = false;
                    hideSoftInout();
                }
            });
        }
    }

    private View getPopupRootView(final Context context) {
        View view = LayoutInflater.from(context).inflate(MResources.getLayoutId(context, "l_popup_window_view"), null, false);
        // Kept as a field because showPopupWindow gives it a new adapter each time the popup
        // opens.
        listView = (ListView) view.findViewById(MResources.getId(context, "popup_recycler"));

        view.findViewById(MResources.getId(context, "popup_clear_record")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when the popup was opened with records. It deletes the saved key,
                // empties the in-memory list, closes the popup and hides the drop-down button.
                if (keyUsers != null && keyUsers.size() > 0) {
                    SharedPreUtil.deleteObject(context, KEY_USERS);
                    keyUsers.clear();
                    closePopupWindow();
                    onCheckAccountSize();
                }
            }
        });

        return view;
    }

    public void showPopupWindow() {
        // Rereads the list on every opening, so changes made elsewhere show up; when nothing is
        // saved, the popup is closed instead.
        keyUsers = (List<LoginUser>) SharedPreUtil.readObject(context, KEY_USERS);
        if (keyUsers != null && keyUsers.size() > 0) {
            Collections.reverse(keyUsers);                                  // 反转列表顺序
            // After the reverse, a saved [A, B, C] is listed as C, B, A, and the positions below
            // refer to that order.
            adapter = new RecordListAdapter(keyUsers);
            adapter.setOnRecordItemClickListener(new RecordListAdapter.OnRecordItemClickListener() {
                @Override
                public void onRecordClick(int position) {
                    // Closes the popup, then passes the picked record's name and password to the
                    // listener if one is set.
                    String name = keyUsers.get(position).getName();
                    String psw = keyUsers.get(position).getPsw();
                    closePopupWindow();
                    if (onRecordClickListener != null)
                        onRecordClickListener.onRecordClick(name, psw);
                }

                @Override
                public void onRecordDelete(int position) {
                    String name = keyUsers.get(position).getName();
                    String psw = keyUsers.get(position).getPsw();
                    // The confirmation dialog needs an Activity. The latest one from
                    // ActivityListUtil is tried first, then the static instances of the three
                    // login screens in turn; if all are null, nothing is deleted.
                    if (ActivityListUtil.getLastActivity() != null) {
                        deleteRecord(ActivityListUtil.getLastActivity(), name, psw);
                    } else if (AccountPhoneActivity.mAccountPhoneActivity != null) {
                        deleteRecord(AccountPhoneActivity.mAccountPhoneActivity, name, psw);
                    } else if (LoginActivity.mLoginActivity != null) {
                        deleteRecord(LoginActivity.mLoginActivity, name, psw);
                    } else if (SwitchAccountActivity.mSwitchActivity != null) {
                        deleteRecord(SwitchAccountActivity.mSwitchActivity, name, psw);
                    }
                    // Runs as soon as the dialog is shown, before the user answers, so ensure()
                    // runs it again once a record has really been removed.
                    onCheckAccountSize();
                }
            });
            listView.setAdapter(adapter);
            // The popup hangs below the view given to setAnchorView, or below this widget when
            // none was set.
            if (mAnchorView != null) {
                popupWindow.showAsDropDown(mAnchorView);
            } else {
                popupWindow.showAsDropDown(this);
            }
            click = true;
        } else {
            closePopupWindow();
        }
    }

    private void deleteRecord(Activity activity, final String name, final String pwd) {
        // Only ensure() deletes the record; cancel() does nothing and leaves the list as it is.
        DialogUtil.showTipDialog(activity, "确定要删除账号：\n\n" + name + "\n\n在本设备上的登录记录？\n（不会删除账号本身）",
                new DialogUtil.OnCustomTipListener() {
                    @Override
                    public void ensure() {
                        deleteRecordFromCache(name, pwd);
                        onCheckAccountSize();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "删除", "取消", true);
    }

    private void deleteRecordFromCache(String name, String psw) {
        // Records are matched by name only; psw just has to be non-empty for the deletion to go
        // ahead.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(psw)) {
            return;
        }
        boolean hasValue = false;
        users = (List<LoginUser>) SharedPreUtil.readObject(LApplication.getAppContext(), KEY_USERS);
        if (users != null && users.size() > 0) {
            for (LoginUser data : users) {
                String oldName = data.getName();
                if (!TextUtils.isEmpty(oldName)) {
                    if (data.getName().equals(name)) {
                        // Only the first record with the matching name is removed. The loop breaks
                        // right after remove, which keeps the for-each iterator from failing on
                        // the changed list.
                        users.remove(data);
                        hasValue = true;
                        break;
                    }
                }
            }
        }
        // After a removal, the list is saved back and the popup is rebuilt from it, or closed if
        // the list is now empty. With no match, storage and popup stay as they were.
        if (hasValue) {
            SharedPreUtil.saveObject(LApplication.getAppContext(), KEY_USERS, users);
            if (users != null && users.size() > 0) {
                showPopupWindow();
            } else {
                closePopupWindow();
            }
        }
    }

    private void closePopupWindow() {
        // Acts only on a popup that is showing, so calling it twice, or before the popup was ever
        // shown, does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            click = false;
            popupWindow.dismiss();
            hideSoftInout();
        }
    }

    /**
     * 设置输入框抖动效果
     */
    public void setShakeAnimation() {
        // Shakes the whole widget, not only the text box, five cycles in one second.
        this.startAnimation(shakeAnimation(5));
    }

    public void setAnchorView(View view) {
        // A null view is ignored, so this method cannot clear an anchor once it is set.
        if (view != null)
            mAnchorView = view;
    }


    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     * @return Animation
     */
    public static Animation shakeAnimation(int counts) {
        // Moves between 0 and 10 pixels horizontally. CycleInterpolator repeats a sine swing
        // counts times over the 1000 ms, so 5 gives one swing every 200 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }


    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener) {
        this.onRecordClickListener = onRecordClickListener;
    }

    public interface OnRecordClickListener {
        void onRecordClick(String name, String psw);
    }

    @Override
    public void onClick(View view) {
        // The original input type is saved and set to TYPE_NULL while the popup opens, so the
        // keyboard stays down, then restored.
        int inputType = accountEditText.getInputType();
        if (!click) {
            hideSoftInout();
            accountEditText.setInputType(InputType.TYPE_NULL);
            showPopupWindow();
            accountEditText.setInputType(inputType);
        } else {
            closePopupWindow();
        }
    }

    public void setText(String content) {
        accountEditText.setText(content);
    }


    public String getText() {
        return accountEditText.getText().toString();
    }

    public void setInputType(int type) {
        accountEditText.setInputType(type);
    }

    public void setHint(String hint) {
        // The hint is applied only while the field is empty; when it holds text, the call is
        // ignored.
        if (TextUtils.isEmpty(accountEditText.getText())) {
            accountEditText.setHint(hint);
        }
    }

    public void hideSoftInout() {
        InputMethodManager imm = (InputMethodManager) LApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the application context's InputMethodManager and hides the keyboard for this view's
        // window token only when the manager reports that input is active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            if (this != null) {
                imm.hideSoftInputFromWindow(AccountPopupEditText.this.getWindowToken(), 0);
            }
        }
    }

}
