package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.SportCalculator;

import java.util.List;

/**
 * 老师查看的班级作业：每个班级一行，列出班级当天的作业和完成人数。
 * 作业行的“数据统计/完成情况/排行”按钮在布局中 onClick 到宿主页面的 showCompleteChart、showCompleteList、showCompleteRank，
 * 按钮的 tag 为 "task_作业安排id"，R.id.btn_complete_state 为班级，R.id.btn_data_detail、R.id.btn_rank 为日期，R.id.task_tag 为作业类型文字。
 */
public class TeacherWorkAdapter extends BaseAdapter {
    private Context context;
    private List<StudentClassInfo> classInfos;
    private LayoutInflater inflater;
    private String[] modeNames;

    public TeacherWorkAdapter(Context context, List<StudentClassInfo> classInfos) {
        this.context = context;
        this.classInfos = classInfos;
        inflater = LayoutInflater.from(context);
        modeNames = new String[]{
                context.getString(R.string.skiprope_mode3),
                context.getString(R.string.skiprope_mode1),
                context.getString(R.string.label_one_minute_test),
                context.getString(R.string.skip_ziyou),
        };
    }

    @Override
    public int getCount() {
        return classInfos == null ? 0 : classInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return classInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        StudentClassInfo classInfo = classInfos.get(i);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_work, null);
            holder = new ViewHolder();
            holder.classNameText = convertView.findViewById(R.id.tv_classname);
            holder.schoolText = convertView.findViewById(R.id.tv_school_name);
            holder.taskContainer = convertView.findViewById(R.id.view_tasks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.classNameText.setText(String.format(context.getString(R.string.param_class_name),
                String.valueOf(classInfo.grade), classInfo.getDisplayName()));
        holder.schoolText.setText(classInfo.schoolName == null ? "" : classInfo.schoolName);

        holder.taskContainer.removeAllViews();
        if (classInfo.tasks != null) {
            for (StudentClassTask task : classInfo.tasks) {
                holder.taskContainer.addView(buildTaskView(classInfo, task));
            }
        }
        return convertView;
    }

    private View buildTaskView(StudentClassInfo classInfo, StudentClassTask task) {
        View view = inflater.inflate(R.layout.item_teacher_work_task, null);
        String typeText = task.taskSubType >= 1 && task.taskSubType <= modeNames.length ? modeNames[task.taskSubType - 1] : "";
        ((TextView) view.findViewById(R.id.tv_task_type)).setText(typeText);
        ((TextView) view.findViewById(R.id.tv_task_value)).setText(SportCalculator.getModeDescription(task.taskSubType, context, task.taskValue));
        ((TextView) view.findViewById(R.id.tv_task_state)).setText(String.format(context.getString(R.string.param_work_finished),
                String.valueOf(task.finishedNum), String.valueOf(task.totalNum)));

        String date = task.taskSchedule != null ? task.taskSchedule.exeDate : "";
        String tag = task.taskSchedule != null ? "task_" + task.taskSchedule.getId() : null;
        int[] buttons = new int[]{R.id.btn_data_detail, R.id.btn_complete_state, R.id.btn_rank};
        for (int id : buttons) {
            View button = view.findViewById(id);
            button.setTag(tag);
            button.setTag(R.id.btn_complete_state, classInfo);
            button.setTag(R.id.btn_data_detail, date);
            button.setTag(R.id.btn_rank, date);
            button.setTag(R.id.task_tag, typeText);
        }
        return view;
    }

    public class ViewHolder {
        public TextView classNameText, schoolText;
        public LinearLayout taskContainer;
    }
}
