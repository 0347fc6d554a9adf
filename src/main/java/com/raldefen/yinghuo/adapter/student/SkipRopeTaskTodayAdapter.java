package com.raldefen.yinghuo.adapter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.DeviceShowActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.SportCalculator;

import java.util.List;

/**
 * 首页今日作业列表，未完成的作业可直接去完成
 */
public class SkipRopeTaskTodayAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<StudentClassTask> tasks;
    private LayoutInflater inflater;
    private FamilyMemberInfo.FamilyMemberBindInfo member;

    public SkipRopeTaskTodayAdapter(Context context, List<StudentClassTask> tasks) {
        this.context = context;
        this.tasks = tasks;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 绑定的跳绳，未绑定时先去绑定
     */
    public void setMember(FamilyMemberInfo.FamilyMemberBindInfo member) {
        this.member = member;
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
            convertView = inflater.inflate(R.layout.item_skip_task_today, null);
            holder = new ViewHolder();
            holder.typeText = convertView.findViewById(R.id.tv_task_type);
            holder.stateText = convertView.findViewById(R.id.tv_task_state);
            holder.doButton = convertView.findViewById(R.id.btn_do_task);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeText.setText(SportCalculator.getModeDescription(task.taskSubType, context, task.taskValue));
        if (SkipRopeInTaskActivity.isTaskFinished(task)) {
            holder.stateText.setText(R.string.label_completed);
            holder.stateText.setBackgroundResource(R.drawable.xsts_wancheng_tag);
            holder.doButton.setVisibility(View.GONE);
        } else {
            if (task.myRecord != null) {
                holder.stateText.setText(String.format(context.getString(R.string.skip_task_my_num), task.myRecord.num));
            } else {
                holder.stateText.setText(R.string.label_uncompleted);
            }
            holder.stateText.setBackgroundResource(R.drawable.xsts_daiwancheng_tag);
            holder.doButton.setVisibility(View.VISIBLE);
        }
        holder.doButton.setTag(task);
        holder.doButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        StudentClassTask task = (StudentClassTask) v.getTag();
        if (task == null || !(context instanceof Activity)) {
            return;
        }
        if (member == null) {
            ((Activity) context).startActivityForResult(new Intent(context, DeviceShowActivity.class), 11);
        } else {
            ((Activity) context).startActivityForResult(SkipRopeInTaskActivity.buildTaskIntent(context, task), 1);
        }
    }

    public class ViewHolder {
        public TextView typeText, stateText;
        public View doButton;
    }
}
