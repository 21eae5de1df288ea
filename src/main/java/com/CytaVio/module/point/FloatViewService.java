/*
 * Hosts one FloatView per service instance: onCreate builds it, showFloat and hideFloat forward to
 * it, and onDestroy tears it down. Clients reach these methods through the binder, whose
 * getService returns this service object itself.
 */
package com.CytaVio.module.point;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 悬浮球服务：持有唯一的 FloatView。FloatManger 先 startService 再 bindService，
 * 通过 FloatViewServiceBinder 拿到服务后转发显示和隐藏。
 */
public class FloatViewService extends Service {

    private FloatView mFloatView;

    @Override
    public void onCreate() {
        super.onCreate();
        // FloatView 在构造时把自己加到游戏 Activity 的窗口上
        mFloatView = new FloatView(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 悬浮球依附于游戏 Activity，服务被系统回收后不自行重建
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder; because getService hands back the object directly, it
        // works only within the same process.
        return new FloatViewServiceBinder();
    }

    public void showFloat() {
        if (mFloatView != null) {
            mFloatView.show();
        }
    }

    public void hideFloat() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatView != null) {
            mFloatView.destroy();
            // Nulling the field turns any later showFloat or hideFloat call made through a stale
            // binder into a no-op.
            mFloatView = null;
        }
    }

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }
}
