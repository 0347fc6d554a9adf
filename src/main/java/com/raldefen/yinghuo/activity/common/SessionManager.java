package com.raldefen.yinghuo.activity.common;

import android.app.Activity;

import com.raldefen.yinghuo.utils.ActivityStackManager;

/**
 * 当前页面的头部组件操作（页面在 onCreate 时已加入 ActivityStackManager，栈顶就是正在创建的页面）
 */
public class SessionManager {

    /**
     * @return 当前页面的头部组件，页面还没有注册头部时为 null
     */
    public static com.raldefen.yinghuo.widget.HeadComponent currentHead() {
        Activity activity = ActivityStackManager.getInstance().currentActivity();
        if (activity instanceof BaseNoCreateActivity) {
            return ((BaseNoCreateActivity) activity).headComponent;
        }
        return null;
    }

    /**
     * 设置当前页面的标题
     */
    public static void setTitle(String title) {
        com.raldefen.yinghuo.widget.HeadComponent head = currentHead();
        if (head != null) {
            head.setTitle(title);
        }
    }
}
