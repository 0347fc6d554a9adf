package com.raldefen.yinghuo.activity.skiprope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.presenter.student.TeacherAddWorkPresenter;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeacherAddWorkActivity extends BaseActivity {
    private TextView startTimeView;
    private TextView endTimeView;
    private RadioGroup classGroup;
    private ViewGroup taskContainer;
    private int taskCount;
    private CheckBox checkAllClass;//全选
    private int selectedIndex;
    private TextView labelSun, labelMon, labelTue, labelWed, labelThu, labelFri, labelSat;
    private TextView[] weekLabels;
    private String[] weekNames = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    private TeacherAddWorkPresenter presenter;
    private CWheelPickerDialog pickerDialog;
    private LayoutInflater inflater;
    private String startDate;
    private String endDate;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.teacher_add_work;
    }

    @Override
    public void initParams() {
        presenter = new TeacherAddWorkPresenter(this);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initViews() {
        startTimeView = (TextView) findViewById(R.id.btn_start_time);
        endTimeView = (TextView) findViewById(R.id.btn_end_time);
        classGroup = (RadioGroup) findViewById(R.id.radioGroup_skip);
        taskContainer = (ViewGroup) findViewById(R.id.view_tasks);
        checkAllClass = (CheckBox) findViewById(R.id.check_class_all);
        labelSun = (TextView) findViewById(R.id.label_time1);
        labelMon = (TextView) findViewById(R.id.label_time2);
        labelTue = (TextView) findViewById(R.id.label_time3);
        labelWed = (TextView) findViewById(R.id.label_time4);
        labelThu = (TextView) findViewById(R.id.label_time5);
        labelFri = (TextView) findViewById(R.id.label_time6);
        labelSat = (TextView) findViewById(R.id.label_time7);
        labelMon.setTag(1);
        labelWed.setTag(1);
        labelFri.setTag(1);
        labelSun.setTag(1);
        labelTue.setTag(1);
        labelThu.setTag(1);
        labelSat.setTag(1);
        weekLabels = new TextView[]{labelSun, labelMon, labelTue, labelWed, labelThu, labelFri, labelSat};

    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        presenter.loadIntentData();
        //加载班级信息
        if (presenter.getClasses() != null && presenter.getClasses().size() > 0) {
            classGroup.removeAllViews();
            //班级信息
            for (StudentClassRes.TeacherClassData teacherClassData : presenter.getClasses()) {
                TextView radioButton = (TextView) inflater.inflate(R.layout.item_checkbox_class, null);
                radioButton.setTag(teacherClassData.schoolClass.getId());
                ((CheckBox) radioButton).setText(String.format(getString(R.string.param_class_name), String.valueOf(teacherClassData.schoolClass.grade), teacherClassData.schoolClass.getDisplayName()));
                classGroup.addView(radioButton);
            }
        }
        if (presenter.getClassInfo() != null && presenter.getClassInfo().tasks != null) {//已有作业
            for (StudentClassTask task : presenter.getClasses().get(0).schoolClass.tasks) {
                addTaskItem(task);
                startTimeView.setText(task.startDate);
                endTimeView.setText(task.endDate);
                labelMon.setTag(1);
                labelWed.setTag(1);
                labelFri.setTag(1);
                labelSun.setTag(1);
                labelTue.setTag(1);
                labelThu.setTag(1);
                labelSat.setTag(1);
            }

            if (presenter.getClassInfo().tasks.size() > 0) {
                checkAllClass.setEnabled(false);
                classGroup.setEnabled(false);
                startTimeView.setEnabled(false);
                endTimeView.setEnabled(false);
            }
            hideView(findViewById(R.id.btn_add_task));
            hideView(findViewById(R.id.btn_save));
            registerHeadComponent(getString(R.string.label_view_work), 0, getString(R.string.back), 0, null, "", 0, null);
        } else {
            //添加初始的2个作业
            addSkipItem(4, 500);
            addSkipItem(3, 60);
            registerHeadComponent(getString(R.string.label_add_work), 0, getString(R.string.back), 0, null, "", 0, null);
        }
    }

    @Override
    public void initListeners() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        checkAllClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for (int index = 0; index < classGroup.getChildCount(); index++) {
                    ((CheckBox) classGroup.getChildAt(index)).setChecked(isChecked);
                }
            }
        });
        labelSun.setOnClickListener(this);
        labelMon.setOnClickListener(this);
        labelTue.setOnClickListener(this);
        labelWed.setOnClickListener(this);
        labelThu.setOnClickListener(this);
        labelFri.setOnClickListener(this);
        labelSat.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    private void createPickerDialog() {
        pickerDialog = null;
        pickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode, CWheelPickerDialog.PickerType pickerType, String startValue, int type, int[] pos) {
                switch (requestCode) {
                    case 1://开始时间
                        if (TeacherAddWorkActivity.this.checkDateRange(startValue, TeacherAddWorkActivity.this.endDate)) {
                            startTimeView.setText(startValue);
                            TeacherAddWorkActivity.this.startDate = startValue;
                        }
                        break;
                    case 2://结束时间
                        if (TeacherAddWorkActivity.this.checkDateRange(TeacherAddWorkActivity.this.startDate, startValue)) {
                            endTimeView.setText(startValue);
                            TeacherAddWorkActivity.this.endDate = startValue;
                        }
                        break;
                    case 4://设置个数或时长
                        TextView tvCaption = (TextView) taskContainer.getChildAt(selectedIndex).findViewById(R.id.tv_item_count);
                        TextView tvType = (TextView) taskContainer.getChildAt(selectedIndex).findViewById(R.id.tv_item_type);
                        if ((Integer) tvType.getTag() == 2 || (Integer) tvType.getTag() == 4) {
                            tvCaption.setTag(Integer.valueOf(startValue));
                            tvCaption.setText(tvCaption.getTag() + getString(R.string.unit_ge));
                        } else {
                            tvCaption.setTag(Integer.valueOf(startValue) * 60);
                            tvCaption.setText(startValue + getString(R.string.unit_minute));
                        }

                        break;
                    case 3://设置作业类型
                        TextView tv = (TextView) taskContainer.getChildAt(selectedIndex).findViewById(R.id.tv_item_type);
                        TextView tvDisp = (TextView) taskContainer.getChildAt(selectedIndex).findViewById(R.id.tv_item_count);
                        if (pos[0] == 0) {
                            tv.setTag(4);
                            tv.setText(R.string.skip_ziyou);
                            tvDisp.setText("500个");
                            tvDisp.setTag(500);
                            showView(tvDisp);
                            showView(taskContainer.getChildAt(selectedIndex).findViewById(R.id.label_item_count));
                        } else {
                            tv.setTag(3);
                            tv.setText(R.string.label_one_minute_test);
                            tvDisp.setTag(60);
                            hideView(tvDisp);
                            hideView(taskContainer.getChildAt(selectedIndex).findViewById(R.id.label_item_count));
                        }
                        break;
                }
            }

            @Override
            public void OnCancel() {

            }
        });
    }

    /**
     * 判断开始和结束时间
     */
    private boolean checkDateRange(String startValue, String endValue) {
        if (StringUtils.isEmpty(startValue)) return true;
        Calendar nowDate = Calendar.getInstance();
        nowDate.add(Calendar.DATE, -1);
        DateFormat fmt = DateUtils.DATE_FORMAT;
        Date startDate = DateUtils.parseDate(startValue, fmt);
        if (startDate.before(nowDate.getTime())) {//开始时间小于今天
            showToast(R.string.tip_work_date1);
            return false;
        }
        if (!StringUtils.isEmpty(endValue)) {//结束时间
            Date endDate = DateUtils.parseDate(endValue, fmt);
            if (endDate.before(startDate)) {//选择的结束时间在开始之前
                showToast(R.string.tip_work_date3);
                return false;
            }
            nowDate.add(Calendar.MONTH, 6);
            if (endDate.after(nowDate.getTime())) {//结束日期超出6个月
                showToast(R.string.tip_work_date2);
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleClick(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        switch (v.getId()) {
            case R.id.btn_start_time:
                createPickerDialog();
                pickerDialog.setRequestCode(1);
                pickerDialog.setDateRange(Calendar.getInstance(), calendar, Calendar.getInstance(), true);
                pickerDialog.show();
                break;
            case R.id.btn_end_time:
                createPickerDialog();
                pickerDialog.setRequestCode(2);
                pickerDialog.setDateRange(Calendar.getInstance(), calendar, Calendar.getInstance(), true);
                pickerDialog.show();
                break;
            case R.id.btn_header_right:
                showMessageDialog(getString(R.string.delect_task_sure_msg), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        presenter.deleteAllTasks();
                        closeMessageDialog();
                    }

                    @Override
                    public void doMiddle() {

                    }
                });
                break;
            case R.id.btn_task_delete:
                if (v.getTag() != null) {
                    showMessageDialog(getString(R.string.delect_task_sure_msg), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            closeMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            closeMessageDialog();
                            presenter.deleteTask((Long) v.getTag());
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                }
                break;
            case R.id.label_time1:
            case R.id.label_time2:
            case R.id.label_time3:
            case R.id.label_time4:
            case R.id.label_time5:
            case R.id.label_time6:
            case R.id.label_time7:
                if (v.getTag() != null && (Integer) v.getTag() != 0) {
                    v.setTag(0);
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    v.setTag(1);
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sm_riqi_xuanze, 0);
                }
                break;
            case R.id.tv_item_count:
                selectedIndex = (Integer) ((ViewGroup) v.getParent()).getTag();
                createPickerDialog();
                pickerDialog.setRequestCode(4);

                TextView typeTextView = (TextView) taskContainer.getChildAt(selectedIndex).findViewById(R.id.tv_item_type);
                if ((Integer) typeTextView.getTag() == 2 ||
                        (Integer) typeTextView.getTag() == 4) {
                    pickerDialog.setIntegerRange(10, 9999, 10);
                    pickerDialog.setTitleText("请设置跳绳的个数");
                } else {
                    pickerDialog.setIntegerRange(1, 60, 2);
                    pickerDialog.setTitleText("请设置跳绳时间(分钟)");
                }
                pickerDialog.show();
                break;
            case R.id.tv_item_type:
                selectedIndex = (Integer) ((ViewGroup) v.getParent()).getTag();
                createPickerDialog();
                pickerDialog.setRequestCode(3);
                pickerDialog.setTextItems(new String[]{getString(R.string.skip_ziyou), getString(R.string.label_one_minute_test)},
                        (Integer) v.getTag() == 3 ? 1 : 0);
                pickerDialog.setTitleText("请选择作业类型");
                pickerDialog.show();
                break;
            case R.id.tv_item_repeat:
                findViewById(R.id.dialog_week).setVisibility(View.VISIBLE);
                selectedIndex = (Integer) ((ViewGroup) v.getParent()).getTag();
                break;
            case R.id.tv_cancel:
                findViewById(R.id.dialog_week).setVisibility(View.GONE);
                break;
            case R.id.tv_finish:
                String repeat = buildRepeatText();
                if (StringUtils.isEmpty(repeat)) return;
                TextView tvRepeat = (TextView) taskContainer.getChildAt(selectedIndex).findViewById(R.id.tv_item_repeat);
                tvRepeat.setText(repeat);
                findViewById(R.id.dialog_week).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 添加一个作业
     */
    public void addSkipItem(int taskType, int taskValue) {
        View viewItem = inflater.inflate(R.layout.view_add_one_task, null);
        viewItem.setTag(taskCount++);
        CheckBox textView = ((CheckBox) viewItem.findViewById(R.id.tv_task_index));
        textView.setText(String.format(getString(R.string.label_task_index), String.valueOf(taskCount)));//作业序号+1
        TextView tvTaskType = (TextView) viewItem.findViewById(R.id.tv_item_type);
        TextView tvCount = (TextView) viewItem.findViewById(R.id.tv_item_count);
        tvTaskType.setOnClickListener(this);
        tvTaskType.setTag(taskType);
        tvCount.setOnClickListener(this);
        viewItem.findViewById(R.id.tv_item_repeat).setOnClickListener(this);
        viewItem.findViewById(R.id.tv_item_count).setTag(taskValue);
        if (taskType == 3) {
            tvTaskType.setText(R.string.label_one_minute_test);
            tvCount.setTag(60);
            hideView(tvCount);
            hideView(viewItem.findViewById(R.id.label_item_count));
        } else {
            tvCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
        }
        taskContainer.addView(viewItem);
    }

    /**
     * 添加一个作业
     */
    public void addTaskItem(StudentClassTask task) {
        View viewItem = inflater.inflate(R.layout.view_add_one_task, null);
        viewItem.setTag(taskCount++);
        showView(viewItem.findViewById(R.id.btn_task_delete));
        CheckBox textView = ((CheckBox) viewItem.findViewById(R.id.tv_task_index));
        textView.setText(String.format(getString(R.string.label_task_index), String.valueOf(taskCount)));//作业序号+1
        ((CheckBox) viewItem.findViewById(R.id.tv_task_index)).setEnabled(false);
        viewItem.findViewById(R.id.tv_item_type).setOnClickListener(this);
        viewItem.findViewById(R.id.tv_item_type).setTag(task.taskSubType);
        viewItem.findViewById(R.id.tv_item_count).setTag(task.taskValue);
        viewItem.findViewById(R.id.btn_task_delete).setTag(task.getId());
        viewItem.findViewById(R.id.btn_task_delete).setOnClickListener(this);
        TextView labelCount = (TextView) viewItem.findViewById(R.id.label_item_count);
        if (task.taskSubType == 2) {
            ((TextView) viewItem.findViewById(R.id.tv_item_type)).setText(getString(R.string.skiprope_mode1));
            ((TextView) viewItem.findViewById(R.id.tv_item_count)).setText(task.taskValue + getString(R.string.unit_ge));
        } else if (task.taskSubType == 1) {
            labelCount.setText(R.string.time_duration);
            ((TextView) viewItem.findViewById(R.id.tv_item_type)).setText(getString(R.string.skiprope_mode3));
            ((TextView) viewItem.findViewById(R.id.tv_item_count)).setText(task.taskValue / 60 + getString(R.string.unit_minute));
        } else if (task.taskSubType == 4) {
            ((TextView) viewItem.findViewById(R.id.tv_item_type)).setText(getString(R.string.skip_ziyou));
            ((TextView) viewItem.findViewById(R.id.tv_item_count)).setText(task.taskValue + getString(R.string.unit_ge));
        } else {
            ((TextView) viewItem.findViewById(R.id.tv_item_type)).setText(R.string.label_one_minute_test);
            hideView(labelCount);
            hideView(viewItem.findViewById(R.id.tv_item_count));
            ((TextView) viewItem.findViewById(R.id.tv_item_count)).setText("");
        }
        //重复周
        if (task.sun == 1) labelSun.setTag(1);
        else labelSun.setTag(0);
        if (task.mon == 1) labelMon.setTag(1);
        else labelMon.setTag(0);
        if (task.tue == 1) labelTue.setTag(1);
        else labelTue.setTag(0);
        if (task.wed == 1) labelWed.setTag(1);
        else labelWed.setTag(0);
        if (task.thu == 1) labelThu.setTag(1);
        else labelThu.setTag(0);
        if (task.fri == 1) labelFri.setTag(1);
        else labelFri.setTag(0);
        if (task.sat == 1) labelSat.setTag(1);
        else labelSat.setTag(0);
        ((TextView) viewItem.findViewById(R.id.tv_item_repeat)).setText(buildRepeatText());
        taskContainer.addView(viewItem);
    }

    public void addOneTask(View v) {
        View viewItem = inflater.inflate(R.layout.view_add_one_task, null);
        viewItem.setTag(taskCount++);
        ((CheckBox) viewItem.findViewById(R.id.tv_task_index)).setText(String.format(getString(R.string.label_task_index), String.valueOf(taskCount)));//作业序号+1
        viewItem.findViewById(R.id.tv_item_type).setOnClickListener(this);
        viewItem.findViewById(R.id.tv_item_type).setTag(4);
        viewItem.findViewById(R.id.tv_item_count).setOnClickListener(this);
        viewItem.findViewById(R.id.tv_item_repeat).setOnClickListener(this);
        viewItem.findViewById(R.id.tv_item_count).setTag(500);
        taskContainer.addView(viewItem);
    }

    /**
     * 构造重复日期内容
     */
    private String buildRepeatText() {
        StringBuilder sb = new StringBuilder("每周");
        for (int i = 0; i < weekLabels.length; i++) {
            if (weekLabels[i].getTag() != null && (Integer) weekLabels[i].getTag() == 1) {
                sb.append(weekNames[i]).append("、");
            }
        }
        if (sb.length() == 2) {
            showToast("请选择重复模式");
            return "";
        }
        return sb.substring(0, sb.length() - 1);
    }

    public void saveWork(View v) {
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            showToast(R.string.tip_no_start_end_time);
            return;
        }
        int childCount = taskContainer.getChildCount();
        List<StudentClassTask> results = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            View viewGroup = taskContainer.getChildAt(index);
            if (((CheckBox) viewGroup.findViewById(R.id.tv_task_index)).isChecked()) {
                int taskType = (Integer) ((TextView) viewGroup.findViewById(R.id.tv_item_type)).getTag();
                StudentClassTask task = new StudentClassTask();
                task.taskSubType = taskType;
                task.startDate = startDate;
                task.endDate = endDate;
                task.taskValue = (Integer) ((TextView) viewGroup.findViewById(R.id.tv_item_count)).getTag();
                String repeat = ((TextView) viewGroup.findViewById(R.id.tv_item_repeat)).getText().toString();
                task.sun = repeat.contains("日") ? 1 : 0;
                task.mon = repeat.contains("一") ? 1 : 0;
                task.tue = repeat.contains("二") ? 1 : 0;
                task.wed = repeat.contains("三") ? 1 : 0;
                task.thu = repeat.contains("四") ? 1 : 0;
                task.fri = repeat.contains("五") ? 1 : 0;
                task.sat = repeat.contains("六") ? 1 : 0;
                results.add(task);
            }
        }
        int classLayoutCount = classGroup.getChildCount();
        List<Object> classIds = new ArrayList<>();
        for (int index = 0; index < classLayoutCount; index++) {
            CheckBox checkBox = (CheckBox) classGroup.getChildAt(index);
            if (checkBox.isChecked()) {
                classIds.add(Long.valueOf(presenter.getClasses().get(index).schoolClass.getId()));
            }
        }
        presenter.saveTasks(results, classIds);
    }
}
