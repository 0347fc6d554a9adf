/*
 * Loads activity lists from several endpoints. The user's own list and history list are parsed
 * into the local database inside a transaction. Recommended and official lists are handed raw to
 * the callback's parse thread with type 1 or 2, and search results are parsed into HDListBean
 * items. The params map and the historyLoaded flag carry state from a request to its reply.
 * getMyActivities and getHistoryActivities replace params before sending, and onSuccess reads
 * listType from it to decide how to handle an "/activity/ActionList.do" reply, so the two kinds
 * are told apart only by whichever request was sent last.
 */
package com.raldefen.yinghuo.models.hd;

import android.database.sqlite.SQLiteDatabase;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.ActionListDtoRes;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.bean.hd.HDListBean;
import com.raldefen.yinghuo.db.DBOpenHelper;
import com.raldefen.yinghuo.helper.ActivityInfoParser;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.raldefen.yinghuo.utils.FormatUtils;

public class HdFragmentModel extends BaseHttpModel{

	/**
	 * Passed to the parser as the list type when storing the user's own activities, whereas
	 * history is stored with 1.
	 */
	private static final int LIST_TYPE_UNUSED = 0;
	private static final int LIST_TYPE_MY = 11;
	private static final int LIST_TYPE_HISTORY = 12;

	/**
	 * Written only by getMyActivities and getHistoryActivities. One of them must have run before
	 * an ActionList reply arrives, because onSuccess reads listType from this map without a null
	 * check.
	 */
	private Map<String, String> params;

	private CallBack callBack;

	/**
	 * Reset to false by getMyActivities and set to true once a history reply arrives, even when no
	 * user is logged in. Callers can also overwrite it through setHistoryLoaded.
	 */
	private boolean historyLoaded = false;

	/**
	 * 推荐活动或者官方活动回调接口
	 *
	 */
	public interface CallBack {

		/**
		 * 后台处理数据的回调
		 * @param jsonStr
		 * @param listType 1:recommend, 2:official
		 */
		void startDataParseThread(String jsonStr, int listType);
		/**
		 * 读取数据回调
		 * 
		 * @param response
		 */
		void readDataRes(String response);
		void readMyHdRes(List<ActivityInfo> gsonItems);
		/**
		 * 我的活动(历史)回调
		 */
		void readMyHisHdRes();
		/**
		 * 请求失败回调
		 */
		void requestFail();
		/**
		 * 搜索
		 * @param items
		 */
		void searchHDBack(List<HDListBean> items);
	}

	public HdFragmentModel(CallBack callBack) {
		super(1);
		this.callBack = callBack;
	}

