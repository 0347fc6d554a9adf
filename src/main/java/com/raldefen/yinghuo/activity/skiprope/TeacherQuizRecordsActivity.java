/*
 * Lists a class's skip-rope tests page by page and lets the teacher open one or delete it.
 * initData calls loadPage, which asks SkipRopeQuizModel for the current page. The model answers
 * through the CallBack methods: readRecordSuccess appends the filtered rows and advances page,
 * deleteSuccess removes the row saved in deletePosition, and requestError clears the in-flight
 * state. Scrolling to the bottom calls loadPage again, and the loading and noMoreData flags keep
 * it to one request at a time and stop it after the last page.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.SkipRopeQuizAdapter;
import com.raldefen.yinghuo.bean.student.SkipRopeQuiz;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.models.student.SkipRopeQuizModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级的跳绳测试记录（extra classInfo）：点击查看成绩，长按删除
 */
public class TeacherQuizRecordsActivity extends BaseActivity implements SkipRopeQuizModel.CallBack {
    private SkipRopeQuizModel quizModel;
    private StudentClassInfo classInfo;
    private ListView listView;
    private SkipRopeQuizAdapter adapter;
    /**
     * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged.
     */
    private List<SkipRopeQuiz> quizzes = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it only advances on a successful read, so after an
     * error the same page is requested again.
     */
    private int page = 1;
    private boolean noMoreData;
    private boolean loading;
    /**
     * Row waiting for the server to confirm a delete; -1 means none.
     */
    private int deletePosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.teacher_quiz_records_activity;
    }

    @Override
    public void initParams() {
        quizModel = new SkipRopeQuizModel(this);
        classInfo = (StudentClassInfo) getIntent().getSerializableExtra("classInfo");
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_quiz_records), 0, getString(R.string.back), 0, null, "", 0, null);
        listView = findViewById(R.id.list_records);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, getString(R.string.tip_no_quiz_record)));
        adapter = new SkipRopeQuizAdapter(this, quizzes);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        loadPage();
    }

    private void loadPage() {
        // onScroll fires repeatedly while the end of the list is visible, so this guard stops
        // duplicate requests and requests past the last page.
        if (noMoreData || loading) {
            return;
        }
        loading = true;
        showProgressDialog();
        // Without a class, id 0 is sent.
        quizModel.queryTests(classInfo != null ? classInfo.getId() : 0, page);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeacherQuizRecordsActivity.this, TeacherQuizScoreActivity.class);
                intent.putExtra("classInfo", classInfo);
                // Opens the score page for this test and passes the class along with it.
                intent.putExtra("testId", quizzes.get(position).getId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showMessageDialog(getString(R.string.tip_delete_quiz_sure), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        // Saved so that deleteSuccess knows which row to remove once the server
                        // confirms.
                        deletePosition = position;
                        showProgressDialog();
                        quizModel.deleteTest(quizzes.get(position).getId());
                    }

                    @Override
                    public void doMiddle() {
                    }
                });
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen, e.g. first 8 + visible 12 >= total 20. The
                // totalItemCount > 0 check skips an empty list, which is why readRecordSuccess
                // reloads on its own in that case.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void readRecordSuccess(SkipRopeQuiz.QuizResponse res) {
        closeProgressDialog();
        loading = false;
        List<SkipRopeQuiz> rows = res != null ? res.rows : null;
        // A page with fewer than 20 rows is taken as the last one: 20 rows keeps paging open, 7
        // rows ends it, and null rows also end it.
        if (rows == null || rows.size() < 20) {
            noMoreData = true;
        }
        if (rows != null) {
            for (SkipRopeQuiz quiz : rows) {
                // 只列出已提交成绩的测试
                if (quiz.testStatus == 2) {
                    quizzes.add(quiz);
                }
            }
        }
        // Advanced even when every row was filtered out, so the next call asks for the following
        // page.
        page++;
        adapter.notifyDataSetChanged();
        // If filtering left nothing to show, the list cannot scroll to trigger onScroll, so the
        // next page is fetched here until a row appears or the pages run out.
        if (quizzes.isEmpty() && !noMoreData) {
            loadPage();
        }
    }

    @Override
    public void deleteSuccess() {
        closeProgressDialog();
        // The bounds check guards against the list having changed since the long press.
        if (deletePosition >= 0 && deletePosition < quizzes.size()) {
            quizzes.remove(deletePosition);
        }
        deletePosition = -1;
        showToast(R.string.delete_success);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestError(String info) {
        closeProgressDialog();
        // Shared by page loads and deletes, so it clears both the loading flag and the pending
        // delete position.
        loading = false;
        deletePosition = -1;
        showToast(info);
    }

    @Override
    public void addRecordSuccess() {
    }

    @Override
    public void readRecordDetailSuccess(SkipRopeQuiz.QuizDetailResponse res) {
    }

    @Override
    public void updateSuccess(SkipRopeQuiz quiz) {
    }

    @Override
    public void exportSuccess() {
    }
}
