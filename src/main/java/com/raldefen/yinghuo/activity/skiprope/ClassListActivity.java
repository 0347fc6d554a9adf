package com.raldefen.yinghuo.activity.skiprope;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师任教的班级列表：创建班级、按班级号加入班级、进入班级详情。
 * 班级有变化时返回 RESULT_OK，老师首页据此重新加载。
 */
public class ClassListActivity extends BaseActivity implements SkipRopeClassModel.CallBack {
    private SkipRopeClassModel classModel;
    private ListView listView;
    private List<StudentClassRes.TeacherClassData> classes = new ArrayList<>();
    private ClassAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.class_list_activity;
    }

    @Override
    public void initParams() {
        classModel = new SkipRopeClassModel(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_my_classes), 0, getString(R.string.back), 0, null,
                getString(R.string.label_create_class), 0, this);
        listView = findViewById(R.id.list_class);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, getString(R.string.tip_no_class)));
        adapter = new ClassAdapter(this, classes);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        loadClasses();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_join_class).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentClassInfo classInfo = classes.get(position).schoolClass;
                Intent intent = new Intent(ClassListActivity.this, ClassDetailActivity.class);
                intent.putExtra("classInfo", classInfo);
                intent.putExtra("title", classInfo.getDisplayName());
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_header_right:
                startActivityForResult(new Intent(this, CreateClassActivity.class), 1);
                break;
            case R.id.btn_join_class:
                Intent intent = new Intent(this, ClassSearchActivity.class);
                intent.putExtra("role", 2);
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    public void releaseResources() {
    }

    private void loadClasses() {
        showProgressDialog();
        classModel.fetchTeacherJoinList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 创建、加入、修改或删除了班级
            setResult(RESULT_OK);
            loadClasses();
        }
    }

    @Override
    public void readRes(StudentClassRes res) {
        closeProgressDialog();
        classes.clear();
        if (res != null && res.data != null) {
            for (StudentClassRes.TeacherClassData data : res.data) {
                if (data.schoolClass != null) {
                    if (data.teacher != null) {
                        data.schoolClass.member = data.teacher;
                    }
                    if (data.school != null) {
                        data.schoolClass.schoolName = data.school.name;
                    }
                    classes.add(data);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestError(String msg) {
        closeProgressDialog();
        showToast(msg);
    }

    @Override
    public void addFail(String msg) {
        closeProgressDialog();
        showToast(msg);
    }

    @Override
    public void joinSuccess() {
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes res) {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void quitSuccess() {
    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes clazzRes) {
    }

    @Override
    public void deleteMemberSuccess() {
    }

    private static class ClassAdapter extends BaseAdapter {
        private Context context;
        private List<StudentClassRes.TeacherClassData> classes;

        ClassAdapter(Context context, List<StudentClassRes.TeacherClassData> classes) {
            this.context = context;
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_class, null);
            }
            StudentClassInfo classInfo = classes.get(position).schoolClass;
            ((TextView) convertView.findViewById(R.id.tv_classname)).setText(String.format(context.getString(R.string.param_class_name),
                    String.valueOf(classInfo.grade), classInfo.getDisplayName()));
            ((TextView) convertView.findViewById(R.id.tv_school_name)).setText(classInfo.schoolName == null ? "" : classInfo.schoolName);
            return convertView;
        }
    }
}
