/*
 * Lets the signed-in user unbind a phone number by asking the presenter for an SMS code and then
 * sending the number and code back through it. Both clicks are routed by resource id: the verify
 * link goes to verify() and the unbind button to unbindPhone(). Each checks the number with
 * LUtils.isMobileNO before calling the presenter. Results return through verifySuccess,
 * unBindingUserPhoneSuccess or fail. An SMS content observer registered in onCreate and removed in
 * onDestroy lives as long as the fragment. On success the stored login is rewritten as account and
 * password, and a dialog offers to bind again.
 */
package com.CytaVio.module.user.fragment.account;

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
import com.CytaVio.module.user.contract.UnbindingUserPhoneContract;
import com.CytaVio.module.user.presenter.UnbindingUserPhonePresenter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;

public class UnBindPhoneFragment extends BaseAutoFillMessageFragment implements View.OnClickListener,UnbindingUserPhoneContract.View{

    /**
     * Registered in onCreate and unregistered in onDestroy; it is nulled after unregistering so
     * the removal runs only once.
     */
    private BaseMessageContentObserver messageContentObserver;

    private TextView verifyTv;//获取验证码
    private Button unbindPhoneBtn;
    private EditText phoneET;
    private EditText verifyET;

    /**
     * Only assigned in setPresenter. onResume, onDestroy and both click paths dereference it, so
     * it must be set before the fragment resumes.
     */
    private UnbindingUserPhoneContract.Presenter presenter;
    private KCodeTimer timer;//验证码按钮计时器
    /**
     * Set only by unbindPhone and read later by unBindingUserPhoneSuccess. verify() works on its
     * own local copy, so requesting a code never changes it.
     */
    private String phone;
    /**
     * Password of the current user, captured on each unbind attempt and reused by saveUserToLocal
     * to rewrite the stored login.
     */
    private String psw;

    /**
     * Creates the presenter with this view; the presenter field itself is filled only through
     * setPresenter.
     */
    public UnBindPhoneFragment() {
        new UnbindingUserPhonePresenter(this);
    }

