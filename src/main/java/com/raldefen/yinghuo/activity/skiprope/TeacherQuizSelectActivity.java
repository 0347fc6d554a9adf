/*
 * Lets a teacher pick one of the classes they teach, choose a test mode and orientation, then
 * start a class skip-rope test or open that class's past tests. initData asks SkipRopeClassModel
 * for the teacher's classes, and readRes turns the reply into the classes list that ClassAdapter
 * draws. selectedPosition is the shared selection: item clicks set it, readRes resets it and the
 * adapter highlights it. Both buttons in handleClick refuse to go on until it points into classes.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级跳绳测试：选择任教的班级和测试方式后进入测试（横屏 TeacherQuizLandActivity，否则竖屏 TeacherQuizActivity，extra classInfo、testType、testSubType、orientation）
 */
public class TeacherQuizSelectActivity extends BaseActivity implements SkipRopeClassModel.CallBack {
    private SkipRopeClassModel classModel;
    private ListView listView;
    private RadioGroup typeGroup;
    private CheckBox landCheck;
    /**
     * Rebuilt in full by readRes and read by the inner adapter through the outer instance.
     */
    private List<StudentClassInfo> classes = new ArrayList<>();
    private ClassAdapter adapter;
    /**
     * -1 when nothing is selected.
     */
    private int selectedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.teacher_quiz_select_activity;
    }

    @Override
    public void initParams() {
        classModel = new SkipRopeClassModel(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_quiz), 0, getString(R.string.back), 0, null,
                getString(R.string.title_quiz_records), 0, this);
        listView = findViewById(R.id.list_class);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, getString(R.string.tip_no_class)));
        typeGroup = findViewById(R.id.radioGroup_type);
        landCheck = findViewById(R.id.check_land);
        adapter = new ClassAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        showProgressDialog();
        classModel.fetchTeacherJoinList();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_start).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // Redraws all rows so the old selection loses its highlight and the new one gains
                // it.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps the checked radio button to a sub-type: count gives 2, minute gives 3 and continuous
     * gives 4, while any other choice or none gives 1. TeacherQuizScoreActivity shows a fixed
     * label for 4.
     */
    private int getTestSubType() {
        int checked = typeGroup.getCheckedRadioButtonId();
        if (checked == R.id.radio_type_count) {
            return 2;
        } else if (checked == R.id.radio_type_minute) {
            return 3;
        } else if (checked == R.id.radio_type_continuous) {
            return 4;
        }
        return 1;
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // Guards against no selection and against an index left over from before the class
                // list was reloaded.
                if (selectedPosition < 0 || selectedPosition >= classes.size()) {
                    showToast(R.string.tip_select_class);
                    return;
                }
                // The landscape checkbox chooses both the target activity and the orientation
                // extra (1 landscape, 0 portrait), so the two match.
                Intent intent = new Intent(this, landCheck.isChecked() ? TeacherQuizLandActivity.class : TeacherQuizActivity.class);
                intent.putExtra("classInfo", classes.get(selectedPosition));
                // testType is fixed at 100 for every test started here.
                intent.putExtra("testType", 100);
                intent.putExtra("testSubType", getTestSubType());
                intent.putExtra("orientation", landCheck.isChecked() ? 1 : 0);
                startActivity(intent);
                break;
            case R.id.btn_header_right:
                if (selectedPosition < 0 || selectedPosition >= classes.size()) {
                    showToast(R.string.tip_select_class);
                    return;
                }
                Intent records = new Intent(this, TeacherQuizRecordsActivity.class);
                records.putExtra("classInfo", classes.get(selectedPosition));
                startActivity(records);
                break;
        }
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void readRes(StudentClassRes res) {
        closeProgressDialog();
        // Cleared before refilling so that a second response does not duplicate classes.
        classes.clear();
        if (res != null && res.data != null) {
            for (StudentClassRes.TeacherClassData data : res.data) {
                // Entries without a class are skipped.
                if (data.schoolClass != null) {
                    // 测试以老师在班级中的成员身份进行
                    data.schoolClass.member = data.teacher;
                    if (data.school != null) {
                        // Copied onto the class so the adapter can show the school under the class
                        // name.
                        data.schoolClass.schoolName = data.school.name;
                    }
                    classes.add(data.schoolClass);
                }
            }
        }
        // A single class is preselected so the teacher can start at once. Otherwise any earlier
        // selection is dropped, because its index may no longer match the new list.
        selectedPosition = classes.size() == 1 ? 0 : -1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestError(String msg) {
        closeProgressDialog();
        showToast(msg);
    }

    @Override
    public void addFail(String msg) {
        // Add failures are shown the same way as other request errors.
        requestError(msg);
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

    private class ClassAdapter extends BaseAdapter {
        private Context context;

        ClassAdapter(Context context) {
            this.context = context;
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
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every field below is set on each call, including the selected
            // state and background that a reused row would otherwise keep.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_class, null);
            }
            StudentClassInfo classInfo = classes.get(position);
            ((TextView) convertView.findViewById(R.id.tv_classname)).setText(String.format(context.getString(R.string.param_class_name),
                    String.valueOf(classInfo.grade), classInfo.getDisplayName()));
            ((TextView) convertView.findViewById(R.id.tv_school_name)).setText(classInfo.schoolName == null ? "" : classInfo.schoolName);
            convertView.setSelected(position == selectedPosition);
            convertView.setBackgroundColor(context.getResources().getColor(position == selectedPosition ? R.color.color_select_bg : R.color.white));
            return convertView;
        }
    }
}
