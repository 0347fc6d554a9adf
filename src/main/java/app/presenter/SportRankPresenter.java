package app.presenter;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.SportRankActivity;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.models.common.SportRankModel;
import com.raldefen.yinghuo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SportRankPresenter extends BasePresenter implements SportRankModel.CallBack {

    private SportRankModel rankModel;
    // 页面
    private SportRankActivity activity;
    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();
    private int page = 1;
    private boolean loading;
    private boolean reachedEnd;

    public SportRankPresenter(SportRankActivity activity) {
        this.activity = activity;
        rankModel = new SportRankModel(this);
        context = activity;
    }

    public List<HDDataBean.HdRankItem> getRankItems() {
        return this.rankItems;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public void refresh(String memberId, String type, int requestCount) {
        reachedEnd = false;
        loading = true;
        page = 1;
        activity.showProgressDialog();
        rankModel.getSportRank(memberId, type, requestCount, page);
    }

    public void loadNextPage(String memberId, String type, int requestCount) {
        activity.showProgressDialog();
        loading = true;
        LogUtil.log("page=" + page);
        rankModel.getSportRank(memberId, type, requestCount, page);
    }

    @Override
    public void readBack(List<HDDataBean.HdRankItem> data) {
        activity.closeProgressDialog();
        if (page == 1) {
            rankItems.clear();
        }
        page++;
        rankItems.addAll(data);
        activity.refreshAdapter();
        if (data.size() < 20) {
            reachedEnd = true;
        }
        loading = false;
    }

    @Override
    public void requestError() {
        activity.closeProgressDialog();
        activity.showToast(R.string.error_other_server);
        loading = false;
    }
}