    @Override
    public void setAutoFillMessage(String s) {
        // Assumes onCreateView has already run, because verifyET is null until then.
        verifyET.setText(s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built around this fragment, so what the observer picks up is tied to this
        // instance.
        messageContentObserver = new BaseMessageContentObserver(getActivity(), new MessageHandler(this));
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, messageContentObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_frg_unbunding_user_phone", "layout"),container,false);
        viewPostHeightToActivity(view.findViewById(MResources.getId(getActivity(),"id_frg_unbinding_user_phone_layout")));
        //初始化
        unbindPhoneBtn = (Button) view.findViewById(MResources.resourceId(getActivity(), "unbindingPhoneBtn", "id"));
        verifyTv = (TextView) view.findViewById(MResources.resourceId(getActivity(), "verifyTv", "id"));
        phoneET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "phoneET", "id"));
        verifyET = (EditText) view.findViewById(MResources.resourceId(getActivity(), "verifyET", "id"));
        // Prefilled with the number currently bound in AppConfig. The box stays editable, and
        // whatever it holds at click time is the number that gets sent.
        phoneET.setText(AppConfig.userPhone);//展示原绑定手机号
        //按钮监听
        unbindPhoneBtn.setOnClickListener(this);
        verifyTv.setOnClickListener(this);
        verifyTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); //添加下划线
        ((BaseAccountActivity)getActivity()).setTopTitle("解绑手机");
        ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);
        ((BaseAccountActivity)getActivity()).hideAccountNameLayout(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onDestroy.
        presenter.subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so it stops touching verifyTv once the fragment is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (messageContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(messageContentObserver);
            messageContentObserver = null;
        }
        presenter.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at click time to match the MResources lookups in onCreateView.
        // A click from any other view falls through and does nothing.
        if (id == MResources.resourceId(getActivity(), "unbindingPhoneBtn", "id")) {
            unbindPhone();
        } else if (id == MResources.resourceId(getActivity(), "verifyTv", "id")) {
            verify();
        }
    }
    private void verify(){
        // This local shadows the phone field, so requesting a code leaves the number used after a
        // successful unbind untouched.
        String phone = phoneET.getText().toString().trim();
        //校验手机号码
        if (!LUtils.isMobileNO(phone)) {
            ToastUtil.toastMsg(getActivity(), "手机号码格式有误");
        }
        else {
            // The request goes out first, then focus and the soft keyboard move to the code box so
            // the code can be typed at once. With an invalid number, neither step happens.
            presenter.verify(getActivity(), phone);
            //弹起输入法
            verifyET.setFocusable(true);
            verifyET.setFocusableInTouchMode(true);
            verifyET.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.showSoftInput(verifyET, InputMethodManager.SHOW_FORCED);
        }

    }

    private void unbindPhone() {
        // Both inputs are trimmed, so a box holding only spaces counts as empty in the check
        // below.
        phone = phoneET.getText().toString().trim();
        String verify = verifyET.getText().toString().trim();
        // Read before any validation, so psw is refreshed even when the attempt stops at an empty
        // field.
        psw = UserManager.getInstance().getUser().getPwd();
        // The || short-circuits: the code box is checked only after the phone box passes, so at
        // most one empty-field case is handled per click.
        if (stringIsEmpty(phone,"手机号码不能为空")||stringIsEmpty(verify,"验证码不能为空")) {
            return;
        }
        //校验手机号码
        if (!LUtils.isMobileNO(phone)) {
            ToastUtil.toastMsg(getActivity(), "手机号码格式有误");
        }
        else {
            presenter.unBindingUserPhone(getActivity(),phone,verify);
        }
    }

    @Override
    public void unBindingUserPhoneSuccess(String msg,String userName) {

        ToastUtil.toastMsg(getActivity(),msg);
        // Uses the number from the last unbindPhone call, which is the one just unbound.
        saveUserToLocal(phone);
        // AppConfig.isOneKey chooses the follow-up screen. Confirming opens ChangeAccountFragment
        // in that mode and BindPhoneFragment otherwise. Cancelling pops this fragment off the
        // stack in both cases.
        if (AppConfig.isOneKey) {
            DialogUtil.showTipDialog(getActivity(), "为了您的账号安全，请尽快绑定您的账号。一旦丢失，概不负责。", new DialogUtil.OnCustomTipListener() {
                @Override
                public void ensure() {
                    ChangeAccountFragment changeAccountFragment = new ChangeAccountFragment();
                    replaceFragmentToAccountActivity(changeAccountFragment,true);
                }

                @Override
                public void cancel() {
                    popStack();
                }
            }, "立即绑定", "取消", true);
        }else {
            DialogUtil.showTipDialog(getActivity(), "为了您的账号安全，请尽快绑定您的手机，一旦丢失，概不负责。", new DialogUtil.OnCustomTipListener() {
                @Override
                public void ensure() {
                    BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
                    replaceFragmentToAccountActivity(bindPhoneFragment,true);
                }

                @Override
                public void cancel() {
                    popStack();
                }
            }, "立即绑定", "取消", true);
        }
    }

    /**
     * Saves the login again under AppConfig.account with the uid from readUser, creates an
     * ACCOUNT_PWD LoginUser for the switch-account store, and then drops the cached switch record
     * keyed by the unbound phone.
     */
    private void saveUserToLocal(String phone) {
        LoginUser user;
        //修改用户在本地保存的密码
        //我这里没有新的密码，肯定是使用原密码
        if (!TextUtils.isEmpty(psw)) {
            UserManager.getInstance().saveUser(AppConfig.account,psw,UserManager.getInstance().readUser().getUid());
            user = new LoginUser(AppConfig.account,psw, LoginUser.LoginType.ACCOUNT_PWD);
        }else {
            // Fallback when psw is empty: the password is read from the current user again. Both
            // branches write the same account and uid and differ only in where the password comes
            // from.
            UserManager.getInstance().saveUser(AppConfig.account,UserManager.getInstance().getUser().getPwd(),UserManager.getInstance().readUser().getUid());
            user = new LoginUser(AppConfig.account,UserManager.getInstance().getUser().getPwd(), LoginUser.LoginType.ACCOUNT_PWD);
        }
        SharedPreUtil.saveSwitchAccount(getActivity(),user);
        // An empty phone skips the cache delete, so only the record for a real number is removed.
        if (!TextUtils.isEmpty(phone)) {
            SharedPreUtil.deleteSwitchUserRecordFromCache(phone);
        }
    }

    @Override
    public void verifySuccess(String msg) {
        ToastUtil.toastMsg(getActivity(), msg);
        // The countdown starts only after the presenter reports success, so a failed request
        // starts none. The timer is given 60000 and 1000 as its two arguments.
        timer = new KCodeTimer(verifyTv, 60000, 1000);
        timer.start();
    }

    @Override
    public void fail(String msg) {
        // Shared failure path for both requests. It only shows the message, leaving the inputs and
        // any running timer as they were.
        ToastUtil.toastMsg(getActivity(), msg);
    }

    @Override
    public void setPresenter(UnbindingUserPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }

}
