/*
 * Process-wide singleton list of open activities, kept in the order they were added and guarded by
 * the instance lock. Adding ignores null and duplicates, and currentActivity reads the last entry.
 * finishAllActivities snapshots and clears the list before finishing, so later removeActivity
 * calls from those pages find nothing. isAppForeground asks the system process list instead of
 * this list.
 */
package com.raldefen.yinghuo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的页面（BaseActivity 在创建时加入、销毁时移除），用于退出登录时一次关闭全部页面。
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    /**
     * Created lazily on first call under the class lock.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最后加入的页面（页面在 onCreate 中加入，创建过程中就是它自己），没有时为 null
     */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭所有记录的页面（后打开的先关）并清空记录
     */
    public void finishAllActivities() {
        List<Activity> list;
        synchronized (this) {
            // Copied and cleared under the lock, then finished outside it, so finish() runs
            // without holding the lock.
            list = new ArrayList<>(activities);
            activities.clear();
        }
        // Walks from the end, so pages opened later are finished first. Pages already finishing
        // are skipped.
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 本进程是否在前台（有可见的页面）
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches by pid or by a process name equal to the package name. The first match
            // decides, and the result is true only for IMPORTANCE_FOREGROUND.
            if (info.pid == pid || context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
