/*
 * Shows a member's skip-rope records grouped in an expandable list, with paging on scroll,
 * deletion and opening of details. The presenter owns the flat record list, the grouped lists and
 * the group keys; this activity reads and edits those lists directly. initParams creates the
 * presenter, initViews binds the adapter and initData asks the presenter to refresh. showRecords
 * rebuilds or refreshes the list, and removeSelectedRecord drops the bean chosen in
 * confirmDeleteRecord from both the flat and the grouped lists.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.DeviceRecordTreeLeafAdapter;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.presenter.student.SkipRopeRecordPresenter;

import java.util.List;

/**
 * 跳绳记录
 */
public class SkipRopeRecordActivity extends BaseActivity {
    private SkipRopeRecordPresenter presenter;

    private ExpandableListView recordListView;
    private Button headerRightButton;
    /**
     * Index into presenter.getRecords() set when a record is opened; onActivityResult writes the
     * returned record back at this index. It is -1 when indexOf finds no match.
     */
    private int selectedPosition;
    /**
     * Updated on every scroll callback and read when scrolling stops.
     */
    private boolean reachedEnd;

    private DeviceRecordTreeLeafAdapter recordAdapter;

    /**
     * The record awaiting delete confirmation; set in confirmDeleteRecord and removed by
     * removeSelectedRecord.
     */
    private SportCommonBean selectedBean;

    /**
     * Only hands the id string to presenter.loadByMember; the lists are not changed here.
     */
    private void deleteRecordById(String sportId) {
        presenter.loadByMember(sportId);
    }

    private void setupListView() {
        recordAdapter = new DeviceRecordTreeLeafAdapter(SkipRopeRecordActivity.this,
                presenter.getGroupedRecords(), presenter.getGroupKeys());
        recordListView.setAdapter(recordAdapter);
        recordListView.setEmptyView(getEmptyView(recordListView, R.layout.layout_empty));

        // 滚动到底时，加载下一页
        recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling has stopped at the end and no load is
                // running, so a fling does not queue several loads.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && reachedEnd
                        && !presenter.isLoading()) {
                    presenter.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last visible row is at or one short of the end, e.g. 20 rows,
                // first 15, 4 visible: 19 >= 19. An empty list never counts.
                reachedEnd = totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        recordListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        recordAdapter.setCallback(new DeviceRecordTreeLeafAdapter.clickRecordCallback() {
            @Override
            public void viewDetail(SportCommonBean sportCommonBean) {
                selectedPosition = presenter.getRecords().indexOf(sportCommonBean);
                // Records with jumpType 3 go to startMinuteTest; all others go to onRecordClick.
                if (sportCommonBean.jumpType == 3) {
                    presenter.startMinuteTest(sportCommonBean);

                } else {
                    presenter.onRecordClick(sportCommonBean);
                }
            }

            @Override
            public void deleteRecord(View view, SportCommonBean sportCommonBean) {
                confirmDeleteRecord(view, sportCommonBean);
            }
        });
    }

    public void removeSelectedRecord() {
        // Does nothing before the adapter exists.
        if (recordAdapter != null) {
            presenter.getRecords().remove(selectedBean);
            // 列表显示的是分组数据，同时从所在分组中移除
            for (int i = presenter.getGroupedRecords().size() - 1; i >= 0; i--) {
                if (presenter.getGroupedRecords().get(i).remove(selectedBean)
                        && presenter.getGroupedRecords().get(i).isEmpty()) {
                    presenter.getGroupedRecords().remove(i);
                    presenter.getGroupKeys().remove(i);
                }
            }
            recordAdapter.notifyDataSetChanged();
        }
    }

    public void confirmDeleteRecord(View view, SportCommonBean sportCommonBean) {
        if (sportCommonBean == null) {
            return;
        }

        selectedBean = sportCommonBean;
        showMessageDialog("是否确定删除记录？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
            @Override
            public void doLeft() {
                closeMessageDialog();
            }

            @Override
            public void doRight() {
                deleteRecordById(String.valueOf(selectedBean.getId()));
                closeMessageDialog();
            }

            @Override
            public void doMiddle() {
            }
        });
    }

    public void showRecords(List<SportCommonBean> records) {
        // The first call builds the adapter; later calls only refresh it, since it reads the
        // presenter's lists rather than records.
        if (recordAdapter == null) {
            setupListView();
        } else {
            recordAdapter.notifyDataSetChanged();
        }

        // The header's right button is shown only when records is non-empty.
        if (records.size() == 0) {
            headerRightButton.setVisibility(View.GONE);
        } else {
            headerRightButton.setVisibility(View.VISIBLE);
        }

        // Every group is expanded again after each refresh.
        for (int i = 0; i < recordAdapter.getGroupCount(); i++) {
            recordListView.expandGroup(i);
        }

        onRecordsShown();
    }

    /**
     * 表头点击事件
     */
    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_right:
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_records;
    }

    @Override
    public void initParams() {
        // setupListView reads the presenter's lists, so the presenter has to exist before
        // initViews runs.
        presenter = new SkipRopeRecordPresenter(this);
        presenter.setContext(this);
    }

    @Override
    public void initViews() {
        recordListView = findViewById(R.id.pulllistview);
        setupListView();
        headerRightButton = findViewById(R.id.btn_header_right);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        presenter.refresh();
        // In family mode the header gets a null listener, so header clicks do not reach
        // handleClick.
        if (!presenter.isFamilyMode()) {
            registerHeadComponent("运动记录", 0, getString(R.string.back), 0, null, "", 0, this);
        } else {
            registerHeadComponent("运动记录", 0, getString(R.string.back), 0, null, "", 0, null);
        }
    }

    // 用返回的记录替换当前选中项
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                break;
            case 2:
                // Only request code 2 with RESULT_OK and non-null data is handled: the
                // "memberInfo" extra replaces the flat-list entry at selectedPosition.
                if (resultCode == RESULT_OK && data != null) {
                    SportCommonBean sportCommonBean = (SportCommonBean) data.getSerializableExtra("memberInfo");
                    presenter.getRecords().set(selectedPosition, sportCommonBean);
                    recordAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 记录刷新后的回调
     */
    public void onRecordsShown() {
    }
}
