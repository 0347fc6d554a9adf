/*
 * Lists a class's members with their completion records for one task, and lets the viewer comment
 * on or like a record. The presenter reads the intent extras and loads the records. The adapter
 * wraps the presenter's rank list and is told whether the viewer is a teacher. Item callbacks from
 * the adapter go straight to the presenter. updateCompleteState refreshes the list and the
 * "finished of total" text once the counts are known.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.SkipRopeWorksCompleteAdapter;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.WorkCompleteStatePresenter;

public class StudentsWorkCompleteStateActivity extends BaseActivity {

    private ListView listView;
    private WorkCompleteStatePresenter presenter;
    private SkipRopeWorksCompleteAdapter adapter;
    private TextView classNameText;
    private TextView schoolNameText;
    private TextView completeStateText;
    private TextView taskTypeText;

    @Override
    public void releaseResources() {

    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.student_skip_complete_state_activity;
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_complete_state), 0,
                getString(R.string.back), 0, null,
                "", 0, null);
        listView = (ListView)findViewById(R.id.list_classes);
        classNameText = (TextView)findViewById(R.id.tv_classname);
        schoolNameText = (TextView)findViewById(R.id.tv_school_name);
        completeStateText = (TextView)findViewById(R.id.tv_complete_state);
        taskTypeText = (TextView)findViewById(R.id.label_test_type);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initParams() {
        presenter = new WorkCompleteStatePresenter(this);
    }

    @Override
    public void initData() {
        // Called before loadRecords and before getClassInfo is read below.
        presenter.loadIntentExtras();
        presenter.loadRecords();
        adapter = new SkipRopeWorksCompleteAdapter(this, presenter.getRankList(),
                getIntent().getBooleanExtra("isTeacher", true));
        listView.setAdapter(adapter);
        // Grade and display name come from the presenter's class info, not from the session.
        classNameText.setText(String.format(getString(R.string.param_class_name),
                String.valueOf(presenter.getClassInfo().grade),presenter.getClassInfo().getDisplayName()));
        // The school name comes from the session class, or else from the session school. If
        // neither is set, the layout's default text stays.
        if (AppSession.getInstance().getClassInfo()!=null)
            schoolNameText.setText(AppSession.getInstance().getClassInfo().schoolName);
        else if (AppSession.getInstance().getSchool()!=null)
            schoolNameText.setText(AppSession.getInstance().getSchool().name);
        taskTypeText.setText(getIntent().getStringExtra("task_type"));
    }

    /**
     * Passes the clicked view and record id along with the comment text to the presenter.
     */
    public void onItemClick(View view,long wId, String comment){
        presenter.submitComment(view, wId, comment);
    }

    public void onItemSelected(View view,long wId,boolean selected){
        presenter.toggleLike(view,wId, selected);
    }

    /**
     * The format resource gets finished first and total second.
     */
    public void updateCompleteState(int total, int finished){
        adapter.notifyDataSetChanged();
        completeStateText.setText(String.format(
                getString(R.string.param_class_work_complete_state),
                String.valueOf(finished), String.valueOf(total)
        ));
    }
}
