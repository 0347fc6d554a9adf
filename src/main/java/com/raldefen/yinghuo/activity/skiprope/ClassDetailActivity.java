package com.raldefen.yinghuo.activity.skiprope;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级详情（extra classInfo、title）。
 * 老师：查看学生、移出学生、修改或删除班级；学生：查看自己加入的班级和同学、退出班级。
 * 班级有变化或退出班级时返回 RESULT_OK。
 */
public class ClassDetailActivity extends BaseActivity implements SkipRopeClassModel.CallBack {
    private SkipRopeClassModel classModel;
    private StudentClassInfo classInfo;
    private boolean teacherSide;
    private List<StudentClassMember> members = new ArrayList<>();
    private MemberAdapter adapter;
    private TextView classNameText, schoolText, codeText, countText;
    private int removePosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.class_detail_activity;
    }

    @Override
    public void initParams() {
        classModel = new SkipRopeClassModel(this);
        classInfo = (StudentClassInfo) getIntent().getSerializableExtra("classInfo");
        if (classInfo != null && classInfo.member != null) {
            teacherSide = classInfo.member.memberType == 2;
        } else {
            teacherSide = App.getInstance().getRoleType() >= 2;
        }
    }

    @Override
    public void initViews() {
        String title = getIntent().getStringExtra("title");
        registerHeadComponent(StringUtils.isNotEmpty(title) ? title : getString(R.string.title_class_detail), 0,
                getString(R.string.back), 0, null, "", 0, null);
        classNameText = findViewById(R.id.tv_classname);
        schoolText = findViewById(R.id.tv_school_name);
        codeText = findViewById(R.id.tv_class_code);
        countText = findViewById(R.id.tv_member_count);
        ListView listView = findViewById(R.id.list_member);
        adapter = new MemberAdapter(this);
        listView.setAdapter(adapter);
        if (teacherSide) {
            hideView(findViewById(R.id.btn_quit_class));
        } else {
            hideView(findViewById(R.id.view_teacher_actions));
        }
    }

    @Override
    public void initData() {
        if (classInfo == null) {
            showToast(R.string.error_data_restart);
            finish();
            return;
        }
        showClassInfo();
        loadMembers();
    }

    private void showClassInfo() {
        classNameText.setText(String.format(getString(R.string.param_class_name), String.valueOf(classInfo.grade), classInfo.getDisplayName()));
        schoolText.setText(classInfo.schoolName == null ? "" : classInfo.schoolName);
        if (StringUtils.isNotEmpty(classInfo.classCode)) {
            codeText.setText(String.format(getString(R.string.param_class_code), classInfo.classCode));
        } else {
            hideView(codeText);
        }
    }

    private void loadMembers() {
        showProgressDialog();
        classModel.searchMembers(classInfo.getId(), "0");
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_edit_class).setOnClickListener(this);
        findViewById(R.id.btn_delete_class).setOnClickListener(this);
        findViewById(R.id.btn_quit_class).setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_class:
                Intent intent = new Intent(this, CreateClassActivity.class);
                intent.putExtra("classInfo", classInfo);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_delete_class:
                confirm(getString(R.string.tip_delete_class_sure), new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                        classModel.deleteClassByTeacher(classInfo);
                    }
                });
                break;
            case R.id.btn_quit_class:
                confirm(getString(R.string.tip_quit_class_sure), new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                        // 服务器按成员 id 或班级 id 退出
                        classModel.quitAsStudent(String.valueOf(classInfo.member != null ? classInfo.member.getId() : classInfo.getId()));
                    }
                });
                break;
            case R.id.btn_delete:
                final int position = (Integer) view.getTag();
                final StudentClassMember member = members.get(position);
                confirm(String.format(getString(R.string.tip_remove_member_sure), displayName(member)), new Runnable() {
                    @Override
                    public void run() {
                        removePosition = position;
                        showProgressDialog();
                        classModel.quitStudentFromClass(member.getId());
                    }
                });
                break;
        }
    }

    private void confirm(String message, final Runnable action) {
        showMessageDialog(message, getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
            @Override
            public void doLeft() {
                closeMessageDialog();
            }

            @Override
            public void doRight() {
                closeMessageDialog();
                action.run();
            }

            @Override
            public void doMiddle() {
            }
        });
    }

    private static String displayName(StudentClassMember member) {
        return StringUtils.isNotEmpty(member.name) ? member.name : (member.nickName == null ? "" : member.nickName);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            StudentClassInfo changed = (StudentClassInfo) data.getSerializableExtra("classInfo");
            if (changed != null) {
                classInfo.name = changed.name;
                classInfo.grade = changed.grade;
                showClassInfo();
            }
            setResult(RESULT_OK);
        }
    }

    private void refreshMembers() {
        adapter.notifyDataSetChanged();
        countText.setText(String.format(getString(R.string.param_member_count), String.valueOf(members.size())));
    }

    @Override
    public void readRes(StudentClassRes res) {
        closeProgressDialog();
        members.clear();
        if (res != null && res.data != null) {
            for (StudentClassRes.TeacherClassData data : res.data) {
                if (data.student == null) {
                    continue;
                }
                if (data.userAccount != null) {
                    if (StringUtils.isEmpty(data.student.headUrl)) {
                        data.student.headUrl = data.userAccount.headUrl;
                    }
                    data.student.nickName = data.userAccount.nickName;
                }
                members.add(data.student);
            }
        }
        refreshMembers();
    }

    @Override
    public void deleteMemberSuccess() {
        closeProgressDialog();
        if (removePosition >= 0 && removePosition < members.size()) {
            members.remove(removePosition);
        }
        removePosition = -1;
        showToast(R.string.delete_success);
        refreshMembers();
        setResult(RESULT_OK);
    }

    @Override
    public void deleteSuccess() {
        closeProgressDialog();
        showToast(R.string.delete_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void quitSuccess() {
        closeProgressDialog();
        AppSession.getInstance().setClassInfo(null);
        AppSession.getInstance().setClassId(0);
        showToast(R.string.quit_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void requestError(String msg) {
        closeProgressDialog();
        removePosition = -1;
        showToast(msg);
    }

    @Override
    public void addFail(String msg) {
        requestError(msg);
    }

    @Override
    public void joinSuccess() {
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes res) {
    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes clazzRes) {
    }

    private class MemberAdapter extends BaseAdapter {
        private Context context;

        MemberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_member, null);
            }
            StudentClassMember member = members.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(displayName(member));
            ((TextView) convertView.findViewById(R.id.tv_id)).setText(StringUtils.isNotEmpty(member.studentNumber) ? "No." + member.studentNumber : "");
            ((TextView) convertView.findViewById(R.id.tv_rope)).setText(StringUtils.isNotEmpty(member.ropeMacAddr)
                    ? String.format(context.getString(R.string.param_rope_id), member.ropeMacAddr) : "");
            ImageLoaderHelper.displayDefault(member.headUrl, (ImageView) convertView.findViewById(R.id.img_head));
            View deleteButton = convertView.findViewById(R.id.btn_delete);
            if (teacherSide) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setTag(position);
                deleteButton.setOnClickListener(ClassDetailActivity.this);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
