/*
 * Holds one activity record as public fields, with nested types for its sign-up settings, scoring
 * fields and extra attachment data, plus the SQL that creates a local ActivityInfo table.
 * Instances are ordered through compareTo, which reads only exeStatus and exeStartTime. Every
 * other field is carried as plain data with no logic. Start times stay strings and are parsed by
 * DateUtils.parseDateTime only while comparing.
 */
package com.raldefen.yinghuo.bean.hd;

import androidx.annotation.NonNull;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ActivityInfo extends BaseDataObject implements Comparable<ActivityInfo>{

    /**
     * Columns are joined by plain string concatenation, so the Java comments between them never
     * reach the SQL, and the final ")" closes the column list. IF NOT EXISTS makes a second run a
     * no-op, so this will not add or alter columns on a table that already exists. Column names do
     * not match this class's own field names one to one: there is a startTime column, but no
     * exeStartTime column.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS ActivityInfo(" +
                "id long PRIMARY KEY," +
                "userId  long," +
                "actId INTEGER,"+
                "actSubType INTEGER,"+
                "actType INTEGER,"+
                "organizerId INTEGER,"+
                "organizerName varchar(25),"+
                "organizerNickName varchar(25),"+
                "consultTel varchar(25),"+
                "actStatus INTEGER,"+
                "signType INTEGER,"+
                //照片签到精度
                "signPrecision INTEGER,"+
                //集合范围
                "gatherRange INTEGER,"+
                "receiveEmail varchar,"+
                "endType INTEGER,"+
                "history INTEGER,"+
                //事件名称
                "name varchar,"+
                //活动图
                "photo varchar,"+
                //摘要
                "content varchar(30),"+
                //活动开始时间
                "startTime varchar(20),"+
                //活动结束时间
                "endTime varchar(20),"+
                //开始签名时间
                "signTime varchar(20),"+
                //结束签名时间
                "signEndTime varchar(20),"+
                //限制人数
                "maxPerson INTEGER,"+
                //最小人数
                "minPerson INTEGER,"+
                "signPerson INTEGER,"+
                //签到范围
                "range INTEGER,"+
                "groupId INTEGER,"+
                "groupName varchar,"+
                "share_url varchar,"+
                "third_url varchar,"+
                //约跑类型
                "yuepao_type INTEGER,"+
                //约跑参与人数
                "yuepao_param INTEGER,"+
                //密码
                "password varchar,"+
                //报名费用
                "entryFee INTEGER,"+
                //报名花费
                "expenses varchar(4),"+
                //退款规则类型
                "refundType varchar(4),"+
                //活动结束前 多少小时不可报名
                "signBeforeEnd INTEGER,"+
                //活动标签
                "activitylabel INTEGER,"+
               //1人工结束 0自动结束
                "overFlag INTEGER,"+
                //官方签名授权id
                "offficialsignid INTEGER,"+
                "joinPwd varchar,"+
                "sportId INTEGER,"+
                //难度
                "difficulty INTEGER,"+
                //活动模式
                "actionMode INTEGER,"+
                //组队个数限制
                "maxTeamNum INTEGER,"+
                //组队人数限制
                "maxTeamUser INTEGER,"+
                "winType INTEGER,"+
                "teamId LONG,"+
                "memberId LONG,"+
                "comments varchar"+")";

    //赛事Id
    public int actId;
    public int exeType;
    //赛事名称
    public String name;
    //组织者
    public String organizer;
    public String createBy;
    public String remark;
    public String createTime;
    public String activityRule;
    //图1
    public String picUrl1;
    //图片2
    public String picUrl2;
    //图片3
    public String picUrl3;
    //开始时间
    public String exeStartTime;
    //结束时间
    public String exeEndTime;
    //展示开始时间
    public String showStartTime;
    //展示结束时间
    public String showEndTime;
    //1运动 2跑团
    public int activityType;
    //活动评分维度等附加信息
    public List<HDExtData> exeFields;

    /**
     * Separate from HDAttachData.consultTel; nothing here copies one value into the other.
     */
    public String consultTel;
    //统计来源 0是自己的 1是电脑转换 2是被分享的
    public int history;
    //个人或 队伍
    public int actionType;
    public long schoolId;
    public HDAttachData extData;
    public long userId;
    public int activityStatus;
    public int orderFixedType;
    //成绩比较方式:0成绩高胜1成绩低胜,2总时长3均速
    public int orderType;
    //数值
    public int orderFixedNum;
    /**
     * Read by compareTo: 2 sorts first and 3 sorts last. Any other value, including 0 when unset,
     * falls through to start-time ordering.
     */
    public int exeStatus;

    public String signStartTime;
    public String signEndTime;

    public String activityDetail;

    public long classId;

    /**
     * Sign-up settings sent with an activity, as used by ActionUpload.signSetting and
     * HDDetail.signSetting.
     */
    public static class ActivitySetting{
        public long id;
        public long orgTemplateId;
        //是否必填 1必填 0选填
        public int requiredName;
        public int requiredPhone;
        public int requiredOrg;
        public int requiredPasswd;
        //口令
        public String passwd;
        public String createTime;
        public String remark;
    }

    //分类字段
    public static class HDExtData{
        /**
         * id stays 0 when built through either constructor, and the no-argument one leaves
         * exeFieldName null. This is a different type from HDDataBean.HDExtData; exeFields and
         * ActionUpload.exeFields hold this one.
         */
        public int id;
        public String exeFieldName;

        public HDExtData(String exeFieldName) {
            this.exeFieldName = exeFieldName;
        }

        public HDExtData() {
        }
    }

    //额外字段
    public static class HDAttachData extends BaseDataObject implements Serializable{
        //电话
        public String consultTel;
        /**
         * These flag fields are Strings here, while signType and difficulty are ints.
         */
        public String depMust;
        public int difficulty;
        public String idCardMust;
        public String joinPwd;
        public String nameMust;
        public String signBeforeEnd;
        public String v;
        public String telMust;
        //签名方式 1签名 2镜像 3扫码
        public int signType;
    }

    // 进行中的排在前面，已结束的排在后面，其余按开始时间倒序
    @Override
    public int compareTo(@NonNull ActivityInfo o) {
        // Status is checked before time. A record with exeStatus 2 beats any other status, and one
        // with 3 loses to any other. So for statuses 2 and 3 the first branch returns -1 before
        // the checks for 3 are reached. Pairs with the same status, or both outside 2 and 3, go on
        // to start time.
        int thisStatus = this.exeStatus;
        int oStatus = o.exeStatus;
        if(thisStatus == 2 && oStatus!= 2){
            return -1;
        }else if(oStatus == 2 && thisStatus != 2){
            return 1;
        }else if(thisStatus == 3 && oStatus!=3){
            return 1;
        }else if(oStatus == 3 && thisStatus != 3){
            return -1;
        }
        // If either start time is empty, the pair counts as equal (0), whatever the other record's
        // time is.
        if(StringUtils.isEmpty(this.exeStartTime) || StringUtils.isEmpty(o.exeStartTime)){
            return 0;
        }
        try {
            // The operands are swapped so the order is descending. If this starts later than o,
            // o's date is the earlier one, compareTo gives a negative result, and this sorts
            // first.
            Date thisOne = DateUtils.parseDateTime(o.exeStartTime);
            Date another = DateUtils.parseDateTime(this.exeStartTime);
            return thisOne.compareTo(another);
        } catch (Exception e) {
            // Any exception thrown while parsing or comparing falls back to 0, treating the pair
            // as equal.
            return 0;
        }
    }
}
