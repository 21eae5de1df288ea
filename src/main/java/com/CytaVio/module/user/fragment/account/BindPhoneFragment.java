/*
 * Binds a phone number to the logged-in account using an SMS verification code. verify() checks
 * the number's format and asks the presenter for a code, and verifySuccess starts a timer on
 * verifyTv. A content observer on the SMS provider can feed incoming messages into the code box
 * through setAutoFillMessage. bindPhone() sends the number, the code and the stored password to
 * the presenter. BindPhoneSuccess then rewrites the saved login records under the phone number and
 * leaves by popping the stack or finishing the activity.
 */
package com.CytaVio.module.user.fragment.account;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.CytaVio.common.BaseMessageContentObserver;
import com.CytaVio.common.MessageHandler;
import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BaseAutoFillMessageFragment;
import com.CytaVio.module.login.downtimer.KCodeTimer;
import com.CytaVio.module.user.contract.BindPhoneContract;
import com.CytaVio.module.user.presenter.BindPhonePresenter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;

/**
 * 绑定手机
 */

public class BindPhoneFragment extends BaseAutoFillMessageFragment implements View.OnClickListener, BindPhoneContract.View {

    //info
    private EditText phoneET,verifyET;
    private TextView verifyTv;
    private Button bindPhoneBtn;//确认

    /**
     * Set in bindPhone() and read again in BindPhoneSuccess, so the success callback depends on
     * bindPhone() having run first; until then it is null.
     */
    private String phone;//手机号
    private String password;//密码

    private BindPhoneContract.Presenter presenter;//presenter
    private KCodeTimer timer;//获取验证码倒计时定时器

    //observer
    private BaseMessageContentObserver messageContentObserver;

    //back
    private boolean shouldShowBack;

    /**
     * The presenter field is assigned only in setPresenter, and nothing here keeps the
     * BindPhonePresenter built from this. onResume, verify() and bindPhone() all need that call to
     * have happened.
     */
    public BindPhoneFragment() {
        new BindPhonePresenter(this);//初始化presenter
    }


    /**
     * Overwrites the code box with the given text, replacing anything the user typed.
     */
    @Override
    public void setAutoFillMessage(String message) {
        verifyET.setText(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageContentObserver = new BaseMessageContentObserver(getActivity(),new MessageHandler(this));
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true,messageContentObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview=inflater.inflate(MResources.resourceId(getActivity(),"l_frg_bindphone","layout"),container,false);
        viewPostHeightToActivity(rootview.findViewById(MResources.getId(getActivity(),"id_frg_bind_phone_layout")));//恢复状态栏

        //info
        verifyTv=rootview.findViewById(MResources.resourceId(getActivity(),"verifyTv","id"));
        bindPhoneBtn=rootview.findViewById(MResources.resourceId(getActivity(),"bindPhoneBtn","id"));
        phoneET=rootview.findViewById(MResources.resourceId(getActivity(),"phoneET","id"));
        verifyET=rootview.findViewById(MResources.resourceId(getActivity(),"verifyET","id"));

        //info
        verifyTv.setOnClickListener(this);//set verify click listener
        verifyTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);//set verify Tv Underline
        bindPhoneBtn.setOnClickListener(this);//set  Ensure click listener

        ((BaseAccountActivity)getActivity()).setTopTitle("绑定手机");

        /*返回标识*/
        Bundle args = getArguments();
        // shouldShowBack stays false when no arguments are passed. That hides the back image and
        // makes a successful bind finish the activity instead of popping the stack.
        if (args != null) {
            shouldShowBack = getArguments().getBoolean("shouldShowBack");
        }
        if (shouldShowBack){//需要返回
            ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);//show top back img
        }else{
            ((BaseAccountActivity)getActivity()).setBackImageVisibility(false);//set top back img gone
        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed on every resume but unsubscribed only in onDestroy, so one unsubscribe can
        // follow several subscribe calls.
        presenter.subscribe();//activate presenter
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is created only in verifySuccess, so it is still null here if no code was ever
        // requested.
        if(timer!=null){//销毁计时器
            timer.cancel();
            timer=null;
        }
        if(messageContentObserver!=null){
            getActivity().getContentResolver().unregisterContentObserver(messageContentObserver);
            messageContentObserver = null;
        }

        presenter.unsubscribe();//destroy presenter
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Ids are looked up by name at click time because resources are resolved through
        // MResources rather than fixed constants; clicks on any other view do nothing.
        if (id==MResources.resourceId(getActivity(),"verifyTv","id")){//verify
            verify();
        }else if(id==MResources.resourceId(getActivity(),"bindPhoneBtn","id")){//bind phone
            bindPhone();
        }
    }

