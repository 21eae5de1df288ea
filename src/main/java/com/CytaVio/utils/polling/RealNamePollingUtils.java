/*
 * Sends a periodic tick to the server from a background Timer. Each tick carries the current
 * user's uid and the SDK's current real-name and adult values. startPolling creates the shared
 * timer and task when they are missing and schedules the task at once. stopPolling cancels both
 * and clears them, so a later start builds fresh ones. Calling startPolling twice without a stop
 * leaves the first schedule running, because scheduling the same task again throws and the error
 * is caught.
 */
package com.CytaVio.utils.polling;

import android.util.Log;

import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.UserManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 实名认证轮询
 * 用于定时通知服务器
 */

public class RealNamePollingUtils {


    private static Timer timer;
    private static AlarmTask alarmTask;


    /**
     * 开始轮询
     * @param time 间隔时间 (为 s 单位)
     */
    public static void startPolling(int time) {
        try {
            if (timer == null)
                timer = new Timer();

            if (alarmTask == null)
                alarmTask = new AlarmTask();

            /*
            第一个参数,需要执行的任务方法
            第二个参数,第一次执行任务的时间与当前时间的间隔 （毫秒为单位），当然如果任务需要立即执行，将其值设为0
            第三个参数,上个任务执行后到下个任务执行的间隔时间（毫秒为单位）
            */
            timer.schedule(alarmTask, 0, time * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭轮询
     */
    public static void stopPolling() {
        try {
            if (timer != null) {
                // Cancelling the Timer ends its background thread.
                timer.cancel();
                timer = null;
            }

            if (alarmTask != null) {
                alarmTask.cancel();
                alarmTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class AlarmTask extends TimerTask {

        @Override
        public void run() {
            // The catch matters: an exception escaping a TimerTask would end the Timer thread and
            // stop all later ticks.
            try {
                Log.w("注意","下面出现的日志，不影响游戏，可以忽略。");
                //定时发送
                RetrofitUtil.getInstance().timerTick(UserManager.getInstance().getUser().getUid(),
                        LSDK.getInstance().getRealAtPresent(), LSDK.getInstance().getAdultAtPresent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
