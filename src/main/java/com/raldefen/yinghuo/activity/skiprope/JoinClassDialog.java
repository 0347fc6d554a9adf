package com.raldefen.yinghuo.activity.skiprope;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.ToastUtils;

import app.dao.DataObjectDao;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 加入班级：填写姓名、学号、性别（教师加入只填姓名）。
 * byTeacher 为 true 时是教师在测试页为班级添加学生，需为学生绑定跳绳，提交给 TeacherQuizLandActivity.onMemberJoined；
 * 否则是本人加入，提交给 ClassSearchActivity.joinClass，本人绑定的跳绳一并带上。
 */
public class JoinClassDialog extends Dialog {
    private Activity activity;
    private StudentClassInfo classInfo;
    // 1-学生 2-教师
    private int role;
    private boolean byTeacher;

    private EditText nameView, numberView, ropeView;
    private RadioButton femaleButton;
    private String ropeMacAddr;

    public JoinClassDialog(@NonNull Activity activity, StudentClassInfo classInfo, int role, boolean byTeacher) {
        super(activity, R.style.dialog3);
        this.activity = activity;
        this.classInfo = classInfo;
        this.role = role;
        this.byTeacher = byTeacher;
    }

    /**
     * 绑定跳绳后回填跳绳编号
     */
    public void setRopeMacAddr(String ropeMacAddr) {
        this.ropeMacAddr = ropeMacAddr;
        if (ropeView != null) {
            ropeView.setText(ropeMacAddr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_join_class, null);
        setContentView(rootView);
        nameView = rootView.findViewById(R.id.et_name);
        numberView = rootView.findViewById(R.id.et_student_no);
        ropeView = rootView.findViewById(R.id.et_rope);
        femaleButton = rootView.findViewById(R.id.radio_female);
        if (classInfo != null) {
            ((TextView) rootView.findViewById(R.id.tv_class_name)).setText(
                    String.format(activity.getString(R.string.param_class_name), String.valueOf(classInfo.grade), classInfo.getDisplayName()));
        }
        if (role == 2) {
            rootView.findViewById(R.id.view_student_no).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gender).setVisibility(View.GONE);
        }
        if (!byTeacher) {
            rootView.findViewById(R.id.view_rope).setVisibility(View.GONE);
            if (App.getInstance().getUserInfo() != null) {
                nameView.setText(App.getInstance().getUserInfo().nickName);
                femaleButton.setChecked(App.getInstance().getUserInfo().gender == 1);
            }
        }
        if (StringUtils.isNotEmpty(ropeMacAddr)) {
            ropeView.setText(ropeMacAddr);
        }
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_bind_rope).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结果（bindData）由宿主页面的 onActivityResult(3) 交回 setRopeMacAddr
                Intent intent = new Intent(activity, CommonDeviceBindActivity.class);
                intent.putExtra("deviceType", 21);
                intent.putExtra("deviceModel", 101);
                intent.putExtra("deviceImg", R.drawable.ts_wobin);
                intent.putExtra("deviceName", "绑定" + activity.getString(R.string.label_student_skip_rope));
                activity.startActivityForResult(intent, 3);
            }
        });
        rootView.findViewById(R.id.dialog_btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = nameView.getText().toString().trim();
        if (name.length() == 0) {
            ToastUtils.show(activity, activity.getString(R.string.hint_input_real_name));
            return;
        }
        StudentClassMember member = new StudentClassMember();
        member.classId = classInfo.getId();
        member.schoolId = classInfo.schoolId;
        member.name = name;
        member.memberType = role == 2 ? 2 : 1;
        if (role != 2) {
            member.studentNumber = numberView.getText().toString().trim();
            member.gender = femaleButton.isChecked() ? 1 : 0;
        }
        if (byTeacher) {
            String rope = ropeView.getText().toString().trim();
            if (rope.length() == 0) {
                ToastUtils.show(activity, activity.getString(R.string.hint_bind_rope));
                return;
            }
            member.ropeMacAddr = rope;
            if (activity instanceof TeacherQuizLandActivity) {
                // 添加成功时由页面关闭对话框
                ((TeacherQuizLandActivity) activity).onMemberJoined(member);
            } else if (activity instanceof TeacherQuizActivity) {
                ((TeacherQuizActivity) activity).onMemberJoined(member);
            }
        } else {
            member.userId = FormatUtils.parseLongOrZero(App.getUserId());
            if (App.getInstance().getUserInfo() != null) {
                member.nickName = App.getInstance().getUserInfo().nickName;
                member.headUrl = App.getInstance().getUserInfo().getHeaderUrl();
            }
            FamilyMemberInfo.FamilyMemberBindInfo bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance()
                    .getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
            if (bindInfo != null) {
                member.ropeMacAddr = bindInfo.bindValue;
            }
            if (activity instanceof ClassSearchActivity) {
                ((ClassSearchActivity) activity).joinClass(member);
            }
        }
    }
}
