package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.List;

/**
 * 班级跳绳测试
 */
public class SkipRopeQuiz extends BaseDataObject {

    private static final long serialVersionUID = 8946513826424707393L;

    //0-等待 1-开始 2-结束
    public int testStatus;
    public long classId;
    //班级教师成员id
    public long memberId;
    public int testType;
    public int testSubType;
    public int testValue;
    public long classTeacherId;
    public String gmtCreate;

    /**
     * 测试返回，也用于提交测试成绩
     */
    public static class QuizResponse extends BaseResponse {
        public SkipRopeQuiz data;
        public long classId;
        public long testId;
        public List<SkipRopeQuizItem> records;
        //测试列表
        public List<SkipRopeQuiz> rows;
    }

    public static class QuizDetailResponse extends BaseResponse {
        public SkipRopeQuiz data;
        public List<SkipRopeQuizItem> records;
    }

    /**
     * 一名学生的测试成绩
     */
    public static class SkipRopeQuizItem {
        //用时，秒*100
        public int duration;
        public int num;
        public int calorie;
        public String startTime;
        public String endTime;
        public int jumpType;
        public int isComplete;
        public int gender;
        public String headUrl;
        public long classStudentId;
        public String name;
        public long userId;
        public String studentNumber;
        public long testId;
        public int rateStar;
        //百分制得分
        public int score;
    }
}
