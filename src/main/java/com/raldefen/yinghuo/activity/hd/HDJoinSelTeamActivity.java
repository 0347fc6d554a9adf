/*
 * Lets the user pick a team to join an activity with, opening nested sub-teams when a team has
 * children. The team list belongs to TeamHelper, which is created in initParams, given the
 * incoming "model" extra in initData and released in releaseResources. The adapter shows that list
 * and tracks the selected row. Tapping a team that has children opens another instance of this
 * screen with request code 1. A confirmed choice at any depth is passed back up the chain through
 * onActivityResult.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.hd.SimpleTextAdapter;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import presenter.TeamHelper;
import com.raldefen.yinghuo.utils.AppUtils;

/**
 * 参赛 选择团队
 */

public class HDJoinSelTeamActivity extends BaseActivity {


    private String orderUrlFormat = "/activity/info/order/%s";
    private String exportUrl = "/activity/info/order/export";

    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();
    private int pageNum = 1;

    private TeamHelper teamHelper;
    private SimpleTextAdapter adapter;
    private ListView teamList;
    private int maxTeams = 0, minTeams = 0, teamCount;


    /**
     * Requires a selected row, which handleClick checks for -1 before calling this. The chosen
     * team is cast to Serializable for the Intent extra, so the bean from the helper must
     * implement it or the cast throws.
     */
    private void returnSelectedTeam() {
        Intent data = new Intent();
        data.putExtra("hdTeamBean", (Serializable) teamHelper.getTeams().get(adapter.getSelectedPosition()));
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_team_select;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (adapter.getSelectedPosition() == -1) {
                    showToast("请选择参赛团队");
                    return;
                }
                returnSelectedTeam();
                break;
        }
    }

    @Override
    public void initParams() {
        teamHelper = new TeamHelper(this);
        teamHelper.init(this);
    }

    @Override
    public void releaseResources() {
        teamHelper.release();

    }

    @Override
    public void initData() {
        TeamModel t = (TeamModel) getIntent().getSerializableExtra("model");
        // The team name goes to HDDetailHelper only when a model was supplied.
        if (t != null)
            HDDetailHelper.setTeamName(t.name);
        teamHelper.setModel(t);
        adapter = new SimpleTextAdapter(this, teamHelper.getTeams());
        teamList.setAdapter(adapter);
        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // open the sub-team list when the chosen team has children
                if (!AppUtils.isListEmpty(teamHelper.getTeams().get(pos).getList())) {
                    // The child screen's result comes back through onActivityResult under request
                    // code 1.
                    Intent intent = new Intent(getBaseContext(), HDJoinSelTeamActivity.class);
                    intent.putExtra("teamData", teamHelper.getTeams().get(pos).getList());
                    startActivityForResult(intent, 1);
                }
            }

        });
        teamList.setEmptyView(getEmptyView(teamList, R.layout.layout_empty, "暂无数据"));
    }


    @Override
    public void initListeners() {
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent("选择团队", 0,
                getString(R.string.back), 0,
                null, "", 0,
                null);
        teamList = findViewById(R.id.list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A RESULT_OK from a nested sub-team screen is forwarded unchanged to this screen's
        // caller, and this screen then closes. With three levels open, a pick at level three
        // finishes levels three, two and one in turn. Other results leave this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshAdapter() {
        // Guards calls that arrive before initData has built the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void updateSureButton() {
        showView(findViewById(R.id.btn_sure));
    }
}
