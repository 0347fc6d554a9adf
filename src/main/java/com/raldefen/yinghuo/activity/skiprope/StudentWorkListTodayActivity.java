/*
 * Shows a student's task list for one class and lets the student open a completion list or ranking
 * for each task. TodayWorkListPresenter owns the task list; the adapter is built on the list from
 * getDayTaskList, and refreshAdapter redraws it after that list changes. initParams creates the
 * presenter, and initData reads it, so initParams must run first. When the session has no class, a
 * class-code search is shown instead of being hidden. Class detail opens with request code 1, and
 * an OK result there closes this screen with OK as well.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.SkipRopeWorkDetailStudentAdapter;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.TodayWorkListPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

public class StudentWorkListTodayActivity extends BaseActivity {

    /**
     * Read by the search listener and by initData through the static getPresenter accessor.
     */
    private TodayWorkListPresenter presenter;
    private ListView listView;
    private SkipRopeWorkDetailStudentAdapter workAdapter;
    private EditText searchEdit;

    @Override
    public void releaseResources() {

    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()){
            case R.id.btn_header_right:
                // Without session class info the header button does nothing. initViews also blanks
                // its label when the class id is 0.
                if (AppSession.getInstance().getClassInfo()!=null){
                    Intent intent = new Intent(this, ClassDetailActivity.class);
                    intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
                    intent.putExtra("title", getString(R.string.label_my_classes));
                    // Request code 1 is handled in onActivityResult: RESULT_OK from class detail
                    // passes RESULT_OK up and closes this screen.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.skip_class_works_today_activity;
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_skip_stu_1), 0,
                getString(R.string.back), 0, null,
                getString(R.string.label_my_classes), 0, this);
        listView = (ListView)findViewById(R.id.list_task);
        listView.setEmptyView(getEmptyView(listView, R.layout.empty_task_view_student));
        searchEdit = (EditText)findViewById(R.id.tv_search_name);
        // A class id of 0 means no class is set, so the header button gets an empty label.
        if (AppSession.getInstance().getClassId()==0){
            headComponent.setRightButtonText("");
        }
    }

    @Override
    public void initListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    // The code must be at least 5 characters long. For example, "1234" shows the
                    // toast and no search is made.
                    if (!StringUtils.isEmpty(v.getText().toString())
                            && v.getText().length()>=5){
                        getPresenter(StudentWorkListTodayActivity.this)
                                .openClassSearch(v.getText().toString());
                    }else {
                        showToast(R.string.tip_input_class_code);
                    }
                }
                // Returning false lets the default editor-action handling run after the search.
                return false;
            }
        });
    }

    @Override
    public void initParams() {
        presenter = new TodayWorkListPresenter(this);
    }

    @Override
    public void initData() {
        // The adapter gets the presenter's day-task list and the current session class.
        // loadWeekTasks runs after this, so rows it adds appear once refreshAdapter is called.
        workAdapter = new SkipRopeWorkDetailStudentAdapter(this, presenter.getDayTaskList(),
                AppSession.getInstance().getClassInfo());
        presenter.loadWeekTasks();
        listView.setAdapter(workAdapter);
        // With a class in the session, the search bar is hidden. Without one, openClassSearch("")
        // starts the class search with no code.
        if (AppSession.getInstance().getClassInfo()!=null){
            findViewById(R.id.view_search).setVisibility(View.GONE);
        }else {
            getPresenter(this).openClassSearch("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode==1){
            if (resultCode==RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }else if (requestCode==2){
            if (resultCode==RESULT_OK){
                initData();
                setResult(RESULT_OK);
            }else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showCompleteList(View v){
        // The view's default tag carries the task data string, and R.id.task_tag carries the task
        // type. Untagged views are ignored.
        if (v.getTag()!=null) {
            Intent intent = new Intent(this, StudentsWorkCompleteStateActivity.class);
            intent.putExtra("data", (String) v.getTag());
            intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
            intent.putExtra("task_type", (String) v.getTag(R.id.task_tag));
            intent.putExtra("isTeacher", false);
            startActivity(intent);
        }
    }

    public void showCompleteRank(View v){
        if (v.getTag()!=null) {
            Intent intent = new Intent(this, SkipClassTaskRankActivity.class);
            intent.putExtra("data", (String) v.getTag());
            intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
            intent.putExtra("task_type", (String) v.getTag(R.id.task_tag));
            // The ranking screen also needs the task date, which is kept under the R.id.btn_rank
            // tag.
            intent.putExtra("date",(String)v.getTag(R.id.btn_rank));
            startActivity(intent);
        }
    }

    public void refreshAdapter(){
        workAdapter.notifyDataSetChanged();
        // The tip view is hidden as soon as the list has at least one row. Nothing here shows it
        // again.
        if (workAdapter.getCount()>0)
            findViewById(R.id.view_tip).setVisibility(View.GONE);
    }

    public static TodayWorkListPresenter getPresenter(StudentWorkListTodayActivity activity){
        return activity.presenter;
    }
}
