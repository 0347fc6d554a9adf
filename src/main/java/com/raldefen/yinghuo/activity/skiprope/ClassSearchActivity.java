package com.raldefen.yinghuo.activity.skiprope;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按班级号查找班级并加入（extra role：1-学生加入 2-教师加入任教班级；name：预填的班级号）
 * 加入成功后返回 RESULT_OK
 */
public class ClassSearchActivity extends BaseActivity implements SkipRopeClassModel.CallBack {
    private SkipRopeClassModel classModel;
    private int role;
    private EditText searchEdit;
    private ListView listView;
    private TextView tipView;
    private List<StudentClassRes.TeacherClassData> classes = new ArrayList<>();
    private ClassAdapter adapter;
    private JoinClassDialog joinDialog;
    private StudentClassRes.TeacherClassData selectedClass;

    @Override
    public int getLayoutId() {
        return R.layout.class_search_activity;
    }

    @Override
    public void initParams() {
        classModel = new SkipRopeClassModel(this);
        role = getIntent().getIntExtra("role", 1);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_join_class), 0, getString(R.string.back), 0, null, "", 0, null);
        searchEdit = findViewById(R.id.et_search);
        listView = findViewById(R.id.list_class);
        tipView = findViewById(R.id.tv_tip);
        adapter = new ClassAdapter(this, classes);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        String name = getIntent().getStringExtra("name");
        if (StringUtils.isNotEmpty(name)) {
            searchEdit.setText(name);
            search(name);
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_search).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentClassRes.TeacherClassData data = classes.get(position);
                if (data.student != null || data.teacher != null) {
                    showToast(R.string.tip_class_joined);
                    return;
                }
                selectedClass = data;
                joinDialog = new JoinClassDialog(ClassSearchActivity.this, data.schoolClass, role, false);
                joinDialog.show();
            }
        });
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.btn_search) {
            search(searchEdit.getText().toString().trim());
        }
    }

    private void search(String code) {
        closeKeyboard();
        if (StringUtils.isEmpty(code)) {
            showToast(R.string.tip_input_class_code);
            return;
        }
        showProgressDialog();
        hideView(tipView);
        classModel.searchClassByCode(code, role);
    }

    /**
     * JoinClassDialog 提交
     */
    public void joinClass(StudentClassMember member) {
        showProgressDialog();
        if (role == 2) {
            classModel.joinAsTeacher(member);
        } else {
            classModel.joinAsStudent(member);
        }
    }

    @Override
    public void readRes(StudentClassRes res) {
        closeProgressDialog();
        classes.clear();
        if (res != null && res.data != null) {
            for (StudentClassRes.TeacherClassData data : res.data) {
                if (data.schoolClass == null) {
                    continue;
                }
                if (data.school != null) {
                    data.schoolClass.schoolId = data.school.getId();
                    data.schoolClass.schoolName = data.school.name;
                }
                classes.add(data);
            }
        }
        adapter.notifyDataSetChanged();
        if (classes.size() == 0) {
            tipView.setText(String.format(getString(R.string.tip_class_not_found), searchEdit.getText().toString().trim()));
            showView(tipView);
        } else {
            hideView(tipView);
        }
    }

    @Override
    public void joinSuccess() {
        closeProgressDialog();
        if (joinDialog != null) {
            joinDialog.dismiss();
        }
        showToast(R.string.join_class_success);
        if (role != 2 && selectedClass != null) {
            // 成员信息由班级列表重新读取
            StudentClassInfo classInfo = selectedClass.schoolClass;
            classInfo.member = null;
            AppSession.getInstance().setClassInfo(classInfo);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void addFail(String msg) {
        requestError(msg);
    }

    @Override
    public void requestError(String msg) {
        closeProgressDialog();
        showToast(StringUtils.isEmpty(msg) ? getString(R.string.error_network) : msg);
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

    @Override
    public void releaseResources() {
    }

    /**
     * 查找到的班级
     */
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
        public Object getItem(int i) {
            return classes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_search, null);
            }
            StudentClassRes.TeacherClassData data = classes.get(i);
            StudentClassInfo classInfo = data.schoolClass;
            ((TextView) convertView.findViewById(R.id.tv_classname)).setText(String.format(context.getString(R.string.param_class_name),
                    String.valueOf(classInfo.grade), classInfo.getDisplayName()));
            ((TextView) convertView.findViewById(R.id.tv_school_name)).setText(classInfo.schoolName);
            TextView stateView = convertView.findViewById(R.id.tv_state);
            stateView.setText(data.student != null || data.teacher != null ? R.string.label_joined : R.string.label_join);
            return convertView;
        }
    }
}
