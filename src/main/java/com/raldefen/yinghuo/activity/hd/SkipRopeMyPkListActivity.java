/*
 * Shows activity challenge lists on three swipeable pages. Pages 0 and 1 are pull-to-refresh lists
 * and page 2 is the plain myPkList, while left, middle and right taps on the title bar jump to
 * pages 0, 1 and 2. A PkListDataLoader fetches the data: page 0 is requested up front, page 1 when
 * first selected or when a flag asks for a reload, and page 2 the first time it is selected. New
 * rows arrive through the public setters, which refill or notify the adapters and end the
 * pull-to-refresh spinner. Stopping a scroll near the end of a list calls the current page's load
 * method again, and taps open a detail screen, started from the host activity when one is set.
 */
package com.raldefen.yinghuo.activity.hd;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.skiprope.JoinSchoolActivity;
import com.raldefen.yinghuo.activity.skiprope.StudentWorkListTodayActivity;
import com.raldefen.yinghuo.adapter.DLPagerAdapter;
import com.raldefen.yinghuo.adapter.ActivityInfoAdapter;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.widget.RefreshListView;
import com.raldefen.yinghuo.widget.TitleThreeView;

import java.util.ArrayList;
import java.util.List;

import loader.PkListDataLoader;

public class SkipRopeMyPkListActivity extends BaseActivity {

	private ViewPager viewPager;

	private ListView myPkList;
	private RefreshListView firstPkList;
	private RefreshListView secondPkList;
	private TitleThreeView titleView;
	private View addButton;

	/**
	 * The second page has no local list; its adapter is built on the list returned by
	 * getSecondActivities, while myItems and firstItems are refilled by clear-and-addAll in the
	 * setters.
	 */
	private PkListDataLoader dataLoader;

	private ActivityInfoAdapter myAdapter;
	private ActivityInfoAdapter firstAdapter;
	private ActivityInfoAdapter secondAdapter;

	private List<ActivityInfo> myItems;
	private List<ActivityInfo> firstItems;

	/**
	 * Set when a child screen returns a success code; the next selection of page 1 reloads that
	 * list and clears the flag.
	 */
	private boolean needsRefresh;

	/** 记录当前加载过的pager */
	private int lastPage;
	/** 记录当前滚到底部 */
	private boolean scrolledToBottom;
	/** 记录第三页已加载过 */
	private boolean needsLoad;

	/**
	 * Index into the data list of the last tapped row, after the header offset for the refresh
	 * lists.
	 */
	private int selectedPosition;

	/**
	 * When non-null, every screen started for a result is started from this host, so
	 * onActivityResult runs on the host instead of here.
	 */
	private Activity parentActivity;

	/**
	 * Read from the launching intent with default 0 and passed unchanged to the create screen.
	 */
	private int fromType;

	@Override
	public int getLayoutId() {
		return R.layout.skiprope_pk_list;
	}

	@Override
	public void initParams() {
		dataLoader = new PkListDataLoader(this);
	}

	@Override
	public void releaseResources() {
		dataLoader.release();
	}

	@Override
	public void initData() {
		fromType = getIntent().getIntExtra("fromType", 0);

		// Starts loading page 0, which uses type 3; page 1 uses type 2 here and in
		// loadCurrentPage.
		dataLoader.loadList(3);

		// Relies on the list views created in initViews; setAdapter below needs them too.
		initListViews();

		myItems = new ArrayList<>();
		firstItems = new ArrayList<>();

		myAdapter = new ActivityInfoAdapter(this, myItems, false);
		myPkList.setAdapter(myAdapter);

		firstAdapter = new ActivityInfoAdapter(this, firstItems, false);
		firstPkList.setAdapter(firstAdapter);

		myPkList.setOnItemClickListener(myItemClickListener);
		firstPkList.setOnItemClickListener(listItemClickListener);

		secondAdapter = new ActivityInfoAdapter(this, dataLoader.getSecondActivities(), false);
		secondPkList.setAdapter(secondAdapter);
		secondPkList.setOnItemClickListener(listItemClickListener);

		// Seeds page 2 with whatever the loader already holds, copied into myItems.
		setMyItems(dataLoader.getActivities());
	}

