/*
 * Carries only the user's jump count for one scheduled day, beyond what BaseDataObject provides.
 */
package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseDataObject;

/**
 * 我在某天作业安排中的跳绳成绩
 */
public class StudentClassTaskRopeRecord extends BaseDataObject {

    private static final long serialVersionUID = 7706297283617146601L;

    public int num;
}
