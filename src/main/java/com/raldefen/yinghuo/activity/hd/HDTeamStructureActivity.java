/*
 * Shows the teams of one template, received as the "model" extra, in an expandable list, and lets
 * the user add, rename and delete teams through TeamStructurePresenter. The click that opens a
 * dialog and the click that confirms it share state through fields: teamType gives the type for a
 * new team, and selectedTeam marks a rename. The header's right button switches the adapter
 * between view mode and edit mode. refreshAdapter redraws the list after the presenter changes it.
 */
package com.raldefen.yinghuo.activity.hd;

import android.view.View;
import android.widget.ExpandableListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.adapter.hd.HDTeamAdapter;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

import app.hd.presenter.TeamStructurePresenter;

/**
 * 团队查看
 */
public class HDTeamStructureActivity extends BaseActivity {
    private ExpandableListView listView;
    private HDTeamAdapter adapter;
    private String orderUrlTemplate = "/activity/info/order/%s";
    private String exportUrl = "/activity/info/order/export";
    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();
    private int page = 1;
    private int sortMode = 0;
    private int filterMode = 0;
    private int position;
    /**
     * Type passed to addTeam for a new team. It is taken from a tv_type tag, or set to null when
     * the generic add button was used.
     */
    private String teamType;
    /**
     * Null means the next confirmation adds a team; otherwise that confirmation renames this one.
     */
    private HDTeamBean selectedTeam;
    private int selectedIndex;
    private TeamStructurePresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_structure;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type: {
                // A tv_type view's tag holds the type string for the team being added.
                teamType = (String) v.getTag();
                selectedTeam = null;
                InputTextDialog dialog = new InputTextDialog(this, this, "输入团队名称");
                dialog.show();
                break;
            }
            case R.id.btn_add: {
                // Both fields are cleared so that no type or rename target left over from an
                // earlier click carries into this add.
                teamType = null;
                selectedTeam = null;
                InputTextDialog dialog = new InputTextDialog(this, this, "输入团队名称");
                dialog.show();
                break;
            }
            case R.id.dialog_btn_join: {
                if (selectedTeam == null) {
                    presenter.addTeam((String) v.getTag(), teamType);
                } else {
                    selectedTeam.name = (String) v.getTag();
                    presenter.updateTeam(selectedTeam);
                }
                break;
            }
            case R.id.btn_edit: {
                // Edit and delete buttons carry the HDTeamBean itself in their tag, not a
                // position.
                selectedTeam = (HDTeamBean) v.getTag();
                InputTextDialog dialog = new InputTextDialog(this, selectedTeam.name, this);
                dialog.show();
                break;
            }
            case R.id.btn_header_right: {
                // Calling equals on the literal means a null header label falls to the else
                // branch, which leaves edit mode.
                if ("编辑".equals(headComponent.getRightText())) {
                    adapter.setEditMode(true);
                    headComponent.setRightText("完成编辑");
                } else {
                    adapter.setEditMode(false);
                    headComponent.setRightText("编辑");
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.btn_delete: {
                showMessageDialog("确定删除吗？", getString(R.string.button_sure), getString(R.string.button_cancel), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                        // The team is read from the captured button's tag when the user confirms.
                        presenter.deleteTeam((HDTeamBean) v.getTag());
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doMiddle() {

                    }
                });
                break;
            }
        }
    }

    @Override
    public void initParams() {
        presenter = new TeamStructurePresenter(this);
        presenter.attachView(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initData() {
        TeamModel model = (TeamModel) getIntent().getSerializableExtra("model");
        // Without a model, the default title stays, but loadTeams is still called with null.
        if (model != null) {
            headComponent.setTitleText(model.name);
        }
        presenter.loadTeams(model);
        // The adapter is built from the list the presenter holds after loadTeams. It starts in
        // view mode, which matches the header's initial label.
        adapter = new HDTeamAdapter(presenter.getTeams(), this, this);
        adapter.setEditMode(false);
        listView.setAdapter(adapter);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, "暂无数据"));
    }


    @Override
    public void initListeners() {
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_my_team), 0, getString(R.string.back), 0, null, "编辑", 0, this);
        listView = findViewById(R.id.list);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
