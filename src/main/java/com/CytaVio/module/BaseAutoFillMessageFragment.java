package com.CytaVio.module;

/**
 * 需要填写短信验证码的页面的基类。
 * MessageHandler 从短信里取出验证码后调用 setAutoFillMessage，子类把它填进验证码输入框。
 * 子类自己注册和注销短信的 ContentObserver。
 */
public abstract class BaseAutoFillMessageFragment extends BackBaseFragment {

    /**
     * Called on the main thread with the code taken from the newest SMS.
     */
    public abstract void setAutoFillMessage(String code);
}
