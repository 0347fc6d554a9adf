/*
 * Shows a calendar above a list of class work for checking. The list is TeacherWorkAdapter over
 * the presenter's filtered class list, and the presenter is called through refreshAdapter to
 * redraw it. A tap on a calendar day passes that date to the presenter, and the month label
 * follows every selection. The showComplete methods take a clicked row view and open a detail
 * screen, using the values stored in that view's tags.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.TeacherWorkAdapter;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.presenter.student.CheckWorksPresenter;

import java.util.Calendar;

public class TeacherCheckWorksActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {
    private CheckWorksPresenter presenter;
    private ListView listView;
    private TeacherWorkAdapter classAdapter;
    private TextView monthText;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    private Calendar currentCalendar;

    //=================================================================================================================================抽象方法
    @Override
    public int getLayoutId() {
        return R.layout.teacher_check_work_activity;
    }

    @Override
    public void initParams() {
        presenter = new CheckWorksPresenter(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_check_work), 0, getString(R.string.back), 0, null, "", 0, null);
        calendarLayout = findViewById(R.id.calendarLayout);
        calendarView = findViewById(R.id.calendarView);
        listView = findViewById(R.id.recyclerView);
        monthText = findViewById(R.id.txt_month);
    }

    @Override
    public void initData() {
        // The week's tasks are requested before the adapter is built on the presenter's filtered
        // list.
        presenter.loadWeekTasks();

        classAdapter = new TeacherWorkAdapter(this, presenter.getFilteredClassList());
        listView.setAdapter(classAdapter);
        // The layout_empty view is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty));

        currentCalendar = Calendar.getInstance();

        // Calendar.MONTH counts from zero, so one is added; March gives 2 and prints as "3月".
        monthText.setText(currentCalendar.get(Calendar.YEAR) + "年" + (currentCalendar.get(Calendar.MONTH) + 1) + "月");
    }

    @Override
    public void initListeners() {
        calendarView.setOnCalendarSelectListener(this);
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void releaseResources() {

    }

    //=================================================================================================================================其他回调
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
    }

    /**
     * Notifies the adapter after the presenter's filtered list has changed.
     */
    public void refreshAdapter() {
        classAdapter.notifyDataSetChanged();
    }

    public void showCompleteChart(View view) {
        // The plain tag carries the "data" string, and a view without it does nothing. The keyed
        // tags must hold a StudentClassInfo under btn_complete_state and a String under
        // btn_data_detail, or the casts throw ClassCastException.
        if (view.getTag() != null) {
            Intent intent = new Intent(this, StudentsCompleteChartActivity.class);
            intent.putExtra("data", (String) view.getTag());
            intent.putExtra("classInfo", (StudentClassInfo) view.getTag(R.id.btn_complete_state));
            intent.putExtra("date", (String) view.getTag(R.id.btn_data_detail));
            startActivity(intent);
        }
    }

    public void showCompleteList(View view) {
        // Same tag rules as showCompleteChart, except that the task type String is read from
        // task_tag and no date is sent.
        if (view.getTag() != null) {
            Intent intent = new Intent(this, StudentsWorkCompleteStateActivity.class);
            intent.putExtra("data", (String) view.getTag());
            intent.putExtra("classInfo", (StudentClassInfo) view.getTag(R.id.btn_complete_state));
            intent.putExtra("task_type", (String) view.getTag(R.id.task_tag));
            startActivity(intent);
        }
    }

    public void showCompleteRank(View view) {
        // Also reads the date from the btn_rank tag. Each tag value is cast, so a wrong type there
        // throws.
        if (view.getTag() != null) {
            Intent intent = new Intent(this, SkipClassTaskRankActivity.class);
            intent.putExtra("data", (String) view.getTag());
            intent.putExtra("classInfo", (StudentClassInfo) view.getTag(R.id.btn_complete_state));
            intent.putExtra("task_type", (String) view.getTag(R.id.task_tag));
            intent.putExtra("date", (String) view.getTag(R.id.btn_rank));
            startActivity(intent);
        }
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // The label is updated for every selection, clicked or not. getMonth() from the calendar
        // library is printed as it is, with no one added.
        monthText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月");
        // Only selections the library reports as clicks change the presenter's date. Selections
        // from scrolling or from code only move the label.
        if (isClick) {
            presenter.setSelectedDate(calendar);
        }
    }
}
