/*
 * Lists the team templates held by TeamModelPresenter and lets the user open, add, rename, delete
 * and pick one, then returns the pick to the caller. Every click lands in handleClick, including
 * clicks from list rows and from InputTextDialog. handleClick routes each click by view id and
 * leaves the data changes to the presenter. The selectedTeam field records which template an edit
 * or delete applies to, from the click that opens a dialog to the click that confirms it. The
 * chosen row is kept as the adapter's selected position, which finishWithResult reads when the
 * screen closes.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.adapter.hd.TeamModelAdapter;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;

import java.io.Serializable;

import app.hd.presenter.TeamModelPresenter;

public class HDTeamModelActivity extends BaseActivity {
    private ListView listView;
    private TeamModelAdapter adapter;
    private TeamModelPresenter presenter;
    /**
     * Null means the next dialog confirmation creates a template; otherwise that confirmation
     * renames this one.
     */
    private TeamModel selectedTeam;

    /**
     * Template id passed in by the caller, or 0 when absent; selectOrgTemplate treats 0 as nothing
     * to preselect.
     */
    private long  orgTemplateId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_list;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.view_item: {
                Intent intent = new Intent(getBaseContext(), HDTeamStructureActivity.class);
                // The row position is stored in the view's tag under the key R.string.app_name.
                // The template at that position is passed as the "model" extra, which
                // HDTeamStructureActivity reads.
                intent.putExtra("model", (Serializable) presenter.getTeamModels().get((int) v.getTag(R.string.app_name)));
                startActivity(intent);
                break;
            }
            case R.id.btn_add: {
                // Cleared so that the later dialog_btn_join click adds a template rather than
                // renaming one.
                selectedTeam = null;
                InputTextDialog dialog = new InputTextDialog(this, this, "请输入名称");
                dialog.show();
                break;
            }
            case R.id.dialog_btn_join: {
                if (selectedTeam == null) {
                    // The dialog's confirm button carries the entered text in its tag.
                    presenter.addTeamModel((String) v.getTag());
                } else {
                    selectedTeam.name = (String) v.getTag();
                    presenter.updateTeamModel(selectedTeam);
                }
                break;
            }
            case R.id.btn_edit: {
                // Here the tag holds the row position as an Integer.
                selectedTeam = presenter.getTeamModels().get((Integer) v.getTag());
                InputTextDialog dialog = new InputTextDialog(this, selectedTeam.name, this);
                dialog.show();
                break;
            }
            case R.id.btn_delete: {
                selectedTeam = presenter.getTeamModels().get((Integer) v.getTag());
                showMessageDialog("确定要删除" + selectedTeam.name + "吗？", getString(R.string.button_sure), getString(R.string.button_cancel), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                        // selectedTeam is read when the user confirms, not when the dialog was
                        // opened.
                        presenter.deleteTeamModel(selectedTeam);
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
            case R.id.btn_header_right: {
                // Edit mode is decided only by the header text, so these label strings must match
                // exactly.
                if (headComponent.getRightText().equals("编辑")) {
                    adapter.setEditMode(true);
                    headComponent.setRightText("完成编辑");
                } else {
                    adapter.setEditMode(false);
                    headComponent.setRightText("编辑");
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.btn_sure: {
                // With no selected row, a toast is shown and the screen stays open. With a
                // selected row, control falls through into the btn_header_left case and finishes.
                if (adapter.getSelectedPosition() == -1) {
                    showToast("还未选择团队");
                    return;
                }
                // 已选择团队时继续执行返回逻辑
            }
            case R.id.btn_header_left: {
                // The back button also ends here, so it returns RESULT_OK even when no row is
                // selected, just without extras.
                finishWithResult();
                break;
            }
        }
    }

    @Override
    public void initParams() {
        presenter = new TeamModelPresenter(this);
        presenter.attachView(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initData() {
        presenter.loadTeamModels();
        orgTemplateId = getIntent().getLongExtra("orgTemplateId", 0);
        // The adapter is built from the list the presenter returns after loading. Its row buttons
        // send their clicks back to handleClick through setClickListener.
        adapter = new TeamModelAdapter(this, presenter.getTeamModels());
        listView.setAdapter(adapter);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, "暂无数据"));
        adapter.setClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        listView = findViewById(R.id.list);
        registerHeadComponent(getString(R.string.title_my_team), 0, getString(R.string.back), 0, this, "编辑", 0, this);
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        // A selected position of -1 means nothing is chosen, so the result intent is sent with no
        // extras.
        if (adapter.getSelectedPosition() > -1) {
            intent.putExtra("orgTemplateId", presenter.getTeamModels().get(adapter.getSelectedPosition()).getId());
            intent.putExtra("teamName", presenter.getTeamModels().get(adapter.getSelectedPosition()).name);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void deleteSelected() {
        if (selectedTeam != null) {
            // Removes the template from the presenter's list and redraws; does nothing when
            // selectedTeam is null.
            int index = presenter.getTeamModels().indexOf(selectedTeam);
            presenter.getTeamModels().remove(selectedTeam);
            int selected = adapter.getSelectedPosition();
            if (index > -1 && index == selected) {
                adapter.setSelectedPosition(-1);
            } else if (index > -1 && index < selected) {
                adapter.setSelectedPosition(selected - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void renameSelected(String s) {
        if (selectedTeam != null) {
            // Changes the name in memory and redraws, without calling the presenter.
            selectedTeam.name = s;
            adapter.notifyDataSetChanged();
        }
    }

    public void selectOrgTemplate() {
        if (orgTemplateId > 0) {
            // Scans every row without stopping, so if several ids match, the last one wins. For
            // example, ids 5, 7 and 9 with orgTemplateId 7 select position 1. With no match, the
            // previous selection stays, but the list is still redrawn.
            for (int i = 0; i < presenter.getTeamModels().size(); i++) {
                if (presenter.getTeamModels().get(i).getId() == orgTemplateId) {
                    adapter.setSelectedPosition(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
