package loader;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.SkipRopeMyPkListActivity;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.hd.HdDataModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;

/**
 * 活动列表的数据：第一页为学校/官方发起的活动（creatorRoleType=3），第二页为师生发起的活动，第三页为我的活动。
 * 每个列表单独一个请求模型，回调不会串到别的列表。
 */
public class PkListDataLoader extends BasePresenter {

    private static final int PAGE_SIZE = 20;
    private static final int MY_PAGE_SIZE = 100;

    private SkipRopeMyPkListActivity activity;

    private final ListPart firstPart = new ListPart();
    private final ListPart secondPart = new ListPart();
    private final ListPart myPart = new ListPart();

    private int currentPage;

    public PkListDataLoader(SkipRopeMyPkListActivity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * 读取下一页
     *
     * @param roleType 3 学校/官方发起的活动，其他为师生发起的活动
     */
    public void loadList(int roleType) {
        ListPart part = roleType == 3 ? firstPart : secondPart;
        if (part.loading || part.noMore)
            return;
        part.loading = true;
        part.model.getMyActivities(String.valueOf(roleType), part.page);
    }

    public void loadMyList() {
        if (myPart.loading || myPart.noMore)
            return;
        myPart.loading = true;
        myPart.model.getSignList(App.getUserId(), myPart.page);
    }

    public void refreshFirstList() {
        if (firstPart.loading)
            return;
        firstPart.reset(false);
        loadList(3);
    }

    public void refreshSecondList() {
        if (secondPart.loading)
            return;
        secondPart.reset(false);
        loadList(2);
    }

    public void refreshMyList() {
        if (myPart.loading)
            return;
        myPart.reset(false);
        loadMyList();
    }

    /**
     * 清空我的活动，下次从第一页读取
     */
    public void resetMyList() {
        myPart.reset(true);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isLoading() {
        if (currentPage == 0)
            return firstPart.loading;
        if (currentPage == 1)
            return secondPart.loading;
        return myPart.loading;
    }

    /**
     * @return 我的活动
     */
    public List<ActivityInfo> getActivities() {
        return myPart.items;
    }

    public List<ActivityInfo> getSecondActivities() {
        return secondPart.items;
    }

    @Override
    public void release() {
        firstPart.model.cancelRequests();
        secondPart.model.cancelRequests();
        myPart.model.cancelRequests();
        super.release();
        activity = null;
    }

    private void onListBack(ListPart part, List<HDDataBean.HDListItem> data) {
        part.loading = false;
        if (activity == null)
            return;
        if (part.page == 1)
            part.items.clear();
        int count = 0;
        if (data != null) {
            for (HDDataBean.HDListItem item : data) {
                if (item != null && item.activityInfo != null) {
                    part.items.add(item.activityInfo);
                    count++;
                }
            }
        }
        int pageSize = part == myPart ? MY_PAGE_SIZE : PAGE_SIZE;
        if (count < pageSize)
            part.noMore = true;
        else
            part.page++;

        if (part == firstPart) {
            activity.setFirstItems(new ArrayList<>(part.items));
        } else if (part == secondPart) {
            activity.updateSecondList();
        } else {
            activity.setMyItems(part.items);
        }
    }

    private void onListError(ListPart part, String msg) {
        part.loading = false;
        if (activity == null)
            return;
        activity.showToast(StringUtils.isNotEmpty(msg) ? msg : activity.getString(R.string.error_other_server));
        if (part == firstPart)
            activity.setFirstItems(null);
        else if (part == secondPart)
            activity.updateSecondList();
    }

    private class ListPart implements HdDataModel.CallBack {
        final List<ActivityInfo> items = new ArrayList<>();
        final HdDataModel model;
        int page = 1;
        boolean loading;
        boolean noMore;

        ListPart() {
            model = new HdDataModel(this);
        }

        void reset(boolean clear) {
            page = 1;
            noMore = false;
            if (clear)
                items.clear();
        }

        @Override
        public void readDataBack(List<HDDataBean.HDListItem> data) {
            onListBack(this, data);
        }

        @Override
        public void requestError(String msg) {
            onListError(this, msg);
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
    }
}
