/*
 * Watches the SMS store. On each change it reads the newest inbox message, takes the first run of
 * 4 to 6 digits, and posts it to MessageHandler, which hands it to the page on the main thread.
 * mLastSmsId stops repeated change notifications for one message from posting the same code twice.
 * Any failure is logged, and the user types the code instead.
 */
package com.CytaVio.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.CytaVio.utils.LLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库(content://sms/)，有新短信时读取收件箱最新一条，取出其中 4~6 位数字的验证码交给 MessageHandler。
 * 没有 READ_SMS 权限(或读不到)时什么也不做，验证码由用户自己输入。
 */
public class BaseMessageContentObserver extends ContentObserver {

    /**
     * Only the inbox is queried, so sent messages are never scanned.
     */
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /** 前后不是数字的 4~6 位数字 */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private final Context mContext;
    private final MessageHandler mHandler;
    /** 一条短信会触发多次 onChange，同一条只发一次 */
    private long mLastSmsId = -1;

    public BaseMessageContentObserver(Activity activity, MessageHandler handler) {
        // The handler is also the observer's handler, so onChange is delivered through its main
        // looper.
        super(handler);
        // 只留 ApplicationContext，页面没有注销监听时也不会泄漏 Activity
        mContext = activity.getApplicationContext();
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The permission is checked first, so without READ_SMS the method returns without
        // querying.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            // Sorting by date descending makes moveToFirst land on the newest message.
            cursor = resolver.query(SMS_INBOX, new String[]{"_id", "body"}, null, null, "date desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long smsId = cursor.getLong(cursor.getColumnIndex("_id"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            if (smsId == mLastSmsId || body == null) {
                return;
            }
            // For example, a body "code 123456, valid 5 min" yields 123456, while "1234567" yields
            // nothing because the lookarounds reject longer digit runs.
            Matcher matcher = CODE_PATTERN.matcher(body);
            if (matcher.find()) {
                // The id is recorded only when a code is found, so a later change on a message
                // without a code re-reads it but still posts nothing.
                mLastSmsId = smsId;
                mHandler.obtainMessage(MessageHandler.MSG_VERIFY_CODE, matcher.group()).sendToTarget();
            }
        } catch (Exception e) {
            // 没有权限或系统不让读短信：放弃自动填写
            LLog.e("读取短信验证码失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
