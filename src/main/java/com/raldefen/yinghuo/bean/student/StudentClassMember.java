/*
 * Stores one class member together with the live test figures shown beside them, and orders
 * members for a ranking list through compareTo.
 */
package com.raldefen.yinghuo.bean.student;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.CustomAnno;

/**
 * 班级成员（学生/教师），本地表 StudentClassMember
 */
public class StudentClassMember extends BaseDataObject implements Comparable<StudentClassMember> {

    private static final long serialVersionUID = -3914734581766183560L;

    public long classId;
    public long schoolId;
    public long userId;
    public String name;
    //0-男 1-女
    public int gender;
    public String studentNumber;
    public String headUrl;
    public int memberType;
    public String gmtCreate;
    //绑定的跳绳
    public String ropeMacAddr;

    @CustomAnno(canOverwrite=false)
    public String nickName;
    //测试中的个数、用时
    @CustomAnno(canOverwrite=false)
    public int num;
    @CustomAnno(canOverwrite=false)
    public int duration;
    //1-完成 2-签到 3-已签到
    @CustomAnno(canOverwrite=false)
    public int state;
    @CustomAnno(canOverwrite=false)
    public boolean connected;
    //1-计数跳(按用时排) 2-计时跳(按个数排)
    @CustomAnno(canOverwrite=false)
    public int skipType;

    @Override
    public int compareTo(StudentClassMember another) {
        // For skipType 1, state-1 members come before all others, and two state-1 members with
        // different durations go shortest first: durations 30 and 45 put the 30-second member
        // ahead.
        if (skipType == 1) {
            // 计数跳：已完成的在前，用时短的在前
            if (state == 1 && another.state != 1) {
                return -1;
            }
            if (state != 1 && another.state == 1) {
                return 1;
            }
            if (state == 1 && duration != another.duration) {
                return Integer.compare(duration, another.duration);
            }
        }
        // All other cases, including every other skipType and two unfinished members, sort by num
        // descending because the arguments are swapped: 120 comes before 80.
        return Integer.compare(another.num, num);
    }
}
