/*
 * Gives the current account a chosen user name and password. onClick requires all three fields to
 * be filled and both passwords to be at least 6 characters and equal. It then asks for
 * confirmation in a dialog before sending the name and first password to the presenter. On
 * BindAccountSuccess the saved user and switch-account records are rewritten under the new name,
 * keeping the old uid. After that the screen either opens real-name validation or leaves.
 */
package com.CytaVio.module.user.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.contract.BindAccountContract;
import com.CytaVio.module.user.presenter.BindAccountPresenter;
import com.CytaVio.user.LoginUser;
import com.CytaVio.user.User;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.SharedPreUtil;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.wight.ClearEditText;

import java.util.regex.PatternSyntaxException;

public class ChangeAccountFragment extends BackBaseFragment implements View.OnClickListener,BindAccountContract.View {

    //info
    private ClearEditText inputEdt,pwdOnceinputEdt,pwdTwiceinputEdt;//账号、密码输入框
    private Button btnEnsure;//确定

    private BindAccountContract.Presenter presenter;//p

    //back
    private boolean shouldShowBack;

    public ChangeAccountFragment() {
        // The presenter field is assigned only in setPresenter; the confirmation dialog's callback
        // needs it set by the time it runs.
        new BindAccountPresenter(this);//初始化P
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(MResources.getLayoutId(getActivity(),
                "l_frg_change_account"), container,false);

        inputEdt = (ClearEditText) view.findViewById(MResources.getId(getActivity(), "l_frg_change_account_input"));
        pwdOnceinputEdt = (ClearEditText) view.findViewById(MResources.getId(getActivity(), "l_frg_change_account_pwd_once_input"));
        pwdTwiceinputEdt = (ClearEditText) view.findViewById(MResources.getId(getActivity(), "l_frg_change_account_pwd_twice_input"));
        inputEdt.requestFocus();//自动获取焦点

        viewPostHeightToActivity(view.findViewById(MResources.getId(getActivity(), "id_frg_change_account_layout")));//恢复 状态栏高度
        btnEnsure = (Button)  view.findViewById(MResources.getId(getActivity(), "l_real_name_ensure"));
        btnEnsure.setOnClickListener(this);//set click listener

        //点击空白处，键盘收起
        view.setOnClickListener(new View.OnClickListener() {
            // Tapping the root view outside the inputs hides the keyboard for that view's window.
            @Override
            public void onClick(View view) {
                HideKeyboard(view);
            }
        });

        ((BaseAccountActivity)getActivity()).setTopTitle("绑定账号");//离线账号变永久账号

        /*返回标识*/
        Bundle args = getArguments();
        // Without arguments shouldShowBack stays false, so the back image is hidden and a
        // successful bind finishes the activity.
        if (args != null) {
            shouldShowBack = getArguments().getBoolean("shouldShowBack");
        }
        if (shouldShowBack){//需要返回
            ((BaseAccountActivity)getActivity()).setBackImageVisibility(true);//show top back img
        }else{
            ((BaseAccountActivity)getActivity()).setBackImageVisibility(false);//set top back img gone
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Hiding the keyboard here covers leaving the screen while it is up, since onPause runs on
     * every departure.
     */
    @Override
    public void onPause() {
        super.onPause();
        //软键盘一定要隐藏
        HideKeyboard(inputEdt);
    }

    @Override
    public void onClick(View view) {
        String userName = inputEdt.getText().toString().trim();
        String passwordOnce=pwdOnceinputEdt.getText().toString().trim();
        String passwordTwice=pwdTwiceinputEdt.getText().toString().trim();
        // && stops at the first field for which stringIsEmpty reports empty, so later fields are
        // not checked once one is empty.
        if (!stringIsEmpty(userName, "账号不能为空")&&
                !stringIsEmpty(passwordOnce, "密码不能为空")&&
                !stringIsEmpty(passwordTwice, "密码不能为空")) {//非空验证

            // Only the lower bound is tested here. With 12345 and 123456 the first is too short,
            // so the length message shows before equality is compared.
            if(passwordOnce.length() <6 || passwordTwice.length() <6){
                ToastUtil.toastMsg(getActivity(),"密码需6~20位长度");
            }else if(!passwordOnce.equals(passwordTwice)){
                ToastUtil.toastMsg(getActivity(),"两次密码不一致，请重新输入");
            }else{
                // Nothing is sent until the dialog's ensure callback runs; it uses userName and
                // passwordOnce as they were at the click.
                DialogUtil.showTipDialog(getActivity(), "此账号只可绑定一次，绑定后不可修改",
                        new DialogUtil.OnTipEnsureListener() {
                            @Override
                            public void ensure() {
                                presenter.BindAccount(getActivity(),userName,passwordOnce);//绑定账号
                            }
                        });

            }
        }
    }

    @Override
    public void setPresenter(BindAccountContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void BindAccountSuccess(String msg) {
        // Only PatternSyntaxException is caught; any other exception from these steps propagates
        // to the caller.
        try {
            // The user is read before saving, so cacheUserName and the uid are the values from
            // before binding.
            User user = UserManager.getInstance().getUser();//初始化用户信息
            String cacheUserName=user.getUserName();//用户名
            boolean Phone=LUtils.isPhoneLegal(cacheUserName);//若用户名为手机号，则Phone=true

            // For a user name that is a phone number with the phone already bound, the old
            // switch-account record is kept. In every other case it is deleted before the new one
            // is saved.
            if (Phone&&AppConfig.isBindPhone){//手机用户绑定过手机

            }else{
                SharedPreUtil.deleteSwitchUserRecordFromCache(user.getUserName());//删除原缓存
            }

            // Name and password are read again from the fields at success time, not taken from the
            // values sent in onClick.
            String userName = inputEdt.getText().toString().trim();//name
            String password=pwdOnceinputEdt.getText().toString().trim();//pwd
            UserManager.getInstance().saveUser(userName, password, user.getUid());//绑定前的uid和绑定后的用户名、密码关联起来
            LoginUser loginUser = new LoginUser(userName, password, LoginUser.LoginType.ACCOUNT_PWD);

            SharedPreUtil.saveSwitchAccount(getActivity(), loginUser);//保存登录记录
            // Both AppConfig flags are set to false once the account has been bound.
            AppConfig.isOneKey=false;
            AppConfig.VISITOR=false;

            ((BaseAccountActivity) getActivity()).setCurrentAccountName(userName);//显示当前账号名

            // When real-name registration is required and isIDCard is false, the user must confirm
            // the validation notice. Confirming replaces this fragment with
            // RealNameValidateFragment, given shouldShowBack false; this path neither pops nor
            // finishes here.
            if (AppConfig.isHadToRealNameRegister && !AppConfig.isIDCard) {
                DialogUtil.showTipTwoDialog(getActivity(), AppConfig.noticeContentOfValidate, new DialogUtil.OnTipEnsureListener() {
                    @Override
                    public void ensure() {
                        RealNameValidateFragment realNameValidateFragment = new RealNameValidateFragment();
                        Bundle realNameValidateBundle = new Bundle();
                        realNameValidateBundle.putBoolean("shouldShowBack", false);
                        realNameValidateFragment.setArguments(realNameValidateBundle);
                        replaceFragmentToAccountActivity(realNameValidateFragment, true);
                    }
                }, "确定", false);
            } else {
                if (shouldShowBack){//需要返回
                    popStack();//退栈
                }else{//finish current
                    if(getActivity()!=null){//finish current activity
                        getActivity().finish();
                    }
                }

            }
        }catch( PatternSyntaxException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void BindAccountFail(String msg) {
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();//绑定失败
    }

    //隐藏键盘
    public static void HideKeyboard(View v){
        InputMethodManager imm =(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is called only while the manager reports itself active, and it
        // uses the view's application window token.
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    //显示键盘
    public static void ShowKeyboard(View v){
        InputMethodManager imm =(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v,InputMethodManager.SHOW_FORCED);
    }


}
