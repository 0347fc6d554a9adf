/*
 * Shows short toasts through one shared Toast field. Calls from other threads are re-posted to the
 * main looper, so the field is only read and written on the main thread. show cancels the previous
 * toast before making the next one.
 */
package com.raldefen.yinghuo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全应用共用一个 Toast：新的提示替换正在显示的提示，hide() 可取消它。可在任意线程调用。
 */
public final class ToastUtils {

    private static Toast toast;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
            return;
        }
        hide();
        // The application context is used so the stored Toast does not keep a reference to the
        // calling activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
