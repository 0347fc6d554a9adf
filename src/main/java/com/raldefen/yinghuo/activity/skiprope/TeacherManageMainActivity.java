/*
 * Teacher's home screen: it shows today's date and weekday, a list of class work from the
 * presenter, and four top buttons for adding work, checking work, quizzes and the class list. It
 * may run inside a host activity set through setParentActivity. In that case it starts screens for
 * results through the host, so those results reach the host's onActivityResult and not this one.
 * When it runs on its own, onActivityResult here maps request code 1 to rebuilding the data, 11 to
 * presenter.reload(), and 2 or 3 to presenter.loadData(). refreshList redraws the list and
 * switches between the list and the empty view.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.TeacherWorkAdapter;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.presenter.student.ManageMainPresenter;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.Calendar;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 老师的班级信息
 */
public class TeacherManageMainActivity extends BaseActivity {
    private ManageMainPresenter presenter;
    private TeacherWorkAdapter classAdapter;
    private TextView dateText, emptyTipText;
    private ListView workList;
    /**
     * When set, every startActivityForResult except quizTest's plain startActivity goes through
     * this activity.
     */
    private Activity parentActivity;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, where Sunday is 1, so Sunday maps to index 0. The
     * leading space separates the weekday from the date.
     */
    private String[] weekNames = {" 星期日", " 星期一", " 星期二", " 星期三", " 星期四", " 星期五", " 星期六"};

    //================================================================================抽象方法

    @Override
    public int getLayoutId() {
        return R.layout.teacher_manage_main_activity;
    }

