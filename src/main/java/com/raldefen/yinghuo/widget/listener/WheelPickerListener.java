package com.raldefen.yinghuo.widget.listener;

import com.raldefen.yinghuo.widget.WheelPickerView;

/**
 * 转轮滚动监听变化
 */

public interface WheelPickerListener {

    /**
     * value变化 滚动中
     */
    void onValueChangeInScrolling(WheelPickerView wheelPickerView, int oldVal, int newVal);

    /**
     * value变化 滚动结束
     */
    void onValueChange(WheelPickerView wheelPickerView, int oldVal, int newVal);

    /**
     * 滚动状态变化
     */
    void onScrollStateChange(WheelPickerView wheelPickerView, int state);

    /**
     * 根据原值计算获得的新值
     * @param wheelPickerView 时间轮
     * @param oldVal
     * @param newVal
     * @param data 原有数据
     */
    void onValueChangeRelativeToRaw(WheelPickerView wheelPickerView, int oldVal, int newVal, String[] data);

    /**
     * 滚动状态
     * 不滚动
     */
    int SCROLL_STATE_IDLE = 0;

    /**
     * 滚动状态
     * 触摸滚动
     */
    int SCROLL_STATE_TOUCH_SCROLL = 1;

    /**
     * 滚动状态
     * 抛滚
     */
    int SCROLL_STATE_FLING = 2;

}
