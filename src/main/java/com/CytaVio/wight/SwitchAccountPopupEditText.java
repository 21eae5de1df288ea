/*
 * Joins an account field that takes no typing and a drop-down icon in one view. A tap on either
 * toggles a popup listing the saved switch accounts, read from SharedPreUtil with the newest on
 * top. Picking a row closes the popup and hands that LoginUser to OnRecordClickListener. The
 * delete action hands it to IOnDeleteSwitchUser and leaves the popup open. deleteRecordFromCache
 * removes an account from the stored list, then either re-shows the shortened popup or deletes the
 * stored file. The click flag records whether the popup is open.
 */
package com.CytaVio.wight;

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
import com.CytaVio.module.login.adapter.RecordListAdapter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.User;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 切换账号时候的输入框
 */
public class SwitchAccountPopupEditText extends LinearLayout implements View.OnClickListener {

    /**
     * Focus and cursor are turned off in init, so the field serves as a tap target and shows text
     * given through setText.
     */
    private EditText accountEditText;
    private ImageView dropDown;

    private View view;
    private ListView listView;
    private PopupWindow popupWindow;

    private  Context context;

    private RecordListAdapter adapter;

    /**
     * Holds the latest readSwitchUsers result; getLastLoginUser leaves it reversed.
     */
    private List<LoginUser> users;

    private OnRecordClickListener onRecordClickListener;
    /**
     * The list the popup shows, newest first. It is nulled after a pick or delete callback and
     * when the view detaches.
     */
    private  List<LoginUser> keyUsers;

    /**
     *  用户选择框 删除click事件后的回调
     */
    private IOnDeleteSwitchUser onDeleteSwitchUser;

    /**
     * cache key
     */
    private final String  KEY_USERS="key_switchUsers";

    /**
     * When set, the popup drops below this view instead of below the field itself.
     */
    private View mAnchorView;

    public SwitchAccountPopupEditText(Context context) {
        this(context, null);
    }

