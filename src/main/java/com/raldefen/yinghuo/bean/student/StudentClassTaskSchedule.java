/*
 * Ties one execution date to a task and its class; StudentClassTask and DayTaskDetail each hold
 * one as taskSchedule.
 */
package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseDataObject;

/**
 * 作业的某一天安排
 */
public class StudentClassTaskSchedule extends BaseDataObject {

    private static final long serialVersionUID = -1880523508436905183L;

    public long classId;
    public long taskId;
    //执行日期 yyyy-MM-dd
    public String exeDate;
}