    @Override
    public void initParams() {
        presenter = new ManageMainPresenter(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_teacher_manage), 0, getString(R.string.back), 0, null, "", 0, null);
        headComponent.refresh();
        dateText = findViewById(R.id.tv_date);
        workList = findViewById(R.id.list_work);
        emptyTipText = findViewById(R.id.tv_empty_tip);
    }

    @Override
    public void initData() {
        Calendar date = Calendar.getInstance();
        // Builds text such as "yyyy.MM.dd 星期三". A Wednesday has DAY_OF_WEEK 4, so it picks index
        // 3.
        dateText.setText(FormatUtils.formatDate(date.getTime(), "yyyy.MM.dd") + weekNames[date.get(Calendar.DAY_OF_WEEK) - 1]);

        // The adapter is attached before loadData runs, and refreshList is what tells it about new
        // rows.
        classAdapter = new TeacherWorkAdapter(this, presenter.getWorkList());
        workList.setAdapter(classAdapter);
        presenter.loadData();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_top1).setOnClickListener(this);
        findViewById(R.id.btn_top2).setOnClickListener(this);
        findViewById(R.id.btn_top3).setOnClickListener(this);
        findViewById(R.id.btn_top4).setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_top1:
                // Only adding work is limited to role 2; the other three buttons run for any role.
                if (checkEqualRole(2)) {
                    addWork(view);
                }
                break;
            case R.id.btn_top2:
                checkWork(view);
                break;
            case R.id.btn_top3:
                quizTest(view);
                break;
            case R.id.btn_top4:
                showClasses(view);
                break;
        }
    }

    @Override
    public void releaseResources() {

    }

    //================================================================================其他回调
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addWork(View view) {
        // Takes one of three paths. If work exists, it opens the arrange view with the task infos
        // and the no-work infos bundled in one ClassTaskInfo. If there are no classes, a dialog
        // offers to create one. If classes exist but there is no work, it goes straight to
        // TeacherAddWorkActivity. Both work screens use code 11.
        if (presenter.getWorkList().size() > 0) {
            Intent intent = new Intent(this, TeacherArrangeViewActivity.class);
            StudentClassRes.ClassTaskInfo allInfo = new StudentClassRes.ClassTaskInfo();
            allInfo.infos = presenter.getTaskInfos();
            allInfo.noWorkInfos = presenter.getNoWorkInfos();
            intent.putExtra("data", allInfo);
            if (parentActivity != null)
                parentActivity.startActivityForResult(intent, 11);
            else
                startActivityForResult(intent, 11);
        } else if (presenter.getClassList().size() == 0) {
            showMessageDialog("还未创建班级，请先创建班级", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                }

                @Override
                public void doRight() {
                    // Uses the same host-or-self routing as elsewhere, with code 1, so a created
                    // class rebuilds the data through onActivityResult.
                    if (getParentActivity(TeacherManageMainActivity.this) != null)
                        getParentActivity(TeacherManageMainActivity.this).startActivityForResult(new Intent(getBaseContext(), CreateClassActivity.class), 1);
                    else
                        startActivityForResult(new Intent(getBaseContext(), CreateClassActivity.class), 1);
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {

                }
            });
        } else {
            Intent intent = new Intent(this, TeacherAddWorkActivity.class);
            intent.putExtra("classInfos", presenter.getClassList());
            if (parentActivity != null)
                parentActivity.startActivityForResult(intent, 11);
            else
                startActivityForResult(intent, 11);
        }
    }

    public void checkWork(View view) {
        if (parentActivity != null)
            parentActivity.startActivityForResult(new Intent(this, TeacherCheckWorksActivity.class), 2);
        else
            startActivityForResult(new Intent(this, TeacherCheckWorksActivity.class), 2);
    }

    public void showClasses(View view) {

        if (parentActivity != null)
            parentActivity.startActivityForResult(new Intent(this, ClassListActivity.class), 3);
        else
            startActivityForResult(new Intent(this, ClassListActivity.class), 3);
    }

    public void quizTest(View view) {
        // Started without a result and never through the host activity.
        startActivity(new Intent(this, TeacherQuizSelectActivity.class));
    }

    public void createClass(View view) {
        if (checkEqualRole(2)) {
            if (parentActivity != null)
                parentActivity.startActivityForResult(new Intent(this, CreateClassActivity.class), 1);
            else
                startActivityForResult(new Intent(this, CreateClassActivity.class), 1);
        }
    }

    public void toJoinClass(View view) {
        Intent intent = new Intent(this, ClassSearchActivity.class);
        intent.putExtra("role", 2);
        if (parentActivity != null)
            parentActivity.startActivityForResult(intent, 2);
        else
            startActivityForResult(intent, 2);
    }

    public void emptyViewAdd(View view) {
        // Guards against a null class list before choosing between creating a class and adding
        // work.
        if (presenter.getClassList() == null || presenter.getClassList().size() == 0) {
            createClass(view);
        } else {
            addWork(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the date text, creates a new adapter and reloads. showCompleteRank also
                // uses code 1, so a successful rank screen triggers this too.
                initData();
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                presenter.reload();
            }
        } else if (requestCode == 2 || requestCode == 3) {
            if (resultCode == RESULT_OK) {
                presenter.loadData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshList() {
        classAdapter.notifyDataSetChanged();
        // Any row hides the empty view.
        if (classAdapter.getCount() > 0) {
            findViewById(R.id.view_empty).setVisibility(View.GONE);
        } else {
            // When classes exist but no work does, the empty view's tip and button are switched to
            // arrange-work wording. Otherwise they keep their layout texts.
            if (presenter.getClassList().size() > 0) {
                emptyTipText.setText(R.string.tip_teacher_add_work_no);
                ((Button) findViewById(R.id.btn_add_work)).setText(R.string.go_arrange_work);
            }
            // The empty view's button is handled by emptyViewAdd, which decides between creating a
            // class and adding work.
            showView(findViewById(R.id.view_empty));
        }
    }


    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Static accessor for the host activity, used from the anonymous dialog listener in addWork.
     */
    public static Activity getParentActivity(TeacherManageMainActivity activity) {
        return activity.parentActivity;
    }

    public void showCompleteChart(View view) {
        // The tag rules match those in TeacherCheckWorksActivity: a String in the plain tag, a
        // date String under btn_data_detail and a StudentClassInfo under btn_complete_state.
        if (view.getTag() != null) {
            Intent intent = new Intent(this, StudentsCompleteChartActivity.class);
            intent.putExtra("data", (String) view.getTag());
            intent.putExtra("date", (String) view.getTag(R.id.btn_data_detail));
            intent.putExtra("classInfo", (StudentClassInfo) view.getTag(R.id.btn_complete_state));
            startActivity(intent);
        }
    }

    public void showCompleteList(View view) {
        if (view.getTag() != null) {
            Intent intent = new Intent(this, StudentsWorkCompleteStateActivity.class);
            intent.putExtra("data", (String) view.getTag());
            intent.putExtra("classInfo", (StudentClassInfo) view.getTag(R.id.btn_complete_state));
            intent.putExtra("task_type", (String) view.getTag(R.id.task_tag));
            startActivity(intent);
        }
    }

    public void showCompleteRank(View view) {
        // Unlike the other detail screens, this one is started for a result with code 1. That
        // result causes initData to run again when it returns RESULT_OK.
        if (view.getTag() != null) {
            Intent intent = new Intent(this, SkipClassTaskRankActivity.class);
            intent.putExtra("data", (String) view.getTag());
            intent.putExtra("classInfo", (StudentClassInfo) view.getTag(R.id.btn_complete_state));
            intent.putExtra("task_type", (String) view.getTag(R.id.task_tag));
            intent.putExtra("date", (String) view.getTag(R.id.btn_rank));
            if (parentActivity != null)
                parentActivity.startActivityForResult(intent, 1);
            else
                startActivityForResult(intent, 1);
        }
    }
}
