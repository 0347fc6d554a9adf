/*
 * Static helpers turning a jump count into a calorie estimate and an assignment's mode into
 * display text.
 */
package com.raldefen.yinghuo.helper;

import android.content.Context;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.utils.DateUtils;

/**
 * 运动量计算与跳绳模式说明
 */
public class SportCalculator {

    private static final float ROPE_MET = 11.8f;// 跳绳（约每分钟120次）的代谢当量
    private static final float JUMPS_PER_HOUR = 120f * 60f;

    private SportCalculator() {
    }

    /**
     * 跳绳消耗（千卡）= 代谢当量 × 体重(kg) × 时长(小时)，时长按每分钟120次由次数折算
     */
    public static float jumpCaloriesByCount(int count, float weightKg) {
        // Example: 600 jumps at 50 kg gives 11.8 × 50 × 600 / 7200, about 49.2 kcal; a weight of 0
        // gives 0.
        return ROPE_MET * weightKg * count / JUMPS_PER_HOUR;
    }

    /**
     * 作业的跳绳模式说明，如"计数跳：100个"（taskSubType：2 计数，1 计时（秒），4 自由跳，其他 一分钟测试）
     */
    public static String getModeDescription(int taskSubType, Context context, int taskValue) {
        switch (taskSubType) {
            case 2:
                // Counted and free modes append taskValue with the count unit; timed mode formats
                // it as a duration.
                return context.getString(R.string.skiprope_mode1) + "：" + taskValue + context.getString(R.string.unit_ge);
            case 1:
                // 计时跳的 taskValue 是秒数（布置作业时按分钟*60 保存）
                return context.getString(R.string.skiprope_mode3) + "：" + DateUtils.formatSeconds(taskValue);
            case 4:
                return context.getString(R.string.skip_ziyou) + "：" + taskValue + context.getString(R.string.unit_ge);
            // Any taskSubType other than 1, 2 or 4, including 0, falls to the one-minute test
            // label.
            default:
                return context.getString(R.string.label_one_minute_test);
        }
    }
}
