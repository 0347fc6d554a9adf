/*
 * Shows one activity's detail screen (name, time range, description, sign-up count, top three
 * rankings and, for team activities, the top three teams) and sends every user action to the
 * matching screen or presenter call. A CacheHolder presenter is created in initParams, attached to
 * this view, loads data in initData and calls back into showDetail, showRank and updateJoinButton
 * to fill the views. The join button is a small state machine driven by the presenter's joined and
 * ownership flags and the activity's exeStatus. Screens started for a result come back through
 * onActivityResult, which either refreshes the presenter, stores a chosen team or saves a newly
 * bound rope device.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.activity.common.HDPublishOnlineActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeLiveHdActivity;
import com.raldefen.yinghuo.adapter.ActivityInfoAdapter;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import app.dao.DataObjectDao;
import presenter.CacheHolder;

import java.util.Date;
import java.util.List;

public class HDDetailActivity extends BaseActivity {
    /**
     * Created in initParams and detached in releaseResources; every click handler reads the loaded
     * detail through it, so most cases assume loadData has already delivered a result.
     */
    private CacheHolder presenter;

    private Button btnJoin;
    private TextView nameView, timeView, descView, numView;
    private TextView rankNameView1,rankNameView2,rankNameView3,
            rankScoreView1,rankScoreView2,rankScoreView3;
    private ImageView rankHeadView1,rankHeadView2,rankHeadView3, hdImageView;
    private Button btnEdit,btnCopy,btnDelete;
    private TextView teamNameView1,teamNameView2,teamNameView3,
            teamAvgView1,teamAvgView2,teamAvgView3,
            teamScoreView1,teamScoreView2,teamScoreView3;
    private TextView myTeamBtn;
    /**
     * teamOrgId is the user's own team: showDetail sets it from signInfo and the team picker
     * (request code 2) overwrites it. It is passed to presenter.join and opens the "my team"
     * ranking. team1OrgId to team3OrgId are filled by showRank for the three team rows.
     */
    private String teamOrgId,team1OrgId,team2OrgId,team3OrgId;
    private String team1Name, team2Name, team3Name;

    /**
     * Kept so that a team picked in the team picker can be written back into the open join form.
     */
    private JoinHdDialog joinDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hd_common_detail;
    }

    @Override
    public void handleClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_header_right:
                // The header's right button toggles the menu row. On each opening, viewers who
                // don't own the activity get the edit row, edit and copy buttons hidden and the
                // delete button relabelled as quit; nothing here shows them again.
                if (findViewById(R.id.line_menu).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.line_menu).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.line_menu).setVisibility(View.VISIBLE);
                    if (!presenter.isMine()) {
                        hideView(findViewById(R.id.line_btn_edit));
                        btnDelete.setText(R.string.hd_quit);
                        hideView(btnEdit);
                        hideView(btnCopy);
                    }
                }
                break;
            // Copy and edit both open the publish screen with request code 1, differing only in
            // the boolean extra. A RESULT_OK reply triggers presenter.refresh.
            case R.id.btn_copy_hd:
                intent = new Intent(this, HDPublishOnlineActivity.class);
                intent.putExtra("copy", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_edit:
                intent = new Intent(this, HDPublishOnlineActivity.class);
                intent.putExtra("isUpdate", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_join:
                // An exeStatus above 10 is the ended state; showDetail labels the button with
                // label_already_over in that case, so ended activities ignore taps.
                if (presenter.getDetail() == null ||
                        presenter.getDetail().activityInfo.exeStatus > 10)
                    return;
                if (!presenter.isJoined()) {
                    // When the sign-up settings need no name, password, phone or organisation
                    // template, the user joins at once with empty strings and no team. Otherwise a
                    // form dialog collects them.
                    if (presenter.getDetail().signSetting.requiredName == 0
                            && presenter.getDetail().signSetting.requiredPasswd == 0
                            && presenter.getDetail().signSetting.requiredPhone == 0
                            && presenter.getDetail().signSetting.orgTemplateId == 0) {//无需填写项，直接签到
                        presenter.join("", "", "","");
                        return;
                    }

                    // The dialog gets this activity as its listener, so its confirm button arrives
                    // back in handleClick as dialog_btn_join.
                    joinDialog = new JoinHdDialog(this,presenter.getDetail().signSetting, this);
                    joinDialog.show();
                } else {
                    // Joined users may only start once the activity has begun; exeStatus 0 is the
                    // state that showDetail and updateJoinButton label as waiting.
                    if (presenter.getDetail().activityInfo.exeStatus == 0) {
                        showToast(R.string.tip_hd_not_start);
                        return;
                    }
                    // Starting needs at least one stored binding of bindType "21". That is the
                    // same device type that startDeviceBind requests, so binding there satisfies
                    // this check after it is saved.
                    if (DataObjectDao.getInstance().countByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class) == 0) {
                        showMessageDialog(getString(R.string.hnjc_txt_no_binding),
                                getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                                    @Override
                                    public void doLeft() {
                                        closeMessageDialog();
                                    }

                                    @Override
                                    public void doRight() {
                                        closeMessageDialog();
                                        startDeviceBind();
                                    }

                                    @Override
                                    public void doMiddle() {
                                    }
                                });
                    } else {
                        // exeType 1 opens the live session screen; any other value opens the
                        // in-task screen. Both are started with request code 1, so a RESULT_OK
                        // reply refreshes the detail.
                        if (presenter.getDetail().activityInfo.exeType == 1){
                            intent = new Intent(this, SkipRopeLiveHdActivity.class);
                            intent.putExtra("rankSetTime",presenter.getDetail().activityInfo.orderFixedNum);
                            intent.putExtra("signId",presenter.getSignId());
                            // The sign-up count is read back from the text that showDetail wrote
                            // from signCount, not from the presenter.
                            intent.putExtra("signNum", FormatUtils.parseIntOrZero(numView.getText().toString()));
                            intent.putExtra("activityId", presenter.getDetail().activityInfo.getId());
                            intent.putExtra("name", presenter.getDetail().activityInfo.name);
                            // The creator flag compares the logged-in user id with the activity's
                            // userId turned into a string, for example "1024" against 1024L.
                            intent.putExtra("isCreator", App.getUserId().equals(String.valueOf(presenter.getDetail().activityInfo.userId)));
                            if (null != presenter.getDetail().organizerInfo) {
                                intent.putExtra("nickName", presenter.getDetail().organizerInfo.nickName);
                                intent.putExtra("headUrl", presenter.getDetail().organizerInfo.headUrl);
                            }
                        }else {
                            intent = new Intent(this, SkipRopeInTaskActivity.class);
                            intent.putExtra("activityId",presenter.getDetail().activityInfo.getId());
                            intent.putExtra("signId",presenter.getSignId());
                            intent.putExtra("mode", presenter.getMode());
                            intent.putExtra("modeValue", presenter.getDetail().activityInfo.orderFixedNum);
                        }
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            // Confirm button of the join form: the name, phone and password are carried as view
            // tags keyed by the form's field ids. The team is taken from teamOrgId, which the team
            // picker sets.
            case R.id.dialog_btn_join:
                presenter.join((String) v.getTag(R.id.tv_name),
                        (String) v.getTag(R.id.tv_phone),
                        (String) v.getTag(R.id.tv_password),teamOrgId);
                break;
            case R.id.view_rank:
                if (presenter.getDetail() != null && presenter.getDetail().activityInfo != null) {//排行
                    // activityType 1 marks a team activity and opens the team ranking; any other
                    // type opens the individual ranking. Request code 8 refreshes the detail when
                    // that screen returns RESULT_OK.
                    if (presenter.getDetail().activityInfo.activityType ==  1)
                        intent = new Intent(this, HDTeamRankActivity.class);
                    else
                        intent = new Intent(this, HDRankActivity.class);
                    intent.putExtra("isMine", presenter.isMine());
                    intent.putExtra("activityId", presenter.getActivityId());
                    intent.putExtra("name", presenter.getDetail().activityInfo.name);
                    intent.putExtra("orderType", presenter.getDetail().activityInfo.orderType);
                    intent.putExtra("time", timeView.getText().toString());
                    intent.putExtra("startTime", presenter.getDetail().activityInfo.exeStartTime);
                    intent.putExtra("endTime", presenter.getDetail().activityInfo.exeEndTime);
                    intent.putExtra("canEdit", presenter.isMine());
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.btn_delete:
                showMessageDialog(
                        presenter.isMine()?
                                "删除活动后数据无法恢复，会影响已报名用户，确定要删除活动吗？" :
                                "退出活动后参与数据将会全部清除，确定要退出活动吗？",
                        getString(R.string.button_cancel),
                        getString(R.string.button_sure), new DialogClickListener() {
                            @Override
                            public void doLeft() {
                                closeMessageDialog();
                            }

                            @Override
                            public void doRight() {
                                closeMessageDialog();
                                presenter.deleteActivity();
                            }

                            @Override
                            public void doMiddle() {
                            }
                        });
                break;
            // Each team row opens the level ranking for the org id and name that showRank stored
            // for that row.
            case R.id.item_container1:
                startTeamRank(team1OrgId, team1Name);
                break;
            case R.id.item_container2:
                startTeamRank(team2OrgId, team2Name);

                break;
            case R.id.item_container3:
                startTeamRank(team3OrgId, team3Name);
                break;
            case R.id.tv_my_team:
                // The user's own team is opened without a team name, so startTeamRank adds no
                // teamName extra.
                startTeamRank(teamOrgId, null);
                break;
            case R.id.tv_team: {
                 // The team picker is limited to the activity's organisation template. Its result
                 // comes back under request code 2 and is handled in onActivityResult.
                 intent = new Intent(this, HDJoinSelTeamActivity.class);
                intent.putExtra("orgTemplateId", String.valueOf(presenter.getDetail().signSetting.orgTemplateId));
                startActivityForResult(intent, 2);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the team level ranking rooted at orgId, which is passed as both orgStructId and
     * parentId. The activity's start and end times are sent twice under two sets of keys. It uses
     * plain startActivity, so coming back does not refresh this screen. It reads
     * presenter.getDetail() without a null check, so the detail must be loaded before any team row
     * is clicked.
     */
    private void startTeamRank(String orgId, String teamName){
        Intent intent = new Intent(getBaseContext(), HDTeamLevelRankActivity.class);
        intent.putExtra("activityId", presenter.getActivityId());
        intent.putExtra("orderType", presenter.getDetail().activityInfo.orderType);
        intent.putExtra("orgStructId", orgId);
        intent.putExtra("parentId", orgId);
        intent.putExtra("startTime", presenter.getDetail().activityInfo.exeStartTime);
        intent.putExtra("endTime", presenter.getDetail().activityInfo.exeEndTime);
        intent.putExtra("hdStartTime", presenter.getDetail().activityInfo.exeStartTime);
        intent.putExtra("hdEndTime", presenter.getDetail().activityInfo.exeEndTime);
        intent.putExtra("canEdit", presenter.isMine());
        intent.putExtra("total", true);
        // teamName is added only when it is non-empty; the own-team path passes null and leaves it
        // out.
        if (StringUtils.isNotEmpty(teamName))
            intent.putExtra("teamName", teamName);
        startActivity(intent);
    }

    @Override
    public void initParams() {
        // The presenter must exist before initData calls loadData and before any click handler
        // runs.
        presenter = new CacheHolder(this);
        presenter.attachView(this);
    }

    @Override
    public void releaseResources() {
        presenter.detachView();
    }

    @Override
    public void initData() {
        presenter.loadData();
    }

    @Override
    public void initListeners() {
        // The join form's confirm button and the team picker view are not wired here. Their clicks
        // reach handleClick only through whatever listener those views were given.
        findViewById(R.id.view_rank).setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        myTeamBtn.setOnClickListener(this);
        findViewById(R.id.item_container1).setOnClickListener(this);
        findViewById(R.id.item_container2).setOnClickListener(this);
        findViewById(R.id.item_container3).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // The right header icon opens the edit and quit menu, but the button itself starts hidden.
        // showDetail shows it only for users who have joined or who own the activity.
        registerHeadComponent(getString(R.string.active_details), 0, getString(R.string.back),
                0, null, "",
                R.drawable.hd_more_edit, this);
        HDDetailHelper.hideMenuButton();
        btnJoin = (Button) findViewById(R.id.btn_join);
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        descView = (TextView) findViewById(R.id.tv_des);
        numView = (TextView) findViewById(R.id.tv_num);
        rankNameView1 = (TextView) findViewById(R.id.tv_name1);
        rankNameView2 = (TextView) findViewById(R.id.tv_name2);
        rankNameView3 = (TextView) findViewById(R.id.tv_name3);
        rankScoreView1 = (TextView) findViewById(R.id.tv_score1);
        rankScoreView2 = (TextView) findViewById(R.id.tv_score2);
        rankScoreView3 = (TextView) findViewById(R.id.tv_score3);
        rankHeadView1 = (ImageView) findViewById(R.id.img_head1);
        rankHeadView2 = (ImageView) findViewById(R.id.img_head2);
        rankHeadView3 = (ImageView) findViewById(R.id.img_head3);
        hdImageView = (ImageView) findViewById(R.id.img_hd);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnEdit = (Button) findViewById(R.id.btn_edit);
        btnCopy = (Button) findViewById(R.id.btn_copy_hd);
        teamNameView1 = (TextView) findViewById(R.id.tv_name_team1);
        teamNameView2 = (TextView) findViewById(R.id.tv_name_team2);
        teamNameView3 = (TextView) findViewById(R.id.tv_name_team3);
        teamAvgView1 = (TextView) findViewById(R.id.text_num_1);
        teamAvgView2 = (TextView) findViewById(R.id.text_num_2);
        teamAvgView3 = (TextView) findViewById(R.id.text_num_3);
        myTeamBtn = (TextView) findViewById(R.id.tv_my_team);
        teamScoreView1 = (TextView) findViewById(R.id.text_time_1);
        teamScoreView2 = (TextView) findViewById(R.id.text_time_2);
        teamScoreView3 = (TextView) findViewById(R.id.text_time_3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 12 is the rope binding screen. When the returned binding's value differs from the
        // class member's stored ropeMacAddr, the member is updated locally and sent to the
        // presenter. An equal value causes no update.
        if (12 == requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                FamilyMemberInfo.FamilyMemberBindInfo info = (FamilyMemberInfo.FamilyMemberBindInfo) data.getSerializableExtra("bindData");
                if (info != null && AppSession.getInstance().getClassInfo() != null
                        && AppSession.getInstance().getClassInfo().member != null) {
                    if (!info.bindValue.equals(AppSession.getInstance().getClassInfo().member.ropeMacAddr)) {
                        AppSession.getInstance().getClassInfo().member.ropeMacAddr = info.bindValue;
                        presenter.updateMember(AppSession.getInstance().getClassInfo().member);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Codes 1 (publish, edit, copy or a skip session) and 8 (ranking) both reload the
            // detail, but only on RESULT_OK.
            if (resultCode == RESULT_OK) {
                presenter.refresh();
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                presenter.refresh();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Code 2 is the team picker. The chosen team's id becomes teamOrgId for the next
                // join call, and the open join form shows its name.
                HDTeamBean hd = (HDTeamBean) data.getSerializableExtra("hdTeamBean");
                if (hd != null) {
                    teamOrgId = String.valueOf(hd.getId());
                    if (joinDialog != null) joinDialog.setTeamName(hd.name);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 绑定设备
     */
    private void startDeviceBind() {
        Intent intent = new Intent(this, CommonDeviceBindActivity.class);
        // deviceType 21 matches the bindType "21" counted before starting a session. The result
        // comes back under request code 12.
        intent.putExtra("deviceType", 21);
        intent.putExtra("deviceModel", 101);
        intent.putExtra("deviceImg", R.drawable.ts_wobin);
        intent.putExtra("deviceName","绑定" + getString(R.string.label_student_skip_rope));
        startActivityForResult(intent, 12);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the detail held in the shared session so that a later screen does not see this
        // activity's data.
        AppSession.getInstance().hdDetail = null;
    }

    public void showDetail(HDDataBean.HDDetailRes res) {
        // Nothing is drawn when the response has no data or activity info. The nameView check also
        // skips drawing if views were not bound yet.
        if (res.data != null && res.data.activityInfo != null && nameView != null) {
            nameView.setText(res.data.activityInfo.name);
            timeView.setText(DateUtils.formatDate(DateUtils.activityTimeFormat, res.data.activityInfo.exeStartTime)
                    + " ~ " + DateUtils.formatDate(DateUtils.activityTimeFormat, res.data.activityInfo.exeEndTime));
            descView.setText(res.data.activityInfo.activityDetail);
            numView.setText(String.valueOf(res.data.signCount));
            // Without a picture URL, a built-in tag icon is picked by activity id modulo 4. For
            // example, id 13 gives 13 % 4 = 1, the second icon.
            if (StringUtils.isNotEmpty(res.data.activityInfo.picUrl1))
                ImageLoaderHelper.displayWithGreyDefault(res.data.activityInfo.picUrl1, hdImageView);
            else
                hdImageView.setImageResource(ActivityInfoAdapter.tagIcons[Long.valueOf(res.data.activityInfo.getId() % 4).intValue()]);

            // activityType 1 shows the team section. A positive orderFixedNum also shows the fixed
            // count row, for example 100 as "100个".
            if (res.data.activityInfo.activityType == 1) {
                showView(findViewById(R.id.view_team));

                if (res.data.activityInfo.orderFixedNum > 0) {
                    showView(findViewById(R.id.view_count_set));
                    ((TextView) findViewById(R.id.tv_count)).setText(res.data.activityInfo.orderFixedNum + "个");
                }
            } else {
                hideView(findViewById(R.id.view_team));
            }
            if (res.data.signInfo != null) {
                if (StringUtils.isNotEmpty(res.data.signInfo.orgInfo))
                    myTeamBtn.setText("我的团队: " + res.data.signInfo.orgInfo);
                // Seeds teamOrgId from the user's existing sign-up, so the "my team" entry and
                // later joins use the stored team.
                teamOrgId = res.data.signInfo.orgStructId;
            }
            // Visitors who have neither joined nor own the activity keep the menu hidden. An ended
            // activity also hides the delete button, and a past signEndTime greys the button out
            // as sign-up closed. Otherwise the layout's default join label stays.
            if (!presenter.isJoined() && !presenter.isMine()) {//活动页面
                if (res.data.activityInfo.exeStatus > 10) {
                    btnJoin.setText(R.string.label_already_over);
                    btnDelete.setVisibility(View.GONE);
                    btnJoin.setBackgroundResource(R.drawable.btn_grey_square);
                } else if (StringUtils.isNotEmpty(res.data.activityInfo.signEndTime)
                        && new Date().after(DateUtils.parseDateTime(res.data.activityInfo.signEndTime))) {
                    btnJoin.setText(R.string.label_already_sign_over);
                    btnJoin.setBackgroundResource(R.drawable.btn_grey_square);
                }
            } else {//我的活动页面、团队
                // Joined users and owners get the menu. An owner who has not joined keeps the
                // default button label unless the activity has ended.
                HDDetailHelper.showMenuButton();
                if (res.data.activityInfo.exeStatus > 10) {
                    btnJoin.setText(R.string.label_already_over);
                    btnJoin.setBackgroundResource(R.drawable.btn_grey_square);
                } else if (presenter.isJoined()) {
                    if (res.data.activityInfo.exeStatus == 0) {
                        btnJoin.setText(R.string.label_wait);
                        btnJoin.setBackgroundResource(R.drawable.btn_grey_square);
                    } else {
                        btnJoin.setText(R.string.hnjc_text_hd_start);
                    }
                }
            }
            // Fills the podium from the first up to three ranking entries. Slots beyond the list
            // size keep their previous text, and avatars are loaded only when a head URL is
            // present.
            if (res.data.orders != null && res.data.orders.size() > 0) {
                if (res.data.orders.size() > 1) {
                    rankNameView2.setText(res.data.orders.get(1).getDisplayName());
                    rankScoreView2.setText(FormatUtils.formatCountWithUnit(res.data.activityInfo.orderType, res.data.orders.get(1).orderValue));
                    if (StringUtils.isNotEmpty(res.data.orders.get(1).headUrl))
                        ImageLoaderHelper.displayDefault(res.data.orders.get(1).headUrl, rankHeadView2);
                }
                if (res.data.orders.size() > 2) {
                    rankNameView3.setText(res.data.orders.get(2).getDisplayName());
                    rankScoreView3.setText(FormatUtils.formatCountWithUnit(res.data.activityInfo.orderType, res.data.orders.get(2).orderValue));
                    if (StringUtils.isNotEmpty(res.data.orders.get(2).headUrl))
                        ImageLoaderHelper.displayDefault(res.data.orders.get(2).headUrl, rankHeadView3);
                }

                rankNameView1.setText(res.data.orders.get(0).getDisplayName());
                rankScoreView1.setText(FormatUtils.formatCountWithUnit(res.data.activityInfo.orderType, res.data.orders.get(0).orderValue));
                if (StringUtils.isNotEmpty(res.data.orders.get(0).headUrl))
                    ImageLoaderHelper.displayDefault(res.data.orders.get(0).headUrl, rankHeadView1);
            }
        }
    }

    /**
     * Fills up to three team rows from the ranking list and hides the rows that have no entry. For
     * example, a two-item list fills rows 1 and 2 and hides row 3. Each shown row stores its org
     * id and name for the row's click handler.
     */
    public void showRank(List<HDDataBean.HdRankItem> list) {
        if (list.size() > 0) {
            teamNameView1.setText(list.get(0).getDisplayName());
            // Shows the total value and the member count, for example "250个 / 4人".
            teamScoreView1.setText(list.get(0).totalValue + "个 / " + list.get(0).totalCount + "人");
            team1OrgId = String.valueOf(list.get(0).orgStructId);
            team1Name = list.get(0).getDisplayName();
            // Adding 0.0f forces float division, so 250 / 4 gives 62.5 rather than 62. The average
            // is skipped for teams with no members, leaving the previous text.
            if (list.get(0).totalCount > 0) {
                teamAvgView1.setText(FormatUtils.formatDigits(list.get(0).totalValue / (0.0f + list.get(0).totalCount), 1));
            }
            if (list.size() > 1) {
                teamNameView2.setText(list.get(1).getDisplayName());
                teamScoreView2.setText(list.get(1).totalValue + "个 / " + list.get(1).totalCount + "人");
                team2OrgId = String.valueOf(list.get(1).orgStructId);
                team2Name = list.get(1).getDisplayName();
                if (list.get(1).totalCount > 0) {
                    teamAvgView2.setText(FormatUtils.formatDigits(list.get(1).totalValue / (0.0f + list.get(1).totalCount), 1));
                }
                if (list.size() > 2) {
                    teamNameView3.setText(list.get(2).getDisplayName());
                    teamScoreView3.setText(list.get(2).totalValue + "个 / " + list.get(2).totalCount + "人");
                    team3OrgId = String.valueOf(list.get(2).orgStructId);
                    team3Name = list.get(2).getDisplayName();
                    if (list.get(2).totalCount > 0) {
                        teamAvgView3.setText(FormatUtils.formatDigits(list.get(2).totalValue / (0.0f + list.get(2).totalCount), 1));
                    }
                } else {
                    hideView(findViewById(R.id.item_container3));
                }
            } else {
                hideView(findViewById(R.id.item_container2));
                hideView(findViewById(R.id.item_container3));
            }
        } else {
            hideView(findViewById(R.id.item_container1));
            hideView(findViewById(R.id.item_container2));
            hideView(findViewById(R.id.item_container3));
        }
    }

    /**
     * Uses the same labels as the joined branch of showDetail: grey waiting while exeStatus is 0,
     * start otherwise. It reads the presenter's detail without a null check, so that detail must
     * already be loaded.
     */
    public void updateJoinButton() {
        if (presenter.getDetail().activityInfo.exeStatus == 0) {
            btnJoin.setText(R.string.label_wait);
            btnJoin.setBackgroundResource(R.drawable.btn_grey_square);
        } else {
            btnJoin.setText(R.string.hnjc_text_hd_start);
        }
    }
}
