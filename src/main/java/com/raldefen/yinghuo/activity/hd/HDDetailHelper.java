package com.raldefen.yinghuo.activity.hd;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.SessionManager;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.widget.HeadComponent;

/**
 * 活动页面头部的辅助操作，作用于当前页面的头部组件
 */
public class HDDetailHelper {

    /**
     * 进入活动列表：清除上次查看的活动详情
     */
    public static void init() {
        AppSession.getInstance().hdDetail = null;
    }

    /**
     * 隐藏右侧的菜单按钮（详情未读取或无权操作时）
     */
    public static void hideMenuButton() {
        HeadComponent head = SessionManager.currentHead();
        if (head != null) {
            head.hideRightButton();
        }
    }

    /**
     * 显示右侧的菜单按钮
     */
    public static void showMenuButton() {
        HeadComponent head = SessionManager.currentHead();
        if (head != null) {
            head.setRightImage(R.drawable.hd_more_edit);
        }
    }

    /**
     * 标题显示团队名称
     */
    public static void setTeamName(String name) {
        HeadComponent head = SessionManager.currentHead();
        if (head != null) {
            head.setTitle(name);
        }
    }
}
