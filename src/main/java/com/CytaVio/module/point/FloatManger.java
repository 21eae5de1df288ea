/*
 * Starts and binds a floating-view service, then passes show and hide requests to it once the
 * binding is live. intentService runs FloatWindowManager's checkMIUIAndMeiZu first, then both
 * starts and binds the service. The connection callback stores the service instance in
 * mFloatViewService, which showFloatingView and hideFloatingView read. Before the binding
 * completes, and after destroy or a disconnect, that field is null and show and hide do nothing.
 */
package com.CytaVio.module.point;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.CytaVio.module.point.permission.FloatWindowManager;

public class FloatManger {
    private static FloatManger instance;
    /**
     * Set only by the connection callbacks and destroy; null whenever no binding is live.
     */
    private FloatViewService   mFloatViewService;

    private FloatManger() {
    }

    public static FloatManger getInstance() {
        if (instance == null) {
            synchronized (FloatManger.class) {
                instance = new FloatManger();
            }
        }
        return instance;
    }

    public void intentService(Context context) {
        FloatWindowManager.getInstance().checkMIUIAndMeiZu(context);

        Intent mIntent = new Intent(context, FloatViewService.class);
        context.startService(mIntent);
        // Starting it as well as binding keeps the service alive until destroy stops it, not only
        // while bound.
        context.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void showFloatingView() {
        if (mFloatViewService != null) {
            mFloatViewService.showFloat();
        }
    }

    public void hideFloatingView() {
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    public void destroy(Context context) {
        // Any exception from stopping or unbinding is dropped, so destroy never throws to its
        // caller.
        try {
            Intent mIntent = new Intent(context, FloatViewService.class);
            context.stopService(mIntent);
            context.unbindService(mServiceConnection);
            // An explicit unbind never calls onServiceDisconnected.
            mFloatViewService = null;
        } catch (Exception e) {
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to FloatViewService.FloatViewServiceBinder, whose getService
            // returns the service instance to call directly.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFloatViewService = null;
        }
    };
}
