/*
 * Fills the team list that HDJoinSelTeamActivity shows when choosing a team to join with. init
 * uses a list passed in the intent under teamData. Without one, it loads the structure for
 * orgTemplateId through HdTeamModel. setModel loads the structure of a chosen TeamModel by its id.
 * readStructBack replaces the list, refreshes the adapter, and updates the confirm button only
 * when there are teams.
 */
package presenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDJoinSelTeamActivity;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.models.hd.HdTeamModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;

/**
 * 参赛选择团队：读取活动团队模板的团队，或上一级传入的下级团队
 */
public class TeamHelper extends BasePresenter implements HdTeamModel.CallBack {

    private HDJoinSelTeamActivity activity;
    private HdTeamModel teamModel;
    /**
     * Shared with the screen through getTeams, and refilled in place by readStructBack.
     */
    private List<HDTeamBean> teams = new ArrayList<>();

    public TeamHelper(HDJoinSelTeamActivity activity) {
        this.activity = activity;
        this.context = activity;
        teamModel = new HdTeamModel(this);
        model = teamModel;
    }

    /**
     * 下级团队列表由上一级通过 teamData 传入；否则按活动的团队模板 orgTemplateId 读取
     */
    @SuppressWarnings("unchecked")
    public void init(HDJoinSelTeamActivity activity) {
        this.activity = activity;
        setContext(activity);
        // Unchecked cast: the teamData extra is read as a serialized List of HDTeamBean.
        List<HDTeamBean> data = (List<HDTeamBean>) activity.getIntent().getSerializableExtra("teamData");
        if (data != null) {
            teams.addAll(data);
            // A passed-in list needs no request, so the template load is skipped and no progress
            // dialog is opened.
            return;
        }
        String templateId = activity.getIntent().getStringExtra("orgTemplateId");
        // With neither extra, or an empty orgTemplateId, no request is made and the list stays
        // empty.
        if (StringUtils.isNotEmpty(templateId)) {
            activity.showProgressDialog();
            teamModel.loadStructs(templateId);
        }
    }

    public void setModel(TeamModel model) {
        if (model != null) {
            activity.showProgressDialog();
            // The model's numeric id is sent as a template id string; id 15 becomes "15".
            teamModel.loadStructs(String.valueOf(model.getId()));
        } else if (!teams.isEmpty()) {
            activity.updateSureButton();
        }
    }

    public List<HDTeamBean> getTeams() {
        return teams;
    }

    @Override
    public void readStructBack(List<HDTeamBean> list) {
        if (activity == null)
            return;
        // The dialog is closed before the list is handled, so it goes away even for an empty
        // answer.
        activity.closeProgressDialog();
        teams.clear();
        if (list != null)
            teams.addAll(list);
        activity.refreshAdapter();
        // An empty answer leaves the confirm button as it was.
        if (!teams.isEmpty())
            activity.updateSureButton();
    }

    @Override
    public void requestError(String errMsg) {
        if (activity == null)
            return;
        activity.closeProgressDialog();
        activity.showToast(StringUtils.isNotEmpty(errMsg) ? errMsg : activity.getString(R.string.error_other_server));
    }

    @Override
    public void readDataBack(List<TeamModel> list) {
    }

    @Override
    public void readDetailBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void addSuccess(long id) {
    }

    @Override
    public void updateSuccess() {
    }

    @Override
    public void release() {
        // The base release runs first; after that, late answers find a null screen and return.
        super.release();
        activity = null;
    }
}
