/*
 * Runs an activity search with the criteria passed from HDSearchActivity and lists the matches.
 * SearchHelper is created in initParams and released in releaseResources, and it owns the result
 * list that the adapter displays. initData reads the extras and then starts the first search.
 * Tapping a result opens HDDetailActivity with request code 100, and its result code is handed
 * back to the caller.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.ActivityInfoAdapter;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import presenter.SearchHelper;
import com.raldefen.yinghuo.utils.FormatUtils;

public class HDSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private SearchHelper searchHelper;
	private ListView resultList;
	private BaseAdapter adapter;
	private ListView secondList;
	private int sportId;
	private int actionSubject;
	private long familyId;


	private int[] actionSubjects;
	/**
	 * Remembered on tap so that onActivityResult can update that entry after the detail screen
	 * closes.
	 */
	private ActivityInfo selectedActivity;
	private String name = "";
	private String time = "";
	private String address = "";
	private String project = "";
	private int pageNum = 0;
	private boolean loading = false;


	private void requestSearch() {
		showProgressDialog();
		// Shows progress, then hands the query to SearchHelper, which fills the list the adapter
		// displays.
		searchHelper.search(name, time);
	}

	@Override
	public void initParams() {
		searchHelper = new SearchHelper(this);
		searchHelper.init(this);
	}

	@Override
	public void releaseResources() {
		searchHelper.release();
	}

	@Override
	public void initData() {
		// If reading an extra throws, the remaining fields keep their defaults and the search
		// still runs.
		try {
			sportId = getIntent().getIntExtra("sportId", 0);
			actionSubject = getIntent().getIntExtra("actionSubject", 0);
			actionSubjects = getIntent().getIntArrayExtra("actionSubjects");

			name = getIntent().getStringExtra("name");
			time = getIntent().getStringExtra("time");
			address = getIntent().getStringExtra("address");
			project = getIntent().getStringExtra("project");
			familyId = getIntent().getLongExtra("familyId", 0);
		} catch (Exception e) {
		}
		// The adapter is built on the helper's activity list, so refreshAdapter redraws whatever
		// the helper currently holds.
		adapter = new ActivityInfoAdapter(this, searchHelper.getActivities(), false);
		resultList.setAdapter((ActivityInfoAdapter) adapter);
		resultList.setOnItemClickListener(this);
		resultList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		loading = false;
		pageNum = 0;
		requestSearch();

	}


	@Override
	public void initViews() {
		registerHeadComponent("查找结果", null, 0,
				getString(R.string.back), 0,
				null, "", 0,
				null);
		resultList = (ListView) findViewById(R.id.list_hd);
		resultList.setEmptyView(getEmptyView(resultList, R.layout.layout_empty));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK with a logged-in user id, the tapped activity's userId is set to that id,
		// parsed as a long and 0 on bad input. The result code is forwarded to the caller in
		// either case, so HDSearchActivity can pass it on.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (StringUtils.isNotEmpty(App.getUserId())) {
					this.selectedActivity.userId = FormatUtils
							.parseLongOrZero(App.getUserId());
				}
			}
			setResult(resultCode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.selectedActivity = searchHelper.getActivities().get(position);
		Intent detailIntent = new Intent(this, HDDetailActivity.class);
		// The id is sent as a string under the key actionId.
		detailIntent.putExtra("actionId", String.valueOf(selectedActivity.getId()));
		detailIntent.putExtra("nameStr", this.getString(R.string.active_details));
		startActivityForResult(detailIntent, 100);
	}

	public void refreshAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void handleClick(View v) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.hd_search_result;
	}

	@Override
	public void initListeners() {

	}
}