	@Override
	public void initListeners() {

		addButton.setOnClickListener(this);
		// Both buttons are routed to handleClick with this activity as the listener.
		findViewById(R.id.btn_header_right).setOnClickListener(this);

		titleView.setOnTitleLeftClickListener(new TitleThreeView.OnTitleLeftClickListener() {
			@Override
			public void OnClick(View view) {
				viewPager.setCurrentItem(0, true);
			}
		});
		titleView.setOnTitleRightClickListener(new TitleThreeView.OnTitleRightClickListener() {
			@Override
			public void OnClick(View view) {
				viewPager.setCurrentItem(2, true);
			}
		});
		titleView.setOnTitleMiddleClickListener(new TitleThreeView.OnTitleMiddleClickListener() {
			@Override
			public void OnClick(View view) {
				viewPager.setCurrentItem(1, true);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The loader is told the page on every selection, before the early return, so it
				// tracks the visible page even on reselects.
				dataLoader.setCurrentPage(position);
				// lastPage starts at 0, matching the first page shown.
				if (lastPage == position)
					return;

				lastPage = position;
				if (position == 0) {
					titleView.selectLeft();
				} else if (position == 1) {
					titleView.selectMiddle();
					// Page 1 reloads only if its list is still empty or a child screen has
					// finished with success since the last load.
					if (dataLoader.getSecondActivities().size() == 0 || needsRefresh) {
						dataLoader.loadList(2);
						needsRefresh = false;
					}
				} else {
					titleView.selectRight();
					// needsLoad is never cleared, so this path loads page 2 on its first selection
					// only; later loads come from scrolling or onActivityResult.
					if (!needsLoad) {
						needsLoad = true;
						dataLoader.loadMyList();
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// Highlights the left title to match the pager, which starts on page 0.
		titleView.setSelect(0);
	}

	@Override
	public void initViews() {
		registerHeadComponent("", 0, null,
				0, null, "", R.drawable.search_icon, this);
		HDDetailHelper.init();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater mLi = LayoutInflater.from(this);
		// 各个页面
		List<View> viewList = new ArrayList<>();

		View v1 = mLi.inflate(R.layout.list, null);
		myPkList = (ListView) v1.findViewById(R.id.list_hd);

		View v2 = mLi.inflate(R.layout.list_hd, null);
		firstPkList = (RefreshListView) v2.findViewById(R.id.list_hd);

		View v4 = mLi.inflate(R.layout.list_hd, null);
		secondPkList = (RefreshListView) v4.findViewById(R.id.list_hd);

		// Pager order is firstPkList, secondPkList, myPkList; the title taps and every
		// getCurrentItem branch depend on this order.
		viewList.add(v2);
		viewList.add(v4);
		viewList.add(v1);

		viewPager.setAdapter(new DLPagerAdapter(viewList));

		titleView = (TitleThreeView) findViewById(R.id.top_title);

		addButton = findViewById(R.id.btn_add);
		showView(addButton);
	}

	private void initListViews() {
		myPkList.setEmptyView(getEmptyView(myPkList, R.layout.layout_empty,
				getString(R.string.tip_pk_list_my_empty)));

		firstPkList.setEmptyView(getEmptyView(firstPkList,
				R.layout.layout_empty, getString(R.string.tip_pk_list_empty)));

		secondPkList.setEmptyView(getEmptyView(secondPkList,
				R.layout.layout_empty, getString(R.string.tip_pk_list_empty)));

		// One shared listener serves all three lists, so scrolledToBottom reflects whichever list
		// scrolled last.
		firstPkList.setOnScrollListener(scrollListener);
		myPkList.setOnScrollListener(scrollListener);
		secondPkList.setOnScrollListener(scrollListener);

		// Only the two refresh lists get pull-to-refresh; myPkList is a plain ListView.
		firstPkList.setOnRefreshListener(refreshListener);
		secondPkList.setOnRefreshListener(refreshListener);
	}

	/**
	 * Picks the load call by page index: 0 loads type 3, 1 loads type 2, and anything else loads
	 * myPkList's data.
	 */
	private void loadCurrentPage() {
		if (viewPager.getCurrentItem() == 0)
			dataLoader.loadList(3);
		else if (viewPager.getCurrentItem() == 1)
			dataLoader.loadList(2);
		else
			dataLoader.loadMyList();
	}

	@Override
	public void handleClick(View view) {
		switch (view.getId()) {
			// Search is started with sportId 100 for request code 2.
			case R.id.btn_header_right:{
				Intent searchIntent = new Intent(this, HDSearchActivity.class);
				searchIntent.putExtra("sportId", 100);
				if (parentActivity != null) {
					parentActivity.startActivityForResult(searchIntent, 2);
				} else {
					startActivityForResult(searchIntent, 2);
				}
			}
			break;

			case R.id.btn_add: {
				// Creating is blocked only when there is no school, no class info and the role
				// type is not 3. Role 0 must first choose a role, role 1 is prompted to join a
				// class, and any other role to join a school.
				if (AppSession.getInstance().getSchool() == null && App.getInstance().getRoleType() != 3 && AppSession.getInstance().getClassInfo() == null) {
					if (App.getInstance().getRoleType() == 0) {
						showChooseRole();
					} else if (App.getInstance().getRoleType() == 1) {
						showMessageDialog("需要加入班级才能发起活动。", getString(R.string.button_cancel), "去加入", new DialogClickListener() {
							@Override
							public void doLeft() {
								closeMessageDialog();
							}

							@Override
							public void doRight() {
								closeMessageDialog();
								Intent toTeachDetailIntent = new Intent(
										getBaseContext(),
										StudentWorkListTodayActivity.class);
								startActivity(toTeachDetailIntent);
							}

							@Override
							public void doMiddle() {

							}

						});
					} else {
						showMessageDialog("需要加入学校才能发起活动。", getString(R.string.button_cancel), "去加入", new DialogClickListener() {
							@Override
							public void doLeft() {
								closeMessageDialog();
							}

							@Override
							public void doRight() {
								closeMessageDialog();
								Intent toTeachDetailIntent = new Intent(
										getBaseContext(),
										JoinSchoolActivity.class);
								startActivity(toTeachDetailIntent);
							}

							@Override
							public void doMiddle() {

							}

						});
					}
					// Whichever prompt was shown, the create screen is not opened.
					return;
				}

				// Opens the create screen for request code 1, forwarding fromType and the groupId
				// from this screen's own intent, which defaults to 0.
				Intent intent = new Intent(this, HDSelectActivity.class);
				intent.putExtra("title", getString(R.string.create_hd));
				intent.putExtra("fromType", fromType);
				intent.putExtra("sportType", 205);
				intent.putExtra("ypActionType", 18);
				intent.putExtra("groupId", getIntent().getIntExtra("groupId", 0));
				if (parentActivity != null) {
					parentActivity.startActivityForResult(intent, 1);
				} else {
					startActivityForResult(intent, 1);
				}
			}
			break;
		}
	}

	/**
	 * Refills myItems on the calling thread, then posts the adapter notify to the UI thread.
	 */
	public void setMyItems(final List<ActivityInfo> newItems) {
		myItems.clear();
		myItems.addAll(newItems);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	public void setFirstItems(List<ActivityInfo> newItems) {

		// Null or empty results leave the old rows in place, so an empty refresh does not blank
		// page 0.
		if (newItems != null && newItems.size() > 0) {
			firstItems.clear();
			firstItems.addAll(newItems);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					firstAdapter.notifyDataSetChanged();
				}
			});
		}

		// The spinner is ended whether or not the rows changed.
		firstPkList.refreshComplete();
	}

	/**
	 * Takes no data: the adapter was built on the loader's list, so this notifies it directly and
	 * ends the spinner.
	 */
	public void updateSecondList() {
		secondAdapter.notifyDataSetChanged();
		secondPkList.refreshComplete();
	}

	public void setParentActivity(Activity activity) {
		this.parentActivity = activity;
	}

	private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// myPkList has no header, so the position is used as is.
			selectedPosition = position;
			// The row is read from the loader's getActivities list, and the bounds check ignores
			// positions past its end.
			if (dataLoader.getActivities() != null
					&& dataLoader.getActivities().size() > selectedPosition) {
				Intent detailIntent = new Intent(SkipRopeMyPkListActivity.this.getBaseContext(),
						HDDetailActivity.class);
				detailIntent.putExtra("actionId",
						String.valueOf(dataLoader.getActivities()
								.get(selectedPosition).getId()));
				if (parentActivity != null) {
					parentActivity.startActivityForResult(detailIntent, 2);
				} else {
					startActivityForResult(detailIntent, 2);
				}

			}
		}

	};

	// 下拉刷新列表有头部，位置需减一
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Example: tapping the first data row gives position 1, which maps to index 0.
			selectedPosition = position - 1;
			// Any list other than firstPkList is treated as page 1's list.
			List<ActivityInfo> items = parent == firstPkList ? firstItems : dataLoader.getSecondActivities();
			if (items.size() > selectedPosition) {
				Intent detailIntent = new Intent(SkipRopeMyPkListActivity.this.getBaseContext(),
						HDDetailActivity.class);
				detailIntent.putExtra("actionId",
						String.valueOf(items.get(selectedPosition).getId()));
				if (parentActivity != null) {
					parentActivity.startActivityForResult(detailIntent, 2);
				} else {
					startActivityForResult(detailIntent, 2);
				}
			}
		}

	};

	public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {

		@Override
		public Object refreshing() {
			// Chooses the refresh call by visible page; the return value is always null.
			if (viewPager.getCurrentItem() == 0) {
				dataLoader.refreshFirstList();
			} else if (viewPager.getCurrentItem() == 1) {
				dataLoader.refreshSecondList();
			}else if (viewPager.getCurrentItem() == 2) {
				dataLoader.refreshMyList();
			}
			return null;
		}

		@Override
		public void refreshed(Object object) {

		}

		@Override
		public void more() {
		}
	};

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops at the bottom and the loader reports no load
			// running, so a busy loader is not asked again.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
					scrolledToBottom && !dataLoader.isLoading()) {
				loadCurrentPage();
			}
			// Forwards the event to the refresh list of page 0 or 1; page 2 gets no forward.
			if (viewPager.getCurrentItem() == 0) {
				firstPkList.onScrollStateChanged(view, scrollState);
			} else if (viewPager.getCurrentItem() == 1) {
				secondPkList.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Bottom means not at the top, more than 3 rows, and the visible end reaching the last
			// index. Example: first 5, 6 visible, 12 total gives 11 >= 11, so true; first 0 is
			// always false.
			scrolledToBottom = firstVisibleItem > 0 && totalItemCount > 3
					&& ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1);
			if (viewPager.getCurrentItem() == 0) {
				firstPkList.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			} else if (viewPager.getCurrentItem() == 1) {
				secondPkList.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// A result of RESULT_OK, 100 or 2 from any child screen jumps to page 2, clears and
		// reloads its list, and marks page 1 for reload on its next selection.
		if (resultCode == RESULT_OK || resultCode == 100 || resultCode == 2) {
			viewPager.setCurrentItem(2, true);
			dataLoader.resetMyList();
			dataLoader.loadMyList();
			needsRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
