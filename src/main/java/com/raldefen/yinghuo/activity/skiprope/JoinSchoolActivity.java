package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.SchoolDetailActivity;
import com.raldefen.yinghuo.adapter.student.SchoolAdapter;
import com.raldefen.yinghuo.presenter.student.JoinSchoolPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 老师查找并加入学校（extra name：预填的学校名）。
 * 在学校详情页加入成功后返回 RESULT_OK 和 schoolBean
 */
public class JoinSchoolActivity extends BaseActivity {
    private JoinSchoolPresenter presenter;
    private SchoolAdapter adapter;
    private EditText searchEdit;
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.join_school_activity;
    }

    @Override
    public void initParams() {
        presenter = new JoinSchoolPresenter(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_join_school), 0, getString(R.string.back), 0, null, "", 0, null);
        searchEdit = findViewById(R.id.tv_search_name);
        listView = findViewById(R.id.list_school);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, getString(R.string.tip_no_school)));
    }

    @Override
    public void initData() {
        adapter = new SchoolAdapter(this, presenter.getSchools(), 2);
        listView.setAdapter(adapter);
        presenter.showSearchName(searchEdit);
        if (StringUtils.isEmpty(searchEdit.getText().toString())) {
            presenter.searchSchools("");
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_search).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JoinSchoolActivity.this, SchoolDetailActivity.class);
                intent.putExtra("data", presenter.getSchools().get(position));
                startActivityForResult(intent, 1);
            }
        });
    }

    private void search() {
        closeKeyboard();
        String name = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.tip_search_input_school);
            return;
        }
        presenter.searchSchools(name);
    }

    @Override
    public void handleClick(View view) {
        if (view.getId() == R.id.btn_search) {
            search();
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 已加入学校
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void releaseResources() {
    }
}
