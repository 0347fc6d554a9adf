/*
 * Runs an activity search by name and time through HdDataModel. The ActivityInfo results are kept
 * in one list, which HDSearchResultActivity reads through getActivities. Each answer refills that
 * list, closes the screen's progress dialog and refreshes its adapter. An error closes the dialog
 * and shows a toast instead. init points the helper at a screen again, and release drops the
 * screen so late answers are ignored.
 */
package presenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDSearchResultActivity;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.models.hd.HdDataModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;

/**
 * 活动搜索：按名称和日期查找活动
 */
public class SearchHelper extends BasePresenter implements HdDataModel.CallBack {

    private HDSearchResultActivity activity;
    private HdDataModel dataModel;
    /**
     * The same list object is kept for the helper's whole life and handed out by getActivities, so
     * answers clear and refill it in place rather than replacing it.
     */
    private List<ActivityInfo> activities = new ArrayList<>();

    public SearchHelper(HDSearchResultActivity activity) {
        this.activity = activity;
        this.context = activity;
        dataModel = new HdDataModel(this);
        model = dataModel;
    }

    public void init(HDSearchResultActivity activity) {
        this.activity = activity;
        setContext(activity);
    }

    public List<ActivityInfo> getActivities() {
        return activities;
    }

    public void search(String name, String time) {
        dataModel.searchActivity(name, time);
    }

    @Override
    public void readDataBack(List<HDDataBean.HDListItem> items) {
        if (activity == null)
            return;
        // Clearing first means a search with no results empties the shown list.
        activities.clear();
        if (items != null) {
            for (HDDataBean.HDListItem item : items) {
                // Items that are null or have no activityInfo are skipped: of 3 items, one with a
                // null activityInfo, 2 are kept.
                if (item != null && item.activityInfo != null)
                    activities.add(item.activityInfo);
            }
        }
        activity.closeProgressDialog();
        activity.refreshAdapter();
    }

    @Override
    public void requestError(String msg) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        // When the server gives no text, the generic server-error string is shown.
        activity.showToast(StringUtils.isNotEmpty(msg) ? msg : activity.getString(R.string.error_other_server));
    }

    @Override
    public void readStructBack(List<HDTeamBean> items) {
    }

    @Override
    public void readRankBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void readDetailBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void addSuccess(HDDataBean.HDAddResult res) {
    }

    @Override
    public void joinSuccess(long id) {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void release() {
        // The base release runs before the screen reference is dropped.
        super.release();
        activity = null;
    }
}
