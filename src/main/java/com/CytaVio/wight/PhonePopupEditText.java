/*
 * Wraps a phone-number input with a drop-down arrow that opens a PopupWindow of saved login
 * records, read through SharedPreUtil under KEY_USERS_OF_PHONE. Each opening and each delete
 * rereads the stored list, shows it in reversed order, and hides the arrow when the store is
 * empty. Picking a row passes its name and password to OnPhoneRecordClickListener. Deleting a row
 * first asks for confirmation in a tip dialog on an available Activity, then rewrites the store.
 * The click flag tracks whether the popup is open, so the arrow toggles it.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import java.util.Iterator;
import java.util.List;

/**
 * 用于保存手机号码，带弹框历史账号的edittext
 */

public class PhonePopupEditText extends LinearLayout implements View.OnClickListener {

    /**
     * When mAnchorView is set, the popup drops down below it; otherwise it drops below this view.
     */
    private View rootView, mAnchorView;
    private EditText editText;
    private ImageView dropDown;

    /**
     *  弹框控件
     */
    private PopupWindow popupWindow ;

    private ListView listView;

    private OnPhoneRecordClickListener onRecordClickListener;

    /**
     * users is reread from storage by several methods; keyUsers holds the reversed list that the
     * shown adapter indexes into.
     */
    private List<LoginUser>  users;
    /**
     * Storage key for the saved record list; it is public so other code can read or write the same
     * list.
     */
    public static  final String KEY_USERS_OF_PHONE = "key_saveUsers_of_phone";

    private RecordListAdapter adapter;
    private List<LoginUser> keyUsers;

    /**
     * True while the popup is shown. Both closePopupWindow and the dismiss listener reset it, so
     * outside taps and back presses clear it as well.
     */
    private boolean click = false;
    private Context context;

    public PhonePopupEditText(Context context) {
        this(context,null);
    }

    public PhonePopupEditText(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The popup is built once here, before any record is read; its list is filled only when
     * showPopupWindow runs.
     */
    public PhonePopupEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
        initPopupWindow(context);
    }

    private void init(Context context) {
        // Inflates with this view as root, so the layout's views become children of this
        // LinearLayout.
        rootView = LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_view_record_edit_text", "layout"),this);
        editText = (EditText) rootView.findViewById(MResources.getId(context, "l_view_record_input"));
        dropDown = (ImageView) rootView.findViewById(MResources.getId(context, "l_view_record_drop_down"));
        dropDown.setOnClickListener(this);
        //设置输入框只能输入手机号
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Closes the popup and clears the view references, so setText, getText, setInputType, setHint
     * and onClick must not be used after detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 关闭仍打开的记录弹框，免得它的窗口比 Activity 活得久
        closePopupWindow();
        if(rootView != null){
            rootView = null;
        }
        if(editText != null){
            editText = null;
        }
    }

    /**
     * Returns the first record in stored order, not the reversed popup order, or null when the
     * store is missing or empty.
     */
    public LoginUser getLastLoginUser(){
        users = (List<LoginUser>) SharedPreUtil.readObject(this.context,KEY_USERS_OF_PHONE);
        if (users != null &&  users.size() >0){
            return users.get(0);
        }
        return null;
    }
    /**
     * Shows the arrow only when at least one record is stored.
     */
    public void onCheckAccountSize(){
        users = (List<LoginUser>) SharedPreUtil.readObject(context,KEY_USERS_OF_PHONE);
        if (users != null &&  users.size() >0){
            dropDown.setVisibility(VISIBLE);
        }else {
            dropDown.setVisibility(View.GONE);
        }
    }

