/*
 * Drives the team template screen: each request shows the activity's progress dialog and asks an
 * HdTeamModel, built with this presenter as its callback, to load, add, rename or delete a
 * template, and the callback methods close the dialog and update the view. teamModels is refilled
 * in place by readDataBack and read by the activity through getTeamModels. pendingName carries a
 * new name from updateTeamModel to whichever success callback arrives; null marks an add, which is
 * answered by reloading the list. After release the activity is null and the callbacks that touch
 * it return at once.
 */
package app.hd.presenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDTeamModelActivity;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.models.hd.HdTeamModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;

/**
 * 我的团队模板：读取、新建、改名、删除
 */
public class TeamModelPresenter extends BasePresenter implements HdTeamModel.CallBack {

    /**
     * Replaced by attachView and set to null by release; the callbacks test it before use.
     */
    private HDTeamModelActivity activity;
    private HdTeamModel teamModel;
    /**
     * Never reassigned, so a reference returned by getTeamModels sees every later reload.
     */
    private List<TeamModel> teamModels = new ArrayList<>();
    /** 等待服务器确认改名的模板名称，null 表示当前请求是新建 */
    private String pendingName;

    public TeamModelPresenter(HDTeamModelActivity activity) {
        this.activity = activity;
        this.context = activity;
        teamModel = new HdTeamModel(this);
        model = teamModel;
    }

    public void attachView(HDTeamModelActivity activity) {
        this.activity = activity;
        setContext(activity);
    }

    public List<TeamModel> getTeamModels() {
        return teamModels;
    }

    public void loadTeamModels() {
        activity.showProgressDialog();
        teamModel.loadTemplates();
    }

    public void addTeamModel(String name) {
        if (StringUtils.isEmpty(name))
            return;
        TeamModel item = new TeamModel();
        item.name = name;
        // Cleared so that addSuccess treats the answer as an add and reloads instead of renaming.
        pendingName = null;
        activity.showProgressDialog();
        teamModel.addTemplate(item);
    }

    public void updateTeamModel(TeamModel item) {
        // Taken before the request so the success callback can show the new name on the selected
        // row.
        pendingName = item.name;
        activity.showProgressDialog();
        teamModel.updateTemplate(item);
    }

    public void deleteTeamModel(TeamModel item) {
        activity.showProgressDialog();
        teamModel.deleteTemplate(String.valueOf(item.getId()));
    }

    @Override
    public void readDataBack(List<TeamModel> list) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        teamModels.clear();
        // A null list leaves the list empty rather than keeping the old entries.
        if (list != null)
            teamModels.addAll(list);
        activity.selectOrgTemplate();
    }

    /**
     * 新建和改名都由这里回应
     */
    @Override
    public void addSuccess(long id) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        if (pendingName != null) {
            activity.renameSelected(pendingName);
            pendingName = null;
        } else {
            // The dialog closed above is shown again at once and stays up until readDataBack.
            loadTeamModels();
        }
    }

    @Override
    public void updateSuccess() {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        if (pendingName != null) {
            activity.renameSelected(pendingName);
            pendingName = null;
        }
    }

    @Override
    public void deleteSuccess() {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        activity.deleteSelected();
    }

    @Override
    public void requestError(String errMsg) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        // An empty or null message falls back to the generic server error text.
        activity.showToast(StringUtils.isNotEmpty(errMsg) ? errMsg : activity.getString(R.string.error_other_server));
    }

    @Override
    public void readDetailBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void readStructBack(List<HDTeamBean> list) {
    }

    @Override
    public void release() {
        super.release();
        activity = null;
    }
}