	@Override
	public void onSuccess(String data, String url, String method) {
		if ("/activity/ActionList.do".equals(url)) {
			/**
			 * 解析jsonStr
			 */
			String listType = params.get("listType");
			if (listType.equals(String.valueOf(LIST_TYPE_MY))) {
				// With no user id the reply is dropped without any callback, and the return also
				// skips the readDataRes call at the end.
				if (StringUtils.isEmpty(App.getUserId())) {
					return;
				}

				List<ActivityInfo> gsonItems;

				SQLiteDatabase db = DBOpenHelper.fetchWritableDb();
				// Parsing and storing run in one transaction. setTransactionSuccessful before
				// endTransaction commits whatever the parser wrote.
				db.beginTransaction();

				// A family id recorded by getMyActivities switches parsing to the tag-filtered
				// variant for that family.
				if (params.containsKey("familyId")) {
					gsonItems =  ActivityInfoParser.parseActivitiesByTag(data, FormatUtils.parseIntOrZero(App.getUserId()),
							LIST_TYPE_UNUSED, db, params.get("familyId"));
				} else {
					gsonItems = ActivityInfoParser.parseActivities(data, FormatUtils.parseIntOrZero(App.getUserId()),
							LIST_TYPE_UNUSED, db);
				}

				db.setTransactionSuccessful();
				db.endTransaction();

				callBack.readMyHdRes(gsonItems);

			} else if (listType.equals(String.valueOf(LIST_TYPE_HISTORY))) {

				historyLoaded = true;

				if (StringUtils.isEmpty(App.getUserId())) {
					return;
				}

				SQLiteDatabase db = DBOpenHelper.fetchWritableDb();
				db.beginTransaction();

				// History is stored with list type 1. The parsed list is not returned, so the
				// callback is only told that history is ready.
				ActivityInfoParser.parseActivities(data, FormatUtils.parseIntOrZero(App.getUserId()),
						1, db);

				db.setTransactionSuccessful();
				db.endTransaction();

				callBack.readMyHisHdRes();
			}
		} else if ("/activity/recommend.do".equals(url)) {
			// 推荐活动
			callBack.startDataParseThread(data, 1);
		} else if (String.format("/officialActivity/%s/list.do",
				App.getUserId()).equals(url)) {
			// 官方活动
			callBack.startDataParseThread(data, 2);
		} else if ("/activity/findActivity2.do".equals(url)) {
			/**
			 * 搜索结果返回
			 * ActionListDtoRes
			 */
			ActionListDtoRes res = JsonUtils.fromJson(data, ActionListDtoRes.class);

			// A null parse result or a null action list calls requestFail and returns, so
			// readDataRes is not called for that search.
			if(null==res) {
				callBack.requestFail();
				return;
			}

			List<HDListBean> data2 = res.actions;
			if(null==data2) {
				callBack.requestFail();
				return;
			}
			callBack.searchHDBack(data2);
		}
		// Reached after every branch that does not return, including unrecognized urls, so
		// readDataRes receives the raw body in addition to any specific callback.
		callBack.readDataRes(data);
	}

