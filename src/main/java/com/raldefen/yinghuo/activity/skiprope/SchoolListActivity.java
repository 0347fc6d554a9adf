/*
 * Shows a paged, searchable list of schools and handles opening a school's details or creating a
 * new school. The presenter owns the school list, and the adapter is built on the list returned by
 * getSchools, so refreshAdapter only has to notify the adapter after the presenter changes that
 * list. Scrolling to the bottom loads further pages, and the search key runs a search. When a
 * detail or create screen returns RESULT_OK, the current search is run again, and results from the
 * detail screen are passed back to this activity's caller.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.SchoolDetailActivity;
import com.raldefen.yinghuo.adapter.student.SchoolAdapter;
import com.raldefen.yinghuo.presenter.student.SchoolListPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.Serializable;

/**
 * Request codes for screens started from here: 1 is the create-school screen, 3 is a school's
 * detail screen, and 2 is handled the same way as 1.
 */
public class SchoolListActivity extends BaseActivity {
    private SchoolAdapter adapter;
    private EditText searchEdit;
    private SchoolListPresenter presenter;
    private ListView listView;
    /**
     * Set on every onScroll callback; it is read when scrolling stops to decide whether to fetch
     * another page.
     */
    private boolean atBottom;


    @Override
    public void initParams() {
        presenter = new SchoolListPresenter(this);
    }

    @Override
    public void initData() {
        // The first page is requested before the adapter exists, so the adapter is handed the
        // presenter's list rather than a copy.
        presenter.loadNextPage();
        adapter = new SchoolAdapter(this, presenter.getSchools(), 1);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), SchoolDetailActivity.class);
                // The row position indexes straight into the presenter's list, so the adapter must
                // show that same list in the same order.
                intent.putExtra("data", (Serializable) presenter.getSchools().get(position));
                intent.putExtra("showDelete", true);
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    public void initViews() {
      registerHeadComponent(getString(R.string.manage_school), 0,
                getString(R.string.back), 0, null,
                getString(R.string.label_add_school), 0, this);

        listView = (ListView) findViewById(R.id.list_classes);
        // The empty-state layout appears whenever the adapter has no rows, for example when a
        // search matches nothing.
        listView.setEmptyView(getEmptyView(listView,R.layout.layout_empty));

        searchEdit = (EditText) findViewById(R.id.tv_search_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("title");
    }

    @Override
    public void initListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false in every case
                // leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isEmpty(v.getText().toString())) {
                        showToast(R.string.tip_search_input_school);
                        return false;
                    }
                    presenter.searchSchools(v.getText().toString());
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is fetched only once the list stops moving, so a fling to the end
                // triggers one load and not one per scroll frame.
                if (scrollState == SCROLL_STATE_IDLE && atBottom && !presenter.isNoMoreData()) {
                    presenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 5, 10 rows visible, 16 in total gives 15 >= 15, so
                // this is true; the first-row check keeps a list that fits on screen from counting
                // as at the bottom.
                atBottom = (firstVisibleItem > 0 && totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Reruns the search with whatever text is in the box, which may be empty, so
                    // the list shows the newly created or edited school.
                    presenter.searchSchools(searchEdit.getText().toString());
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK){
                    presenter.searchSchools(searchEdit.getText().toString());
                    // Passes the change on so the screen that opened this list can refresh too.
                    setResult(Activity.RESULT_OK);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.school_list_activity;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_right:
                Intent intent = new Intent(this, CreateSchoolActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void releaseResources() {
    }
}
