/*
 * Shows a teacher's classes in two lists, one for classes that have no work yet and one for
 * classes that already have work, and offers a button to add new work. The presenter is built in
 * initParams, and initData needs it and the views from initViews. The add button opens
 * TeacherAddWorkActivity with request code 11. A successful result there closes this screen with
 * RESULT_OK, so its caller also sees the work as added.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.SkipRopeViewNoWorkTeacherAdapter;
import com.raldefen.yinghuo.adapter.student.SkipRopeViewWorkTeacherAdapter;
import com.raldefen.yinghuo.presenter.student.TeacherArrangePresenter;
import com.raldefen.yinghuo.widget.ListViewForScrollView;

public class TeacherArrangeViewActivity extends BaseActivity {
    private TeacherArrangePresenter presenter;
    private ListViewForScrollView listNoWork, listHaveWork;
    private SkipRopeViewNoWorkTeacherAdapter noWorkAdapter;
    private SkipRopeViewWorkTeacherAdapter haveWorkAdapter;

    //=================================================================================================================================抽象方法
    @Override
    public int getLayoutId() {
        return R.layout.teacher_view_arrange_work;
    }

    @Override
    public void initParams() {
        presenter = new TeacherArrangePresenter(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_add_work), 0, getString(R.string.back), 0, null, "", 0, null);
        listNoWork = findViewById(R.id.list_no_task);
        listHaveWork = findViewById(R.id.list_have_task);
    }

    @Override
    public void initData() {
        // The lists are loaded before the adapters are built because both adapters take their
        // lists from the presenter.
        presenter.loadClassLists();
        noWorkAdapter = new SkipRopeViewNoWorkTeacherAdapter(this, presenter.getNoWorkInfoList());
        haveWorkAdapter = new SkipRopeViewWorkTeacherAdapter(this, presenter.getInfoList());

        listNoWork.setAdapter(noWorkAdapter);
        listHaveWork.setAdapter(haveWorkAdapter);

        // These checks run once, right after the adapters are set, and use whatever the
        // presenter's lists hold at that moment. An empty no-work list hides both its label and
        // the divider line1.
        if (noWorkAdapter.getCount() == 0) {
            hideView(findViewById(R.id.label_1));
            hideView(findViewById(R.id.line1));
        }

        // An empty with-work list hides only its label.
        if (haveWorkAdapter.getCount() == 0) {
            hideView(findViewById(R.id.label_2));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent(this, TeacherAddWorkActivity.class);
                intent.putExtra("classInfos", presenter.getTeacherClassList());
                // Request code 11 must match the check in onActivityResult.
                startActivityForResult(intent, 11);
                break;
        }
    }

    @Override
    public void releaseResources() {

    }

    //=================================================================================================================================其他回调
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passes the success on to this screen's own caller and closes it.
        // TeacherManageMainActivity, for example, starts this screen with code 11 and reloads its
        // presenter on RESULT_OK. Cancelled or other results leave this screen open.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
