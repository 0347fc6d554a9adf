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
 * 日历中选中日期的作业列表，当天未完成的可去完成
 */
public class SimpleWorkAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<StudentClassTask> tasks;
    private LayoutInflater inflater;

    public SimpleWorkAdapter(Context context, List<StudentClassTask> tasks) {
        this.context = context;
        this.tasks = tasks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tasks.size();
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
            convertView = inflater.inflate(R.layout.item_skip_simple_work, null);
            holder = new ViewHolder();
            holder.typeText = convertView.findViewById(R.id.tv_task_type);
            holder.stateText = convertView.findViewById(R.id.tv_task_state);
            holder.doButton = convertView.findViewById(R.id.btn_do_task);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeText.setText(SportCalculator.getModeDescription(task.taskSubType, context, task.taskValue));
        boolean today = task.taskSchedule != null && DateUtils.getCurrentDate().equals(task.taskSchedule.exeDate);
        boolean finished = SkipRopeInTaskActivity.isTaskFinished(task);
        if (task.taskSchedule == null) {
            holder.stateText.setText("");
        } else {
            holder.stateText.setText(finished ? R.string.label_completed : R.string.label_uncompleted);
        }
        if (today && !finished) {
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
        public View doButton;
    }
}
