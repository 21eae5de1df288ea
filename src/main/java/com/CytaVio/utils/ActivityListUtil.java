/*
 * Keeps a list of opened login screens as weak references, so tracking never keeps an Activity
 * alive. Both public methods are synchronized and prune collected or finishing entries first. As a
 * result, getLastActivity returns the newest screen still in use.
 */
package com.CytaVio.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录 SDK 打开的登录相关界面（弱引用，已关闭的界面自动跳过）
 */
public class ActivityListUtil {

    /**
     * The newest entry is at the end; the list is only touched while the class lock is held.
     */
    private static final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

    public static synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        clean();
        activityList.add(new WeakReference<Activity>(activity));
    }

    /**
     * 最后打开且未关闭的界面，没有时返回 null
     */
    public static synchronized Activity getLastActivity() {
        clean();
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1).get();
    }

    /**
     * 移除已回收或已关闭的界面
     */
    private static void clean() {
        Iterator<WeakReference<Activity>> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null || activity.isFinishing()) {
                iterator.remove();
            }
        }
    }
}
