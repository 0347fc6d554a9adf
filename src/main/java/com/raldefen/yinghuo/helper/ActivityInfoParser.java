package com.raldefen.yinghuo.helper;

import android.database.sqlite.SQLiteDatabase;

import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.bean.hd.HdInfoDetailDto;
import com.raldefen.yinghuo.bean.hd.HdInfoDetailDtoRes;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动信息解析工具
 */
public class ActivityInfoParser {

    /**
     * 从 JSON 字符串解析活动信息列表
     *
     * @param responseStr 服务器响应 JSON 字符串
     * @param database 数据库
     * @return 活动信息列表，解析失败返回 null
     */
    public static List<ActivityInfo> parseActivities(String responseStr, int infoType, int dayOfYear, SQLiteDatabase database) {
        return parseActivitiesByTag(responseStr, infoType, dayOfYear, database, null);
    }

    /**
     * 从 JSON 字符串解析活动信息列表
     *
     * @param responseStr 服务器响应 JSON 字符串
     * @param database 数据库
     * @param yearMonth 可为 null
     * @return 活动信息列表，解析失败返回 null
     */
    public static List<ActivityInfo> parseActivitiesByTag(String responseStr, int infoType, int dayOfYear, SQLiteDatabase database, String yearMonth) {
        HdInfoDetailDtoRes infoDetail = JsonUtils.fromJson(responseStr, HdInfoDetailDtoRes.class);
        if (infoDetail == null) {
            return null;
        }

        List<HdInfoDetailDto> dtoList = infoDetail.getActionDetailAllList();
        List<ActivityInfo> result = new ArrayList<>();
        if (dtoList != null && dtoList.size() > 0) {
            for (HdInfoDetailDto dto : dtoList) {
                ActivityInfo info = toActivityInfoByTag(infoType, dayOfYear, dto, database, yearMonth);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 将 HdInfoDetailDto 转换为 ActivityInfo
     */
    public static ActivityInfo toActivityInfo(int infoType, int dayOfYear, HdInfoDetailDto dto, SQLiteDatabase database) {
        return toActivityInfoByTag(infoType, dayOfYear, dto, database, null);
    }

    /**
     * 将 HdInfoDetailDto 转换为 ActivityInfo
     */
    public static ActivityInfo toActivityInfoByTag(int infoType, int dayOfYear, HdInfoDetailDto dto, SQLiteDatabase database, String yearMonth) {
        ActivityInfo curInfo = new ActivityInfo();
        return curInfo;
    }
}