    public SwitchAccountPopupEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run first so the field and icon exist. initPopupWindow then builds the single
     * popup the other methods reuse.
     */
    public SwitchAccountPopupEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init(context);
        initPopupWindow(context);
    }

    private void init(Context context){
        View view= LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_view_switch_edit_text", "layout"),this);
        accountEditText= (EditText) view.findViewById(MResources.getId(context, "l_view_switch_input"));
        dropDown= (ImageView) view.findViewById(MResources.getId(context, "l_view_switch_drop_down"));

        dropDown.setOnClickListener(this);
        accountEditText.setOnClickListener(this);

        // With focus disabled, a tap reaches onClick at once and the field never gets typing
        // focus.
        accountEditText.setCursorVisible(false);
        accountEditText.setFocusable(false);
        accountEditText.setFocusableInTouchMode(false);


    }



    /**
     * An open popup is closed, so its window does not outlive the activity. The list data and
     * adapter references are dropped; the popup and its list view are kept.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closePopupWindow();
        if (keyUsers!=null){
            keyUsers=null;
        }
        if (view!=null){
            view=null;
        }
        if (users!=null){
            users=null;
        }
        if (adapter!=null){
            adapter=null;
        }
    }

    /**
     * The icon shows only when at least one saved account exists. Null and empty both set GONE, so
     * the icon takes no space.
     */
    public  void onCheckAccountSize(){
        users= SharedPreUtil.readSwitchUsers();
        if (users!=null&&users.size()>0){
            dropDown.setVisibility(View.VISIBLE);
        }else{
            dropDown.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses the stored list and returns its first entry, which is the last one saved: stored
     * [a, b, c] gives c. Returns null when nothing is stored.
     */
    public LoginUser getLastLoginUser(){
        users=SharedPreUtil.readSwitchUsers();
        LoginUser loginUser=null;
        if (users!=null&&users.size()>0){
            Collections.reverse(users);
            loginUser=users.get(0);
        }
        return loginUser;
    }


    /**
     * The popup is focusable, so it takes input while open. The background drawable together with
     * outside-touchable lets a touch outside close it. That path bypasses closePopupWindow, so the
     * dismiss listener also resets click and hides the keyboard.
     */
    private void initPopupWindow(Context context){
        if (popupWindow==null){
            popupWindow=new PopupWindow(getPopupRootView(context),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(MResources.getStyleId(context, "OkGame_PopupWindow_Animation"));
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    click=false;
                    hideSoftInout();
                }
            });
        }
    }

    private View getPopupRootView(Context context){
        view =LayoutInflater.from(context).inflate(MResources.getLayoutId(context,"l_popup_window_view"),null,false);
        listView=(ListView)view.findViewById(MResources.getId(context, "popup_recycler"));
        return  view;
    }

    /**
     * Reads the list afresh on each call and reverses it, so row positions count from the newest
     * entry: stored [a, b, c] shows c at row 0. With nothing stored it closes any open popup, and
     * click stays false.
     */
    public  void  showPopupWindow(){
        keyUsers= SharedPreUtil.readSwitchUsers();
        if (keyUsers !=null&&keyUsers.size()>0){
            Collections.reverse(keyUsers);
            // The rows keep their own list, so they still answer after keyUsers is dropped
            // (a delete that is not confirmed leaves this popup open).
            final List<LoginUser> records = keyUsers;
            adapter=new RecordListAdapter(keyUsers);
            adapter.setOnRecordItemClickListener(new RecordListAdapter.OnRecordItemClickListener() {
                @Override
                public void onRecordClick(int position) {
                    // The popup is closed before the listener runs.
                    closePopupWindow();
                    if (onRecordClickListener !=null){
                        onRecordClickListener.onRecordClick(records.get(position));
                        // keyUsers is cleared only when a listener received the pick.
                        keyUsers =null;
                    }
                }

                @Override
                public void onRecordDelete(int position) {
                    // Unlike a pick, this path leaves the popup showing; deleteRecordFromCache
                    // later redraws or closes it.
                    if (onDeleteSwitchUser!=null){
                        onDeleteSwitchUser.onDelete(records.get(position));
                        keyUsers =null;
                    }
                }
            });
            listView.setAdapter(adapter);
            if (mAnchorView!=null){
                popupWindow.showAsDropDown(mAnchorView);
            }else {
                popupWindow.showAsDropDown(SwitchAccountPopupEditText.this);
            }
            // Marks the popup open, so the next tap on the field or icon closes it instead.
            click=true;
        }else{
            closePopupWindow();
        }

    }

    /**
     * 从缓存中删除指定账号的记录
     * @param account
     */
    public void deleteRecordFromCache(String account,String psw){
        if (!TextUtils.isEmpty(account)){
            boolean hasValue=false;//是否存在
            keyUsers=SharedPreUtil.readSwitchUsers();
            if (keyUsers!=null&&keyUsers.size()>0){
                Iterator<LoginUser> iterator = keyUsers.iterator();
                while (iterator.hasNext()){
                    LoginUser user = iterator.next();
                    String tempUserName=user.getName();
                    if (!TextUtils.isEmpty(tempUserName)){
                        if (tempUserName.equals(account)){
                            iterator.remove();
                            hasValue=true;
                            break;
                        }
                    }else{
                        iterator.remove();
                    }
                }
            }

            if (hasValue){
               SharedPreUtil.deleteAccountOrPhone(account);
                if (keyUsers!=null&&keyUsers.size()>0){
                    SharedPreUtil.saveSwitchUserListToDisk(keyUsers);
                    // showPopupWindow reads back from disk, so it shows the list just saved, again
                    // newest first.
                    showPopupWindow();
                }else{
                    // Once the last entry is gone, the SwitchUsers file in the app's private folder
                    // is deleted instead of saving an empty list.
                    String localSwitchUsersPath = SharedPreUtil.getSwitchUsersPath();
                    File file = new File(localSwitchUsersPath);
                    if (file.exists()){
                        file.delete();
                    }
                    closePopupWindow();
                }
                }
        }
    }


    /**
     * Deletes the User file in the app's files folder only when the stored user's name equals
     * userName. userName must be non-null, since equals is called on it.
     */
    private void deleteLocalUser(String userName) {
        User user = UserManager.getInstance().readUser();
        if (user != null) {
            String localUserName = user.getUserName();
            if (!TextUtils.isEmpty(localUserName) && userName.equals(localUserName)) {
                String localUserPath = LApplication.getAppContext().getFilesDir().getAbsolutePath() + "/User";
                File file = new File(localUserPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }


    /**
     * Does nothing when the popup is not showing, so click is left unchanged.
     */
    private  void  closePopupWindow(){
        if (popupWindow!=null&&popupWindow.isShowing()){
            click=false;
            popupWindow.dismiss();
            hideSoftInout();
        }
    }

    public  void setShakeAnimation(){
        startAnimation(shakeAnimation(5));
    }

    /**
     * A null view is ignored, so an anchor once set stays set.
     */
    public void setAnchorView(View view) {
        if (view != null) {
            mAnchorView = view;
        }
    }

    /**
     * Moves the view along x between -10 and +10 px. CycleInterpolator gives sin(2π·counts·t),
     * which scales the 0-to-10 range, so counts 5 gives five swings of 200 ms each over the 1000
     * ms run.
     */
    public static Animation shakeAnimation(int counts){
        Animation translateAnimation=new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener){
        this.onRecordClickListener=listener;
    }


    private boolean click=false;

    /**
     * Both the field and the drop-down icon route here. The input type is saved first, set to
     * TYPE_NULL while the popup opens, then restored, so the field's type is the same afterwards.
     */
    @Override
    public void onClick(View v) {


        int inputType = accountEditText.getInputType();
        if (!click){
            hideSoftInout();
            accountEditText.setInputType(InputType.TYPE_NULL);//图片被点击时先禁止输入框的点击事件
            showPopupWindow();
            accountEditText.setInputType(inputType);
        }else{
            closePopupWindow();
        }
    }


    public void setText(String text){
        accountEditText.setText(text);
    }

    public String getText(){
        return  accountEditText.getText().toString();
    }



    public  void setInputType(int type){
       accountEditText.setInputType(type);
    }


    /**
     * Applied only while the field is empty; otherwise the current hint stays.
     */
    public void  setHint(String text){
        if (TextUtils.isEmpty(accountEditText.getText())){
            accountEditText.setHint(text);
        }
    }

    /**
     * isActive() with no argument asks whether any view is using the input method. The keyboard is
     * then hidden through this view's window token.
     */
    public  void  hideSoftInout(){

        InputMethodManager imm= (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen=imm.isActive();
        if (isOpen){
            imm.hideSoftInputFromWindow(this.getWindowToken(),0);
        }
    }


    public void setOnDeleteSwitchUser(IOnDeleteSwitchUser onDeleteSwitchUser) {
        this.onDeleteSwitchUser = onDeleteSwitchUser;
    }


    /**
     * This view does not remove the record itself on this path. The listener receives the
     * LoginUser of the tapped row of the reversed list.
     */
    public  interface  IOnDeleteSwitchUser{
        /**
         * 删除切换账号对应的用户
         * @param loginUser
         */
        void  onDelete(LoginUser loginUser);
    }

    public  interface OnRecordClickListener{
        public void onRecordClick(LoginUser user);
    }

}
