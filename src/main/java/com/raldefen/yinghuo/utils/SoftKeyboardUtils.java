/*
 * Detects the soft keyboard by watching the global layouts of the activity's decor view. On each
 * layout it compares the root view's height with the bottom of the visible window frame. The
 * anonymous listener remembers the last height and visibility it reported, so it only calls back
 * when one of them changes.
 */
package com.raldefen.yinghuo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：比较窗口可见区域与根视图的高度差。
 */
public final class SoftKeyboardUtils {

    private SoftKeyboardUtils() {
    }

    public interface OnSoftKeyboardChangeListener {
        /**
         * @param softKeyboardHeight 键盘占去的高度（像素），收起时为 0 附近的值
         * @param visible            键盘是否显示
         */
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    /**
     * 在页面根视图上注册布局监听；高度差超过根视图高度的 1/4 视为键盘显示。首次布局及状态或高度变化时回调。
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, a height the calculation never yields, so the first layout always
            // reports.
            private int lastHeight = -1;
            private boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Example: a root of 2000 px and a visible frame bottom of 1200 px give 800 px,
                // which is over 2000 / 4 = 500, so the keyboard counts as visible. A bottom of
                // 1900 gives 100, under the threshold. Math.max turns a negative difference into
                // 0.
                int keyboardHeight = Math.max(0, rootHeight - rect.bottom);
                boolean visible = keyboardHeight > rootHeight / 4;
                if (keyboardHeight != lastHeight || visible != lastVisible) {
                    lastHeight = keyboardHeight;
                    lastVisible = visible;
                    listener.onSoftKeyBoardChange(keyboardHeight, visible);
                }
            }
        });
    }
}
