/*
 * Reports network connectivity in two ways. Static and instance checks inspect the active network
 * on demand. A background thread started by start() polls checkNetwork every checkIntervalMillis
 * and passes each result to the registered OnNetWorkEvent listener. stop() sets a volatile flag
 * that the loop reads, so polling ends after the current check or sleep. On exit the thread clears
 * its own reference, so a later start() creates a new one.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {
    private Context context;
    private Thread thread = null;
    private volatile boolean stopped = false;
    /**
     * Static, so changing it affects every helper; it is read again before each sleep.
     */
    public static int checkIntervalMillis = 3000; // 网络监测间隔
    private NetWorkHelper.OnNetWorkEvent listener;

    public NetWorkHelper(Context context) {
        this.context = context;
    }

    /**
     * True only when there is an active network that is both available and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * Checks only the type, so an active Wi-Fi network counts even when it is not yet connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        return isWiFi;
    }

    public void stop() {
        this.stopped = true;
    }

    public boolean checkNetwork() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    public void setOnNetWorkEvent(NetWorkHelper.OnNetWorkEvent listener) {
        this.listener = listener;
    }

    public void start() {
        // stopped is reset before the thread check, so calling start() while the previous thread
        // is still sleeping keeps that thread running instead of creating another.
        this.stopped = false;
        if (this.thread != null) {
            return;
        }

        if (this.thread == null) {
            this.thread = new Thread(monitorTask);
        }

        if (this.thread != null) {
            this.thread.start();

        }
    }

    /**
     * 用于监测网络的异步子线程。
     */
    public Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                boolean b = checkNetwork();
                if (listener != null) {
                    listener.detectionNetWorkEvent(b);
                }
                // The second check lets a stop() made inside the listener end the loop without
                // waiting through another sleep.
                if (stopped) {
                    break;
                }
                try {
                    Thread.sleep(NetWorkHelper.checkIntervalMillis);
                } catch (Exception ex) {
                }
            }
            // Clearing the reference lets the next start() create and start a fresh thread.
            thread = null;
        }
    };

    //自定义类型传参
    public static interface OnNetWorkEvent {

        // 执行监测动作
        public boolean detectionNetWorkEvent(boolean netOpened);

    }

}
