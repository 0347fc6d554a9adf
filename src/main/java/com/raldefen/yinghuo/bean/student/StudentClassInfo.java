package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

/**
 * 班级信息
 */
public class StudentClassInfo extends BaseDataObject {

    private static final long serialVersionUID = 2283066467401922478L;

    public String name;
    public int grade;
    public long schoolId;
    public String schoolName;
    public String headUrl;
    //班级号，学生按班级号加入班级
    public String classCode;
    //我在该班级中的成员信息
    public StudentClassMember member;
    public List<StudentClassTask> tasks;

    /**
     * 班级名称，纯数字时补上“班”
     */
    public String getDisplayName() {
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        if (name.matches("\\d+")) {
            return name + "班";
        }
        return name;
    }
}
