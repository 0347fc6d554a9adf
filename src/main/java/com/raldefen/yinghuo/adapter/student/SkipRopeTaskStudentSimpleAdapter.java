package com.raldefen.yinghuo.adapter.student;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.SportCalculator;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.List;

/**
 * 学生一周作业中某一天的作业行：完成情况、排行（布局中 onClick 到 StudentWorkListTodayActivity），当天未完成的可去完成
 */
public class SkipRopeTaskStudentSimpleAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<StudentClassTask> tasks;
    private LayoutInflater inflater;
    private String[] modeNames;

    public SkipRopeTaskStudentSimpleAdapter(Context context, List<StudentClassTask> tasks) {
        this.context = context;
        this.tasks = tasks;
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
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        StudentClassTask task = tasks.get(i);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_skip_task_student_simple, null);
            holder = new ViewHolder();
            holder.typeText = convertView.findViewById(R.id.tv_task_type);
            holder.stateText = convertView.findViewById(R.id.tv_task_state);
            holder.completeButton = convertView.findViewById(R.id.btn_complete_state);
            holder.rankButton = convertView.findViewById(R.id.btn_rank);
            holder.doButton = convertView.findViewById(R.id.btn_do_task);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String typeText = task.taskSubType >= 1 && task.taskSubType <= modeNames.length ? modeNames[task.taskSubType - 1] : "";
        holder.typeText.setText(SportCalculator.getModeDescription(task.taskSubType, context, task.taskValue));
        boolean finished = SkipRopeInTaskActivity.isTaskFinished(task);
        holder.stateText.setText(finished ? R.string.label_completed : R.string.label_uncompleted);

        // 标签：作业安排编号、类型文字、日期，供完成情况和排行页使用
        String date = task.taskSchedule != null ? task.taskSchedule.exeDate : "";
        String tag = task.taskSchedule != null ? "task_" + task.taskSchedule.getId() : null;
        holder.completeButton.setTag(tag);
        holder.completeButton.setTag(R.id.task_tag, typeText);
        holder.rankButton.setTag(tag);
        holder.rankButton.setTag(R.id.task_tag, typeText);
        holder.rankButton.setTag(R.id.btn_rank, date);

        if (!finished && DateUtils.getCurrentDate().equals(date)) {
            holder.doButton.setVisibility(View.VISIBLE);
            holder.doButton.setTag(task);
            holder.doButton.setOnClickListener(this);
        } else {
            holder.doButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        StudentClassTask task = (StudentClassTask) v.getTag();
        if (task != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(SkipRopeInTaskActivity.buildTaskIntent(context, task), 1);
        }
    }

    public class ViewHolder {
        public TextView typeText, stateText;
        public View completeButton, rankButton, doButton;
    }
}