	/**
	 * sportId and familyId are sent only when positive. The family id is also stored in params so
	 * the reply is parsed with that family's filter.
	 */
	public void getMyActivities(int sportType, long familyId) {
		historyLoaded = false;
		List<NameValuePair> headers = new ArrayList<>();
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair("userId", App.getUserId()));
		urlParams.add(new BasicNameValuePair("listType", String.valueOf(LIST_TYPE_MY)));
		params = new HashMap<>();
		params.put("listType", String.valueOf(LIST_TYPE_MY));
		if (familyId > 0) {
			params.put("familyId", String.valueOf(familyId));
		}
		if (sportType > 0) {
			urlParams.add(new BasicNameValuePair("sportId", String.valueOf(sportType)));
		}
		if (familyId > 0) {
			urlParams.add(new BasicNameValuePair("familyId", String.valueOf(familyId)));
		}
		// Unlike the recommend and official lists, this request uses startRequestHttpThread, not
		// the GET variant.
		httpService.startRequestHttpThread("/activity/ActionList.do", urlParams, headers, false);
	}

	public void getOfficialActivities() {
		List<NameValuePair> headers = new ArrayList<>();
		String url = String.format("/officialActivity/%s/list.do", App.getUserId());
		httpService.startRequestHttpGetThread(url, new ArrayList<NameValuePair>(), headers, false);
	}

	public void getRecommendActivities(int sportType, long familyId) {
		List<NameValuePair> headers = new ArrayList<>();
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair("userId", App.getUserId()));
		if (sportType > 0) {
			urlParams.add(new BasicNameValuePair("sportId", String.valueOf(sportType)));
		}
		if (familyId > 0) {
			urlParams.add(new BasicNameValuePair("familyId", String.valueOf(familyId)));
		}
		httpService.startRequestHttpGetThread("/activity/recommend.do", urlParams, headers, false);
	}

	public void getRecommendActivitiesBySubject(int sportType, long familyId, int subCategory1, int subCategory2) {
		List<NameValuePair> headers = new ArrayList<>();
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair("userId", App.getUserId()));
		if (sportType > 0) {
			urlParams.add(new BasicNameValuePair("sportId", String.valueOf(sportType)));
		}
		if (familyId > 0) {
			urlParams.add(new BasicNameValuePair("familyId", String.valueOf(familyId)));
		}
		if (subCategory1 > 0) {
			// Subjects are sent only when subCategory1 is positive. With a family id, only
			// subCategory2 is sent; without one, both are joined, so 3 and 7 give "3,7".
			if (familyId > 0) {
				urlParams.add(new BasicNameValuePair("actionSubjects", String.valueOf(subCategory2)));
			} else {
				urlParams.add(new BasicNameValuePair("actionSubjects", subCategory1 + "," + subCategory2));
			}
		}
		httpService.startRequestHttpGetThread("/activity/recommend.do", urlParams, headers, false);
	}

	public boolean isHistoryLoaded() {
		return historyLoaded;
	}

	public void getHistoryActivities() {
		List<NameValuePair> headers = new ArrayList<>();
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair("userId", App.getUserId()));
		urlParams.add(new BasicNameValuePair("listType", String.valueOf(LIST_TYPE_HISTORY)));
		// params is replaced without a familyId, so a history reply never takes the tag-filtered
		// parse.
		params = new HashMap<>();
		params.put("listType", String.valueOf(LIST_TYPE_HISTORY));
		httpService.startRequestHttpThread("/activity/ActionList.do", urlParams, headers, false);
	}

	public void searchActivities(String activityName,
								 String activityTime, String enrollAddr, String activityPromoter,
								 String pageStart, String pageSize, int sportId, int category, long familyId, int[] subCategories) {
		List<NameValuePair> headers = new ArrayList<>();
		List<NameValuePair> urlParams = new ArrayList<>();

		urlParams.add(new BasicNameValuePair("userId", App.getUserId()));

		// Each text filter is left out only when it equals the empty string.
		if (!"".equals(activityName)) {
			urlParams.add(new BasicNameValuePair("name", activityName));
		}
		if (!"".equals(activityTime)) {
			urlParams.add(new BasicNameValuePair("time", activityTime));
		}
		if (!"".equals(enrollAddr)) {
			urlParams.add(new BasicNameValuePair("address", enrollAddr));
		}
		if (!"".equals(activityPromoter)) {
			urlParams.add(new BasicNameValuePair("actionPro", activityPromoter));
		}

		// The paging strings are left out only when null and are otherwise sent unchanged.
		if (pageStart != null) {
			urlParams.add(new BasicNameValuePair("pageStart", pageStart));
		}
		if (pageSize != null) {
			urlParams.add(new BasicNameValuePair("pageSize", pageSize));
		}
		if (sportId > 0) {
			urlParams.add(new BasicNameValuePair("sportId", String.valueOf(sportId)));
		}
		if (category > 0) {
			urlParams.add(new BasicNameValuePair("actionSubject", String.valueOf(category)));
		}
		// The subcategories are sent as one value built by StringUtils.join with a comma
		// separator.
		if (subCategories != null && subCategories.length > 0) {
			urlParams.add(new BasicNameValuePair("actionSubjects", StringUtils.join(subCategories, ",")));
		}

		if (familyId > 0) {
			urlParams.add(new BasicNameValuePair("familyId", String.valueOf(familyId)));
		}

		httpService.startRequestHttpGetThread("/activity/findActivity2.do", urlParams, headers, false);
	}

	@Override
	public void onRequestFailed(String errorMessage, String path, String method) {
		// Every failure is reported through the same requestFail with no path or message, so the
		// caller cannot tell which request failed.
		callBack.requestFail();
	}

	@Override
	public void onEmptyResponse(final BaseResponse response, String seq, String tag) {

	}

	public void setHistoryLoaded(boolean historyLoaded) {
		this.historyLoaded = historyLoaded;
	}
}