    private void initPopupWindow(Context context){
        if (popupWindow == null){
            popupWindow = new PopupWindow(getPopupRootView(context),
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置动画
            popupWindow.setAnimationStyle(MResources.getStyleId(context,"OkGame_PopupWindow_Animation"));
            // 设置背景 按返回键和点击话框外的区域都可以隐藏PopupWindow
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // 设置可以获取焦点，不然点击EditText是无法弹出软键盘的。
            popupWindow.setFocusable(true);
            // 点击弹窗外隐藏自身
            popupWindow.setOutsideTouchable(true);
            // Keeps click in step with the popup however it closes, and hides the keyboard.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    click = false;
                    hideSoftInout();
                }
            });

        }

    }

    private View getPopupRootView(Context context) {
        View view = LayoutInflater.from(context).inflate(MResources.getLayoutId(context,"l_popup_window_view"), null,false);
        listView = (ListView) view.findViewById(MResources.getId(context,"popup_recycler"));
        // Clearing deletes the whole stored list, empties the shown list, closes the popup and
        // hides the arrow. When no records are shown, it does nothing.
        view.findViewById(MResources.getId(context,"popup_clear_record")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除数据
                if (keyUsers != null && keyUsers.size() > 0)
                {
                    SharedPreUtil.deleteObject(context,KEY_USERS_OF_PHONE);
                    keyUsers.clear();
                    closePopupWindow();
                    onCheckAccountSize();
                }
            }
        });


        return  view;
    }
    public void showPopupWindow(){

        // The list is reread each time and reversed in place, so adapter positions index the
        // reversed list. For example, stored [a, b, c] shows as c, b, a, and position 0 is c.
        keyUsers = (List<LoginUser>) SharedPreUtil.readObject(context,KEY_USERS_OF_PHONE);

        if (keyUsers !=null && keyUsers.size() > 0){

            Collections.reverse(keyUsers);
            adapter = new RecordListAdapter(keyUsers);
            adapter.setOnRecordItemClickListener(new RecordListAdapter.OnRecordItemClickListener() {
                @Override
                public void onRecordClick(int position) {
                    // Closes the popup before reporting, so the listener runs with it already
                    // gone.
                    String name = keyUsers.get(position).getName();
                    String psw = keyUsers.get(position).getPsw();
                    closePopupWindow();
                    if (onRecordClickListener !=null){
                        onRecordClickListener.onPhoneRecordClick(name,psw);
                    }
                }
                @Override
                public void onRecordDelete(int position) {
                    // Deletes by name rather than position, because deleteRecordFromCache rereads
                    // storage in its own order. Host Activities are tried in this order, and
                    // nothing is deleted if none is found.
                    String name = keyUsers.get(position).getName();
                    if (ActivityListUtil.getLastActivity() != null) {
                        deleteRecord(ActivityListUtil.getLastActivity(),name);
                    }
                    else if (AccountPhoneActivity.mAccountPhoneActivity !=null) {
                        deleteRecord(AccountPhoneActivity.mAccountPhoneActivity,name);
                    }
                    else if (LoginActivity.mLoginActivity !=null) {
                        deleteRecord(LoginActivity.mLoginActivity,name);
                    }
                    else if (SwitchAccountActivity.mSwitchActivity != null) {
                        deleteRecord(SwitchAccountActivity.mSwitchActivity,name);
                    }
                    // Runs as soon as the confirmation dialog is shown, before the user answers;
                    // ensure runs it again after the delete.
                    onCheckAccountSize();

                }
            });
            listView.setAdapter(adapter);
            if ( mAnchorView != null ){
                popupWindow.showAsDropDown(mAnchorView);
            }else {
                popupWindow.showAsDropDown(this);
            }
            click = true;
        }else {
            closePopupWindow();
        }
    }

    private void deleteRecord(Activity activity ,String name) {

        // Only the ensure button deletes; cancel leaves the store untouched.
        DialogUtil.showTipDialog(activity, "确定要删除账号：\n\n"+name+"\n\n在本设备上的登录记录？\n（不会删除账号本身）", new DialogUtil.OnCustomTipListener() {
            @Override
            public void ensure() {
                deleteRecordFromCache(name);
                onCheckAccountSize();
            }

            @Override
            public void cancel() {

            }
        }, "删除", "取消", true);
    }

    /**
     * Removes the first stored record with this name; an empty name or no match leaves the store
     * as it is. After a removal it saves, then reopens the popup with the remaining records, or
     * closes it when none remain.
     */
    private void deleteRecordFromCache(String name) {
        if (!TextUtils.isEmpty(name)){
            boolean hasValue = false;
            users = (List<LoginUser>) SharedPreUtil.readObject(context, KEY_USERS_OF_PHONE);
            if (users != null &&  users.size() >0){
                for (LoginUser user : users){
                    if (user.getName().equals(name)){
                        // The break right after the remove stops the for-each loop before its
                        // iterator advances over the changed list.
                        users.remove(user);
                        hasValue = true;
                        break;
                    }
                }
            }


            if (hasValue){
                SharedPreUtil.saveObject(context,KEY_USERS_OF_PHONE,users);

                if (users != null &&  users.size() >0){
                    showPopupWindow();
                }
                else {
                    closePopupWindow();
                }

            }
        }
    }

    private void closePopupWindow(){
        // Acts only on a showing popup, so calling it while closed does nothing.
        if (popupWindow != null && popupWindow.isShowing()){
            click =false;
            popupWindow.dismiss();
            hideSoftInout();
        }
    }


    public void setShakeAnimation(){
        this.startAnimation(shakeAnimation(5));
    }

    public void setAnchorView(View view){
        if (view != null){
            mAnchorView = view;
        }
    }


    /**
     * 平移动画 左右抖动效果
     * @param counts 出现次数
     */
    public static Animation shakeAnimation(int counts){
        // CycleInterpolator swings the view back and forth around its rest position, up to 10
        // pixels each way, counts times over 1000 ms. With counts 5, each full swing takes 200 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setOnPhoneRecordClickListener(OnPhoneRecordClickListener listener){
        this.onRecordClickListener = listener;
    }

    @Override
    public void onClick(View view) {

        // The input type is saved, switched to TYPE_NULL while the popup opens, and then restored.
        int inputType = editText.getInputType();
        if (!click){
            hideSoftInout();
            editText.setInputType(InputType.TYPE_NULL);
            showPopupWindow();
            editText.setInputType(inputType);
        }
        else {
            closePopupWindow();
        }
    }

    public void setText(String s) {
        editText.setText(s);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setHint(String hint) {
        // The hint is set only while the field is empty.
        if (TextUtils.isEmpty(editText.getText())){
            editText.setHint(hint);
        }
    }

    public interface OnPhoneRecordClickListener{
        public void onPhoneRecordClick(String name ,String psw);
    }

    /**
     * Hides the keyboard through this view's window token, but only when the input method manager
     * reports itself active.
     */
    public void hideSoftInout ()
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        boolean isOpen = imm.isActive() ;
        if(isOpen)
        {//如果开启
            imm.hideSoftInputFromWindow(getWindowToken(), 0);//强制隐藏键盘
        }
    }
}
