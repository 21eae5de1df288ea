/*
 * Wraps android.util.Log so that a call writes only while the static isDebug flag is on. The flag
 * starts false, so nothing is logged until setDebug(true) is called. Overloads without a tag use
 * TAG, and the Object overloads prefix the runtime class name. The Exception overload logs the
 * message and the stack trace as two error entries.
 */
package com.CytaVio.utils;

import android.util.Log;

public final class LLog {

    public static final String TAG = "LLog";
    private static boolean isDebug = false;

    /**
     * Throws even when reached through reflection, so the class stays a holder of static methods
     * only.
     */
    private LLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * i message
     */
    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    /**
     * i message
     */
    public static void i(Object msg) {
        if (isDebug) {
            // msg must be non-null while debugging is on, because getClass() is called on it.
            Log.i(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    public static void d(Object msg) {
        if (isDebug) {
            Log.d(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    public static void e(Object msg) {
        if (isDebug) {
            Log.e(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    public static void v(Object msg) {
        if (isDebug) {
            Log.v(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void e(Exception e) {
        // A null exception is ignored. The message and the stack trace both go through e(String),
        // so they share TAG.
        if (isDebug && e != null) {
            e(e.getMessage());
            e(Log.getStackTraceString(e));
        }
    }

    /**
     * 设置是否调试
     */
    public static void setDebug(boolean isDebug) {
        LLog.isDebug = isDebug;
    }
}
