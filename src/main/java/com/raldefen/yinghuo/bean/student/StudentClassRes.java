/*
 * Declares the reply shapes the server sends for classes and assignments, each extending
 * BaseResponse, plus client-side groupings built from them. The outer class carries four
 * independent lists; TasksRes wraps a whole StudentClassRes as its data, so those lists are read
 * one level down.
 */
package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.bean.common.SportCommonBean;

import java.io.Serializable;
import java.util.List;

/**
 * 班级、作业相关的服务器返回
 */
public class StudentClassRes extends BaseResponse {

    private static final long serialVersionUID = -5340118035812440529L;

    /**
     * Nothing initializes these lists, so each stays null unless the reply contains it.
     */
    public List<TeacherClassData> data;
    public List<StudentClassTask> tasks;
    public List<DayTaskBean> dayTasks;
    public List<StudentClassInfo> infos;

    /**
     * 班级及我在班级中的身份
     */
    public static class TeacherClassData implements Serializable {
        private static final long serialVersionUID = 1822580941187416650L;
        public StudentClassInfo schoolClass;
        public SchoolBean school;
        public StudentClassMember teacher;
        public StudentClassMember student;
        public UserInfo userAccount;
    }

    public static class ClassAddRes extends BaseResponse {
        public TeacherClassData data;
    }

    public static class JoinClassRes extends BaseResponse {
        public StudentClassMember data;
    }

    /**
     * Adds no fields, so only what BaseResponse holds is read from this reply.
     */
    public static class ClazzRes extends BaseResponse {
    }

    public static class TasksRes extends BaseResponse {
        /**
         * Nested StudentClassRes: a tasks reply is read as data.tasks, data.dayTasks and so on.
         */
        public StudentClassRes data;
    }

    public static class TaskCompleteRes extends BaseResponse {
        public SportCommonBean.SportRes data;
    }

    public static class TaskRecordBean extends BaseResponse {
        public TaskItem data;
        /**
         * The task is carried both here and inside data as TaskItem.task.
         */
        public StudentClassTask task;
    }

    /**
     * 某次作业安排的完成情况
     */
    public static class TaskItem {
        public List<StudentClassTask.ClassDayRank> records;
        public StudentClassTask task;
        public int totalNum;
        public int finishedNum;
    }

    /**
     * 某天的作业安排
     */
    public static class DayTaskBean {
        public String exeDate;
        public List<DayTaskDetail> taskDetails;
    }

    public static class DayTaskDetail {
        /**
         * Pairs one day's schedule with the current user's result for it and the day's completion
         * counts.
         */
        public StudentClassTaskSchedule taskSchedule;
        public StudentClassTaskRopeRecord myRecord;
        public int finishedNum;
        public int totalNum;
    }

    /**
     * 按天归集的作业（客户端）
     */
    public static class DayTasks {
        /**
         * Unlike DayTaskBean it holds StudentClassTask items directly, whose own fields carry
         * schedule and result.
         */
        public String date;
        public List<StudentClassTask> tasks;
        public int finishedNum;
        public int totalNum;
    }

    /**
     * 有作业、无作业的班级（客户端）
     */
    public static class ClassTaskInfo implements Serializable {
        /**
         * Serializable like TeacherClassData, unlike the other nested helpers, so it can pass
         * through Java serialization with its two lists.
         */
        private static final long serialVersionUID = -7408567335425366711L;
        public List<StudentClassInfo> infos;
        public List<StudentClassInfo> noWorkInfos;
    }
}
