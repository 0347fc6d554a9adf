/*
 * Shows a paged sports ranking list filtered by three values held in fields: the time range, the
 * rank scope and a numeric sport type code. Each filter control (time menu buttons, scope radio
 * group, sport tabs) updates one field and then calls rankPresenter.refresh with all three current
 * values, so the filters always combine. The adapter is built on the presenter's own item list,
 * and scrolling near the bottom asks the presenter for the next page with the same filters.
 * initData needs the views from initViews and the presenter from initParams to already exist.
 */
package com.raldefen.yinghuo.activity.common;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.adapter.student.RankAdapter2;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.widget.ScrollTabs;

import app.presenter.SportRankPresenter;

/**
 * 运动排行榜
 */
public class SportRankActivity extends BaseActivity {
    private TextView selectTimeView;
    private ListView listView;
    private RankAdapter2 adapter;
    private RadioGroup typeGroup;
    private ScrollTabs sportTabs;
    private View menuLine;
    /**
     * Default code 100 is the same code that tab index 0 selects in the tab listener.
     */
    private int sportType = 100;
    private String timeRange = "TODAY";
    private String rankType = "ALL";
    private SportRankPresenter rankPresenter;
    /**
     * Written by onScroll on every scroll callback and read by onScrollStateChanged once scrolling
     * stops.
     */
    private boolean canLoadMore;

    /**
     * The adapter shares the list returned by rankPresenter.getRankItems(), so after that list
     * changes this only has to notify it; it needs initData to have created the adapter first.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sport_rank;
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_rank), 0, getString(R.string.back),
                0, null, "", 0, null);
        listView = findViewById(R.id.list);
        selectTimeView = findViewById(R.id.tv_select_time);
        typeGroup = findViewById(R.id.radio_sports);
        sportTabs = findViewById(R.id.topTab);
        menuLine = findViewById(R.id.line_menu);
    }

    @Override
    public void initParams() {
        rankPresenter = new SportRankPresenter(this);
    }

    @Override
    public void initData() {
        adapter = new RankAdapter2(this, rankPresenter.getRankItems(), 0);
        listView.setAdapter(adapter);
        // Nine tabs, matching the nine indexes 0 to 8 handled by the sport tab listener.
        sportTabs.setMaxNum(9);
        String[] stringArray = getResources().getStringArray(R.array.sport_type);
        sportTabs.setParams(stringArray);
        // A user with neither class nor school can only see the overall ranking, so the school,
        // grade and class options are hidden; otherwise the page starts on the school scope.
        if (AppSession.getInstance().getClassInfo()==null && AppSession.getInstance().getSchool()==null) {
            rankType = "ALL";
            typeGroup.check(R.id.rank_type_all);
            hideView(findViewById(R.id.rank_type_school));
            hideView(findViewById(R.id.rank_type_grade));
            hideView(findViewById(R.id.rank_type_class));
        } else {
            rankType = "SCHOOL";
            typeGroup.check(R.id.rank_type_school);

            // For role type 2 only the overall and school options stay visible.
            if (App.getInstance().getRoleType() == 2) {
                // 教师为全校排行榜
                hideView(findViewById(R.id.rank_type_grade));
                hideView(findViewById(R.id.rank_type_class));
            }
        }
        // First load, with the defaults or the scope chosen just above.
        rankPresenter.refresh(timeRange, rankType, sportType);
    }

    @Override
    public void initListeners() {
        selectTimeView.setOnClickListener(this);
        findViewById(R.id.btn_rank_today).setOnClickListener(this);
        findViewById(R.id.btn_rank_yesterday).setOnClickListener(this);
        findViewById(R.id.btn_rank_week).setOnClickListener(this);
        findViewById(R.id.btn_rank_last_week).setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id that matches none of these keeps the previous rankType but still
                // refreshes.
                if (i == R.id.rank_type_school) {
                    rankType = "SCHOOL";
                } else if (i == R.id.rank_type_grade) {
                    rankType = "GRADE";
                } else if (i == R.id.rank_type_class) {
                    rankType = "CLASS";
                } else if(i == R.id.rank_type_all){
                    rankType = "ALL";
                }
                rankPresenter.refresh(timeRange, rankType, sportType);
            }
        });
        sportTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String s) {
                // Maps the tab position to a sport code; an index outside 0 to 8 keeps the
                // previous sportType, so the refresh repeats the current query.
                switch (index){
                    case 0:
                        sportType = 100;
                        break;
                    case 1:
                        sportType = 1001;
                        break;
                    case 2:
                        sportType = 1003;
                        break;
                    case 3:
                        sportType = 1000;
                        break;
                    case 4:
                        sportType = 1002;
                        break;
                    case 5:
                        sportType = 1005;
                        break;
                    case 6:
                        sportType = 1006;
                        break;
                    case 7:
                        sportType = 1004;
                        break;
                    case 8:
                        sportType = 1007;
                        break;
                    default:
                        break;
                }
                rankPresenter.refresh(timeRange, rankType, sportType);
                sportTabs.selectTab(index);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loading is decided only when scrolling stops, so one fling near the bottom asks
                // for at most one page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (canLoadMore) {
                        //加载更多功能的代码
                        if (rankPresenter.isReachedEnd() || rankPresenter.isLoading()) {
                            return;
                        }
                        rankPresenter.loadNextPage(timeRange, rankType, sportType);
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // True when the last visible row is at or next to the last item, e.g. first 12,
                // visible 8, total 21 gives 20 >= 20; firstVisibleItem > 0 means a list that fits
                // without scrolling never loads more.
                canLoadMore = firstVisibleItem > 0 && totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty));
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()){
            case R.id.tv_select_time:
                // Toggles the time menu; the arrow drawable shows up while open and down while
                // closed.
                if (menuLine.getVisibility() == View.GONE) {
                    showView(menuLine);
                    selectTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
                } else {
                    collapseMenu();
                }
                break;
            case R.id.btn_rank_today:
                // Each time option stores its range, reloads with the current scope and sport,
                // closes the menu and updates the label.
                timeRange = "TODAY";
                rankPresenter.refresh(timeRange, rankType, sportType);
                collapseMenu();
                selectTimeView.setText(R.string.label_rank_today);
                break;
            case R.id.btn_rank_yesterday:
                timeRange = "YESTERDAY";
                rankPresenter.refresh(timeRange, rankType, sportType);
                collapseMenu();
                selectTimeView.setText(R.string.label_rank_yesterday);
                break;
            case R.id.btn_rank_week:
                timeRange = "THIS_WEEK";
                rankPresenter.refresh(timeRange, rankType, sportType);
                collapseMenu();
                selectTimeView.setText(R.string.label_rank_week);
                break;
            case R.id.btn_rank_last_week:
                timeRange = "LAST_WEEK";
                rankPresenter.refresh(timeRange, rankType, sportType);
                collapseMenu();
                selectTimeView.setText(R.string.label_rank_last_week);
                break;
        }
    }

    /**
     * Shared by the toggle and every time option so the menu and its arrow always close together.
     */
    private void collapseMenu() {
        hideView(menuLine);
        selectTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
    }

    /**
     * Nothing is held here that needs releasing.
     */
    @Override
    public void releaseResources() {

    }
}
