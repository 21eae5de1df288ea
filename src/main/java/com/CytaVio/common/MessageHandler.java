/*
 * A main-thread receiver for codes found by BaseMessageContentObserver. It fills the fragment only
 * while the fragment is still reachable and added and the code is not empty; otherwise the message
 * is dropped.
 */
package com.CytaVio.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.CytaVio.module.BaseAutoFillMessageFragment;

import java.lang.ref.WeakReference;

/**
 * 短信验证码自动填写：BaseMessageContentObserver 取出验证码后发到这里，
 * 在主线程交给页面的 setAutoFillMessage。页面弱引用持有，已移除的页面不再填写。
 */
public class MessageHandler extends Handler {

    /** 消息 obj 为验证码字符串 */
    static final int MSG_VERIFY_CODE = 0x51;

    /**
     * A weak reference, so a pending message does not keep a closed page in memory.
     */
    private final WeakReference<BaseAutoFillMessageFragment> mFragment;

    public MessageHandler(BaseAutoFillMessageFragment fragment) {
        // Bound to the main looper, so setAutoFillMessage always runs on the UI thread whichever
        // thread posts the message.
        super(Looper.getMainLooper());
        mFragment = new WeakReference<BaseAutoFillMessageFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_VERIFY_CODE) {
            return;
        }
        BaseAutoFillMessageFragment fragment = mFragment.get();
        String code = (String) msg.obj;
        if (fragment != null && fragment.isAdded() && !TextUtils.isEmpty(code)) {
            fragment.setAutoFillMessage(code);
        }
    }
}
