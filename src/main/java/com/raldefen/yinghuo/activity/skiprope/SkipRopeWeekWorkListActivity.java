/*
 * Shows a calendar next to the student's class tasks, with the class name, the school and the date
 * span of the tasks. A SkipRopeWeekWorkListPresenter owns the task list and the class info.
 * initData loads the presenter's data and binds the list to a SimpleWorkAdapter. A tapped calendar
 * date is passed to the presenter, and refreshWeekWork redraws the list and the dates afterwards.
 * The header's right button opens ClassDetailActivity, and an OK result from it closes this screen
 * with OK as well.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.SimpleWorkAdapter;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.SkipRopeWeekWorkListPresenter;
import com.raldefen.yinghuo.utils.DateUtils;

public class SkipRopeWeekWorkListActivity extends BaseActivity {

    private CalendarView calendarView;
    private ListView weekListView;
    private TextView classNameView;
    private TextView schoolView;
    private ImageView headerImage;
    private TextView startDateView;
    private TextView endDateView;
    private SimpleWorkAdapter adapter;
    private SkipRopeWeekWorkListPresenter presenter;

    @Override
    public void releaseResources() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.skiprope_student_week_work_activity;
    }

    @Override
    public void initParams() {
        // initData and the calendar listener both read presenter, so it has to exist before either
        // of them runs.
        presenter = new SkipRopeWeekWorkListPresenter(this);
    }

    @Override
    public void initData() {
        // Data is loaded before the adapter is built, so the adapter gets the presenter's task
        // list; the views used here are looked up in initViews, which must have run first.
        presenter.loadData();
        adapter = new SimpleWorkAdapter(this,presenter.getTasks());
        weekListView.setAdapter(adapter);
        // When the presenter has no class info, the class name and school keep their layout text.
        if(presenter.getClassInfo() != null){
            // Fills param_class_name with the grade as text, followed by the class display name.
            classNameView.setText(String.format(getString(R.string.param_class_name),String.valueOf(presenter.getClassInfo().grade),
                    presenter.getClassInfo().getDisplayName()));
            schoolView.setText(presenter.getClassInfo().schoolName);
        }
    }

    @Override
    public void initListeners() {
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps reach the presenter; selections the calendar makes on its own
                // arrive with isClick false and are ignored.
                if(isClick){
                    presenter.onDateSelected(calendar);
                }
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_view_work),
                0, getString(R.string.back), 0,null,
                getString(R.string.label_my_classes), 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), ClassDetailActivity.class);
                        // Uses the session's class info first and falls back to the classInfo
                        // extra this screen was started with.
                        if(AppSession.getInstance().getClassInfo() != null){
                            intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
                        }else {
                            intent.putExtra("classInfo",getIntent().getSerializableExtra("classInfo"));
                        }
                        intent.putExtra("title", getString(R.string.label_my_classes));
                        // Request code 1 is matched in onActivityResult below.
                        startActivityForResult(intent,1);
                    }
                });
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        weekListView = (ListView) findViewById(R.id.recyclerView);
        classNameView = (TextView) findViewById(R.id.tv_classname);
        schoolView = (TextView) findViewById(R.id.tv_id);
        startDateView = (TextView) findViewById(R.id.txt_start_date);
        endDateView = (TextView) findViewById(R.id.txt_end_date);
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == 1 && resultCode == RESULT_OK){
            // Passes OK back to the caller and closes. StuMainFragment opens this screen with
            // request 2 and, on OK, rereads its bind record and reloads the class.
            setResult(RESULT_OK);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public void refreshWeekWork() {
        adapter.notifyDataSetChanged();
        // The start and end dates come from the first task only; with a null or empty list the
        // date views keep their previous text.
        if(presenter.getTasks() != null && presenter.getTasks().size() > 0){
            // The date-only startDate and endDate get a midnight time part appended before
            // DateUtils.formatDate renders them with DATE_FORMAT.
            startDateView.setText(DateUtils.formatDate(DateUtils.DATE_FORMAT, ((StudentClassTask) presenter.getTasks().get(0)).startDate + " 00:00:00"));
            endDateView.setText(DateUtils.formatDate(DateUtils.DATE_FORMAT, ((StudentClassTask) presenter.getTasks().get(0)).endDate + " 00:00:00"));
        }
    }
}
