/*
 * Shows and edits the team tree of one template. loadTeams with a template fetches its structure
 * directly; with null it first fetches the templates, takes the first one, puts its name in the
 * title and then fetches that structure. Add, rename and delete each show the progress dialog, and
 * their success callbacks call reload, so the dialog stays up until readStructBack refills teams
 * in place and refreshes the adapter. template is the shared state: set by loadTeams or
 * readDataBack, and read by addTeam and reload.
 */
package app.hd.presenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDTeamStructureActivity;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.models.hd.HdTeamModel;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;

/**
 * 团队模板下的团队结构：读取团队树，新建团队或下级团队、改名、删除
 */
public class TeamStructurePresenter extends BasePresenter implements HdTeamModel.CallBack {

    private HDTeamStructureActivity activity;
    private HdTeamModel teamModel;
    private List<HDTeamBean> teams = new ArrayList<>();
    /**
     * Null until a template is known; addTeam ignores requests while it is null.
     */
    private TeamModel template;

    public TeamStructurePresenter(HDTeamStructureActivity activity) {
        this.activity = activity;
        this.context = activity;
        teamModel = new HdTeamModel(this);
        model = teamModel;
    }

    public void attachView(HDTeamStructureActivity activity) {
        this.activity = activity;
        setContext(activity);
    }

    public List<HDTeamBean> getTeams() {
        return teams;
    }

    /**
     * 没有指定模板时（从报名设置进入）读取我的模板，显示第一个模板的团队
     */
    public void loadTeams(TeamModel model) {
        template = model;
        activity.showProgressDialog();
        if (template == null) {
            teamModel.loadTemplates();
        } else {
            teamModel.loadStructs(String.valueOf(template.getId()));
        }
    }

    /**
     * @param parentId 上级团队 id，null 表示新建第一级团队
     */
    public void addTeam(String name, String parentId) {
        // An empty name or no current template drops the request without showing the dialog.
        if (StringUtils.isEmpty(name) || template == null)
            return;
        HDTeamBean team = new HDTeamBean(name);
        team.orgTemplateId = template.getId();
        // Without a parent id the team's parentId stays as its constructor set it, which makes it
        // a first-level team.
        if (StringUtils.isNotEmpty(parentId))
            team.parentId = FormatUtils.parseLongOrZero(parentId);
        activity.showProgressDialog();
        teamModel.addStruct(team);
    }

    public void updateTeam(HDTeamBean team) {
        activity.showProgressDialog();
        teamModel.updateStruct(team);
    }

    public void deleteTeam(HDTeamBean team) {
        activity.showProgressDialog();
        teamModel.deleteStruct(String.valueOf(team.getId()));
    }

    private void reload() {
        // With a template the dialog stays open until readStructBack; without one it is closed at
        // once.
        if (template != null)
            teamModel.loadStructs(String.valueOf(template.getId()));
        else
            activity.closeProgressDialog();
    }

    @Override
    public void readDataBack(List<TeamModel> list) {
        if (activity == null)
            return;
        // A null or empty template list only closes the dialog; the title and teams stay as they
        // were.
        if (list != null && !list.isEmpty()) {
            // The first template becomes the current one, so later adds and reloads use it.
            template = list.get(0);
            activity.headComponent.setTitleText(template.name);
            teamModel.loadStructs(String.valueOf(template.getId()));
        } else {
            activity.closeProgressDialog();
        }
    }

    @Override
    public void readStructBack(List<HDTeamBean> list) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        teams.clear();
        // A null list leaves no teams shown.
        if (list != null)
            teams.addAll(list);
        activity.refreshAdapter();
    }

    @Override
    public void addSuccess(long id) {
        if (activity == null)
            return;
        // Success refetches the whole structure instead of changing the list locally.
        reload();
    }

    @Override
    public void updateSuccess() {
        if (activity == null)
            return;
        reload();
    }

    @Override
    public void deleteSuccess() {
        if (activity == null)
            return;
        reload();
    }

    @Override
    public void requestError(String errMsg) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        activity.showToast(StringUtils.isNotEmpty(errMsg) ? errMsg : activity.getString(R.string.error_other_server));
    }

    @Override
    public void readDetailBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void release() {
        super.release();
        activity = null;
    }
}
