/*
 * Models a class jump-rope assignment with its date range, mode, goal and weekday repeat flags,
 * and nests the shapes used around it: the teacher's submission wrapper, the uploaded exercise
 * record with extra parameters and per-segment rates, a record synced from a rope with its upload
 * state, and a daily ranking row. ClassDayRank ordering reads the static jumpType, so it must be
 * set before rank lists are sorted.
 */
package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.CustomAnno;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级跳绳作业（计划），本地表 StudentClassTask
 */
public class StudentClassTask extends BaseDataObject {

    private static final long serialVersionUID = 3261409918822637131L;

    public long classId;
    public long userId;
    //当天作业安排id
    public long taskScheduleId;
    public String name;
    //开始、结束日期 yyyy-MM-dd
    public String startDate;
    public String endDate;
    public int taskType;
    //1-计时跳(分钟) 2-计数跳(个) 4-自由跳
    public int taskSubType;
    /**
     * Its meaning depends on taskSubType; SportCalculator.getModeDescription turns the pair into
     * display text.
     */
    public int taskValue;
    //每周重复：1-是 0-否
    public int sun;
    /**
     * Each weekday is its own flag: a task repeating on Monday and Wednesday has mon and wed at 1
     * and the other five at 0.
     */
    public int mon;
    public int tue;
    public int wed;
    public int thu;
    public int fri;
    public int sat;
    public String gmtCreate;

    /**
     * These per-day values match StudentClassRes.DayTaskDetail: the schedule, the user's own
     * result and the counts.
     */
    @CustomAnno(canOverwrite=false)
    public StudentClassTaskSchedule taskSchedule;
    @CustomAnno(canOverwrite=false)
    public StudentClassTaskRopeRecord myRecord;
    @CustomAnno(canOverwrite=false)
    public int finishedNum;
    @CustomAnno(canOverwrite=false)
    public int totalNum;
    @CustomAnno(canOverwrite=false)
    public boolean finished;

    /**
     * 教师布置作业提交数据（与其他提交的实体一样带 id，HttpUtils 按顶层 id 为 0 略去各层的 id）
     */
    public static class TaskData extends BaseDataObject {
        public List<StudentClassTask> tasks;
        /**
         * Typed as Object, so the ids are serialized as whatever boxed values the caller adds.
         */
        public List<Object> classIds;
    }

    /**
     * 运动记录上传数据
     */
    public static class TaskProceedRecord extends BaseDataObject {
        private static final long serialVersionUID = -2519520917290315367L;
        //100-跳绳 1000~1007 AI运动
        public int actionType;
        //1-自由训练 100-作业 200-活动
        public int bizType;
        public int calorie;
        public int duration;
        public String startTime;
        public String endTime;
        public int num;
        public int mainValue;
        public long userId;
        public long classId;
        public long memberId;
        public long taskId;
        //绊绳次数
        public int otherValue1;
        //最大连跳
        public int otherValue2;
        //跳绳模式
        public int otherValue3;
        //计时秒数
        public int otherValue4;
        public TaskRecordExtra params;
    }

    /**
     * 运动记录扩展参数
     */
    public static class TaskRecordExtra implements Serializable {
        private static final long serialVersionUID = 6014577245032860371L;
        //是否完成要求 1-是 0-否
        public int isComplete;
        public long scheduleId;
        public int score;
        public int rateStar;
        public int gender;
        public int grade;
        public long classStudentId;
        public long activityId;
        public long signId;
        /**
         * Declared as ArrayList, which is Serializable, so the extra object serializes together
         * with its segments.
         */
        public ArrayList<RecordBpm> bpmsRecord;
        public float maxBpm;
    }

    /**
     * 分段心率/频率
     */
    public static class RecordBpm implements Serializable {
        private static final long serialVersionUID = -6622946395512283546L;
        public float num;
        public int serialNo;
    }

    /**
     * 跳绳同步的一条记录
     */
    public static class RecordItem {
        public int count;
        public int duration;
        public int breakOffCount;
        public int continuous;
        public String startTime;
        public String endTime;
        public int serialNo;
        //0-待上传 1-上传中 2-已上传 3-失败
        public int uploadState;
        /**
         * The constructor sets neither field, so a new item starts with uploadState 0, pending,
         * and needUpload true.
         */
        public boolean needUpload = true;

        /**
         * Takes breakOffCount before continuous, while SkipRopeCmdHelper's record layout stores
         * the consecutive count before break-offs, so arguments follow this signature, not byte
         * order.
         */
        public RecordItem(int count, int duration, int breakOffCount, int continuous, String startTime, String endTime, int serialNo) {
            this.count = count;
            this.duration = duration;
            this.breakOffCount = breakOffCount;
            this.continuous = continuous;
            this.startTime = startTime;
            this.endTime = endTime;
            this.serialNo = serialNo;
        }
    }

    /**
     * 班级作业当日完成排行
     */
    public static class ClassDayRank implements Serializable, Comparable<ClassDayRank> {
        private static final long serialVersionUID = 4409214917716420390L;
        //作业类型，2-计数跳达到目标的按用时排，其他按个数排
        public static int jumpType;

        public long id;
        public long classStudentId;
        public int num;
        public int duration;
        public int rateStar;
        public int rank;
        public String headUrl;
        public String name;
        public String studentNumber;
        public String teacherComm;
        public int teacherLike;
        //0-男 1-女
        public int gender;
        //1-已达到作业目标
        public int isComplete;

        @Override
        public int compareTo(ClassDayRank another) {
            if (jumpType == 2) {
                // 达到目标的在前，按用时短的排；未达到的按个数排
                if (isComplete != another.isComplete) {
                    // Swapped arguments put the higher isComplete first, so 1 precedes 0 whatever
                    // the counts.
                    return Integer.compare(another.isComplete, isComplete);
                }
                if (isComplete == 1) {
                    // Two completed rows with equal durations compare as 0 here and never fall
                    // through to num.
                    return Integer.compare(duration, another.duration);
                }
            }
            // Reached for every other jumpType and for two incomplete rows under type 2: higher
            // num first, so 150 precedes 90.
            return Integer.compare(another.num, num);
        }
    }
}
