package presenter;

import android.app.Activity;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDDetailActivity;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.hd.HdDataModel;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;

/**
 * 活动详情页的数据：读取活动详情、团队排名，报名、删除/退出活动
 */
public class CacheHolder extends BasePresenter implements HdDataModel.CallBack {

    private HDDetailActivity activity;
    private HdDataModel dataModel;
    private SkipRopeClassModel classModel;

    private String activityId;
    private HDDataBean.HDDetail detail;
    private long signId;

    public CacheHolder(HDDetailActivity activity) {
        this.activity = activity;
        this.context = activity;
        dataModel = new HdDataModel(this);
        model = dataModel;
    }

    public void attachView(HDDetailActivity activity) {
        this.activity = activity;
        setContext(activity);
    }

    public void detachView() {
        release();
        activity = null;
    }

    /**
     * 读取 intent 中的活动 id 并加载详情
     */
    public void loadData() {
        activityId = activity.getIntent().getStringExtra("actionId");
        refresh();
    }

    public void refresh() {
        if (StringUtils.isEmpty(activityId))
            return;
        activity.showProgressDialog();
        dataModel.getActivity(activityId);
    }

    public HDDataBean.HDDetail getDetail() {
        return detail;
    }

    public String getActivityId() {
        return activityId;
    }

    public long getSignId() {
        return signId;
    }

    /**
     * 跳绳方式：1 定数（跳完指定个数），2 定时（指定时间内跳），3 自由跳
     */
    public int getMode() {
        if (detail == null || detail.activityInfo == null)
            return 3;
        if (detail.activityInfo.orderFixedType == 1)
            return 1;
        if (detail.activityInfo.orderFixedType == 2)
            return 2;
        return 3;
    }

    /**
     * 是否是我发起的活动
     */
    public boolean isMine() {
        return detail != null && detail.activityInfo != null
                && String.valueOf(detail.activityInfo.userId).equals(App.getUserId());
    }

    /**
     * 是否已报名
     */
    public boolean isJoined() {
        return signId > 0;
    }

    public void join(String name, String phone, String passwd, String orgStructId) {
        activity.showProgressDialog();
        dataModel.joinActivity(activityId, name, phone, passwd, orgStructId);
    }

    /**
     * 发起人删除活动，参与者退出活动
     */
    public void deleteActivity() {
        activity.showProgressDialog();
        if (isMine()) {
            dataModel.deleteActivity(activityId);
        } else {
            dataModel.deleteSign(signId);
        }
    }

    /**
     * 绑定跳绳后把跳绳地址保存到班级成员
     */
    public void updateMember(StudentClassMember member) {
        if (classModel == null) {
            classModel = new SkipRopeClassModel(new SkipRopeClassModel.CallBack() {
                @Override
                public void joinSuccess() {
                }

                @Override
                public void requestError(String msg) {
                    if (activity != null && StringUtils.isNotEmpty(msg))
                        activity.showToast(msg);
                }

                @Override
                public void readRes(StudentClassRes res) {
                }

                @Override
                public void addFail(String msg) {
                }

                @Override
                public void addSuccess(StudentClassRes.ClassAddRes res) {
                }

                @Override
                public void deleteSuccess() {
                }

                @Override
                public void quitSuccess() {
                }

                @Override
                public void readRankRes(StudentClassRes.ClazzRes clazzRes) {
                }

                @Override
                public void deleteMemberSuccess() {
                }
            });
        }
        classModel.updateRopeMac(member);
    }

    @Override
    public void readDetailBack(HDDataBean.HDDetailRes res) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        if (res == null || res.data == null || res.data.activityInfo == null) {
            activity.showToast(R.string.error_other_server);
            return;
        }
        detail = res.data;
        AppSession.getInstance().hdDetail = detail;
        signId = detail.signInfo != null ? detail.signInfo.id : 0;
        activity.showDetail(res);
        if (detail.activityInfo.activityType == 1) {
            dataModel.getRank(activityId);
        }
    }

    @Override
    public void readRankBack(HDDataBean.HDDetailRes res) {
        if (activity == null)
            return;
        List<HDDataBean.HdRankItem> list = new ArrayList<>();
        if (res != null && res.data != null && res.data.orders != null)
            list.addAll(res.data.orders);
        activity.showRank(list);
    }

    @Override
    public void joinSuccess(long id) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        signId = id;
        activity.showToast(R.string.join_success);
        activity.setResult(Activity.RESULT_OK);
        activity.updateJoinButton();
        refresh();
    }

    @Override
    public void deleteSuccess() {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void addSuccess(HDDataBean.HDAddResult res) {
    }

    @Override
    public void readStructBack(List<HDTeamBean> items) {
    }

    @Override
    public void readDataBack(List<HDDataBean.HDListItem> items) {
    }

    @Override
    public void requestError(String msg) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        activity.showToast(StringUtils.isNotEmpty(msg) ? msg : activity.getString(R.string.error_other_server));
    }
}