    /**
     * 验证码
     */
    private void verify(){
        String phone=phoneET.getText().toString().trim();
        // Only numbers accepted by LUtils.isMobileNO reach the presenter; anything else just shows
        // a toast and leaves the code box untouched.
        if(!LUtils.isMobileNO(phone)){
            ToastUtil.toastMsg(getActivity(),"手机号码格式有误");
        }else{//获取验证码
            verifyET.setText("");
            presenter.verify(getActivity(),phone);//手机号

            //验证码输入框获取焦点并弹出键盘
            verifyET.setFocusable(true); //设置输入框可聚集
            verifyET.setFocusableInTouchMode(true);//设置触摸聚焦
            verifyET.requestFocus();//请求焦点
            // Focus and a forced keyboard on verifyET let the user enter the code, or see it
            // auto-filled, right after the request.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//*初始化imgManager
            inputManager.showSoftInput(verifyET, InputMethodManager.SHOW_FORCED);//show inputMethond
        }
    }

    /**
     * 绑定手机号码
     */
    private void bindPhone(){
        phone=phoneET.getText().toString().trim();
        String verify=verifyET.getText().toString().trim();//验证码
        // The password comes from the in-memory user, not from any field on this screen, and is
        // kept in the field for BindPhoneSuccess.
        password=UserManager.getInstance().getUser().getPwd();//获取密码
        // No local checks happen here; an empty number or code is passed on unchanged.
        presenter.BindPhone(getActivity(),phone,password,verify);//绑定手机
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void BindPhoneSuccess(String msg) {
        ToastUtil.toastMsg(getActivity(),msg);//提示信息
        AppConfig.userPhone=phone;//设置手机号码
        AppConfig.isBindPhone=true;//绑定手机

        UserManager.getInstance().readUser().getPwd();//获取密码
        SharedPreUtil.deleteSwitchUserRecordFromCache(UserManager.getInstance().readUser().getUserName());//1、删除已注册账号密码信息
        // Both branches delete the old record and then save the user and a switch-account entry
        // under the phone number. They differ only in storing the password or, when it is null or
        // empty, an empty string.
        if (!TextUtils.isEmpty(password)){//有密码
            UserManager.getInstance().saveUser(phone,password,UserManager.getInstance().readUser().getUid());//保存用户信息
            LoginUser loginUser=new LoginUser(phone,password, LoginUser.LoginType.ACCOUNT_PWD);//*重新深拷贝普通账号登陆对象
            SharedPreUtil.saveSwitchAccount(getActivity(),loginUser);//保存对象信息
        }else{//无密码
            UserManager.getInstance().saveUser(phone,"",UserManager.getInstance().readUser().getUid());//保存用户信息
            LoginUser loginUser=new LoginUser(phone,"", LoginUser.LoginType.ACCOUNT_PWD);//*重新深拷贝普通账号登陆对象
            SharedPreUtil.saveSwitchAccount(getActivity(),loginUser);//保存对象信息
        }

        if (shouldShowBack){//需要返回
            popStack();//退栈
        }else{//finish current
            if(getActivity()!=null){//finish current activity
                getActivity().finish();
            }
        }
    }

    @Override
    public void verifySuccess(String msg) {
        ToastUtil.toastMsg(getActivity(),msg);//提示信息

        // Each successful request builds and starts a new timer on verifyTv with 60000 and 1000,
        // replacing the reference held in timer.
        timer=new KCodeTimer(verifyTv,60000,1000);
        timer.start();//验证计时器
    }

    @Override
    public void fail(String msg) {
        ToastUtil.toastMsg(getActivity(),msg);//提示信息
    }



}
