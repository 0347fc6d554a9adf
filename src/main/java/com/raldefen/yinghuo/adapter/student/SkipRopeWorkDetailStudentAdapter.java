/*
 * Shows tasks grouped by day, one row per DayTasks. Each row has a completion tag, the date and a
 * nested ListView of that day's tasks. Each bind builds a new SkipRopeTaskStudentSimpleAdapter for
 * the nested list. Every row's more link opens SkipRopeWeekWorkListActivity for the class given to
 * the constructor, for a result when the context is an Activity.
 */
package com.raldefen.yinghuo.adapter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeWeekWorkListActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;

import java.util.List;

public class SkipRopeWorkDetailStudentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<StudentClassRes.DayTasks> dayTasks;
    /**
     * One class for all rows; every more link passes this same object, whatever day was tapped.
     */
    private StudentClassInfo classInfo;

    public SkipRopeWorkDetailStudentAdapter(Context context,
                                            List<StudentClassRes.DayTasks> dayTasks, StudentClassInfo classInfo) {
        this.context = context;
        this.dayTasks = dayTasks;
        inflater = LayoutInflater.from(context);
        this.classInfo = classInfo;
    }

    @Override
    public int getCount() {
        return dayTasks.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        StudentClassRes.DayTasks day = dayTasks.get(i);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_student_work_2,
                    null);
            holder = new ViewHolder();
            holder.stateText = (TextView) convertView

                    .findViewById(R.id.tv_finished_state);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.tv_date);
            holder.moreText = (TextView) convertView
                    .findViewById(R.id.tv_view_more);

            holder.tasksList = (ListView) convertView
                    .findViewById(R.id.list_tasks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A day counts as complete only when finished equals total, so a day with 0 of 0 also
        // shows the completed label and tag.
        if (day.finishedNum == day.totalNum) {
            holder.stateText.setText(R.string.label_completed);
            holder.stateText.setBackgroundResource(R.drawable.xsts_wancheng_tag);
        } else {
            // Otherwise the tag shows progress after a fixed prefix, e.g. 2 finished of 5 gives
            // "2/5".
            holder.stateText.setText("待完成" + day.finishedNum + "/" + day.totalNum);
            holder.stateText.setBackgroundResource(R.drawable.xsts_daiwancheng_tag);
        }
        holder.dateText.setText(day.date);
        // A fresh adapter on each bind replaces whatever the recycled row's nested list showed.
        holder.tasksList.setAdapter(new SkipRopeTaskStudentSimpleAdapter(context, day.tasks));

        // The listener ignores the position, since every row opens the same class.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SkipRopeWeekWorkListActivity.class);
                intent.putExtra("classInfo", classInfo);
                // Request code 1 returns to the hosting Activity's onActivityResult; other
                // contexts start without a result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1);
                } else {
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView stateText, dateText, moreText;
        public ListView tasksList;
    }
}
