/*
 * Student home screen for the skip rope. It shows today's jump total and a best one-minute value
 * from local records, today's class tasks with a completion tag, and buttons that lead to binding,
 * settings, ranking, coaching, group and session screens. A stored bind record with bindType "21"
 * marks a bound rope; without one, the one-minute, count, time, start and task-more buttons open
 * DeviceShowActivity with request 11 instead. Click handlers set the shared mode, modeValue and
 * oneMinuteTest fields, which startSkipRope then passes to SkipRopeInTaskActivity.
 * onActivityResult acts by request code: 1 reloads tasks and counts, 2 rereads the bind record and
 * class, 11 and 12 adopt returned bind data, and 31 with result 2 starts binding.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dao.DataObjectDao;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.activity.common.DeviceShowActivity;
import com.raldefen.yinghuo.activity.common.SportRankActivity;
import com.raldefen.yinghuo.activity.common.WebActivity;
import com.raldefen.yinghuo.activity.hd.SkipRopeMyPkListActivity;
import com.raldefen.yinghuo.adapter.student.SkipRopeTaskTodayAdapter;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.fragment.BaseFragment;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.StuMainPresenter;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.DateUtils;

public class StuMainFragment extends BaseFragment<StuMainPresenter> {

    /**
     * The host activity, set in onCreate; it serves as the Context for the intents and dialogs
     * here.
     */
    private BaseActivity parentActivity;
    /**
     * The same instance that createPresenter returns, kept with its concrete type for the task,
     * class and member calls.
     */
    private StuMainPresenter presenter2;
    /**
     * 1 is a count target and 2 a duration in seconds; the start button sets 3 with modeValue 0.
     * startSkipRope, the picker button and the settings button all read it.
     */
    private int mode;
    private boolean oneMinuteTest;
    private TextView modeValueView;
    private TextView modeLabel;
    private int modeValue;
    private Button startButton;
    private CWheelPickerDialog picker;
    private ListView taskListView;
    private SkipRopeTaskTodayAdapter taskAdapter;
    /**
     * null means no rope is bound; several session buttons check it before doing anything else.
     */
    private FamilyMemberInfo.FamilyMemberBindInfo bindInfo;
    private TextView nicknameView;
    private TextView lastCountView;
    private TextView workTipView;
    private TextView oneMinuteCountView;
    /**
     * The last visibility reported by onUserVisibleChanged; refreshCounts does nothing while it is
     * false.
     */
    private boolean visible;
    private View taskView;
    private TextView taskTagView;

    public static StuMainFragment newInstance() {
        return new StuMainFragment();
    }

    private void reset(){

    }

    private void bindDevice(){
        Intent intent = new Intent(parentActivity, CommonDeviceBindActivity.class);
        // deviceType 21 matches the bindType "21" that initEvent and onActivityResult look up.
        intent.putExtra("deviceType",21);
        intent.putExtra("deviceModel",101);
        intent.putExtra("deviceImg",R.drawable.ts_wobin);
        intent.putExtra("deviceName","绑定"+getString(R.string.label_student_skip_rope));
        // Request 12 comes back with a bindData extra and is handled together with request 11 in
        // onActivityResult.
        startActivityForResult(intent,12);
    }

    private void startSkipRope(){
        Intent intent = new Intent(parentActivity, SkipRopeInTaskActivity.class);
        intent.putExtra("mode",mode);
        intent.putExtra("modeValue",modeValue);
        intent.putExtra("oneMinuteTest",oneMinuteTest);
        // With request 1, onActivityResult reloads the daily tasks on OK and refreshes the counts
        // in every case.
        startActivityForResult(intent,1);
    }

    private void showPicker(){
        picker = null;
        // Unlike SkipSelectValActivity, this picker only updates the fields and the display;
        // nothing is cached.
        picker = new CWheelPickerDialog(parentActivity, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode, CWheelPickerDialog.PickerType pickerType, String val, int momentary, int[] values) {
                switch (requestCode){
                    case 1:{
                        mode = 1;
                        // five digit wheels, from ten-thousands down to units
                        int filterVal = values[0]* 10000+values[1] * 1000 + values[2] * 100 + values[3] * 10 + values[4];
                        modeValue = filterVal;
                        modeValueView.setText(String.valueOf(modeValue));
                    }
                    break;
                    case 2:{
                        int minutes = values[1];
                        int seconds = values[2];
                        int hours = values[0];
                        mode = 2;
                        // Example: 0 hours, 1 minute and 30 seconds give 90.
                        modeValue = hours * 3600 + minutes * 60 + seconds;
                        modeValueView.setText(FormatUtils.formatMinutesSeconds(modeValue));
                    }
                    break;
                };
            }
            @Override
            public void OnCancel() {
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.student_skip_main_activity;
    }

    @Override
    public StuMainPresenter createPresenter() {
        presenter2 = new StuMainPresenter(this);
        return presenter2;
    }

    public void refreshCounts(){
        // Skips both database queries while the fragment is hidden; onUserVisibleChanged runs this
        // again once it becomes visible.
        if(!visible) return;
        //一分钟记录
        int max = DataObjectDao.getInstance().getMaxValue("mainKey"," where actionType=100 and jumpType=3 and userId="+ App.getUserId(),
                SportCommonBean.class);
        oneMinuteCountView.setText(String.valueOf(max));
        //今日累计
        String today = DateUtils.getCurrentDate();
        // Sums mainKey over records whose startTime lies between the start and the end of today's
        // date.
        int sum = DataObjectDao.getInstance().sumForUserBetween("mainKey","startTime",today+" 00:00:00",today+" 23:59:59",SportCommonBean.class);
        lastCountView.setText(String.valueOf(sum));
    }

    /**
     * A completedCount of -1 stands for no class; any other value is compared with the adapter's
     * task count.
     */
    public void updateTaskState(int completedCount){
        // This check comes first, so the adapter count is not consulted when there is no class.
        if(completedCount == -1){
            taskView.setBackgroundResource(R.drawable.sy_zuoye_def);
            hideView(taskTagView);
            showView(workTipView);
            workTipView.setText(R.string.tip_join_class1);
            hideView(taskListView);
        }else if(taskAdapter.getCount() == 0){
            hideView(taskTagView);
            taskView.setBackgroundResource(R.drawable.sy_zuoye_def);
            showView(workTipView);
            workTipView.setText(R.string.tip_work_none);
            hideView(taskListView);
        }else if(completedCount == taskAdapter.getCount()){
            showView(taskTagView);
            taskView.setBackgroundResource(R.drawable.sy_zuoye_def);
            taskTagView.setBackgroundResource(R.drawable.xsts_wancheng_tag);
            taskTagView.setText(R.string.label_completed);
            showView(workTipView);
            workTipView.setText(R.string.tip_work_completed);
            hideView(taskListView);
        }else {
            showView(taskTagView);
            taskView.setBackgroundResource(R.drawable.round_light_grey_bg);
            // Only this branch refreshes the adapter and shows the list.
            taskAdapter.notifyDataSetChanged();
            workTipView.setVisibility(View.GONE);
            // Example: completedCount 1 with three tasks sets the tag text to 待完成1/3.
            taskTagView.setText("待完成"+completedCount+"/"+taskAdapter.getCount());
            taskTagView.setBackgroundResource(R.drawable.xsts_daiwancheng_tag);
            showView(taskListView);
        }
    }

    public void onBindClick() {
        bindDevice();
    }

    @Override
    public void initEvent() {
        // Bluetooth permission is requested through the host activity each time initEvent runs.
        BlePermissionHelper.ensureBluetoothPermission(parentActivity);
        // The stored bind record decides whether the session buttons open DeviceShowActivity or
        // start skipping.
        bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance().getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
        ImageView deviceView = (ImageView) findView(R.id.img_device);
        deviceView.setImageResource(R.drawable.device_skip);
        // The adapter gets the presenter's task list and, on the next line, the bind record.
        taskAdapter = new SkipRopeTaskTodayAdapter(parentActivity,presenter2.getTasks());
        taskAdapter.setMember(bindInfo);
        taskListView.setAdapter(taskAdapter);
        // With a class id of 0 the class is loaded; otherwise today's tasks are loaded directly.
        if(AppSession.getInstance().getClassId() == 0){
            presenter2.loadClass();
        }else {
            presenter2.loadDailyTasks();
        }
        nicknameView.setText(App.getInstance().getUserInfo().nickName);
        // Bound users see the skip_ziyou label on the start button; onActivityResult sets it again
        // after a bind or after a task list returns.
        if(bindInfo != null){
            startButton.setText(R.string.skip_ziyou);
        }
    }

    @Override
    public void initData() {
        // Registers this fragment as the click listener; the views come from initView, which must
        // run first.
        findView(R.id.btn_daka).setOnClickListener(this);
        findView(R.id.btn_improve).setOnClickListener(this);
        findView(R.id.btn_course).setOnClickListener(this);
        findView(R.id.btn_teacher).setOnClickListener(this);
        findView(R.id.btn_group).setOnClickListener(this);
        findView(R.id.btn_set_count).setOnClickListener(this);
        findView(R.id.btn_set_time).setOnClickListener(this);
        findView(R.id.btn_one_min_test).setOnClickListener(this);
        findView(R.id.tv_task_more).setOnClickListener(this);
        findView(R.id.skip_start_set).setOnClickListener(this);
        findView(R.id.btn_skip_set).setOnClickListener(this);
        startButton.setOnClickListener(this);
        findView(R.id.btn_coach).setOnClickListener(this);
        findView(R.id.btn_records).setOnClickListener(this);
        findView(R.id.btn_binding).setOnClickListener(this);
        findView(R.id.btn_header_right).setOnClickListener(this);
    }

    @Override
    public void initView() {
        taskListView = (ListView) findView(R.id.list_work_today);
        modeValueView = (TextView) findView(R.id.mode_set_value);
        modeLabel = (TextView) findView(R.id.tv_set_label);
        startButton = (Button) findView(R.id.skip_start);
        nicknameView = (TextView) findView(R.id.txt_nickname);
        lastCountView = (TextView) findView(R.id.tv_last_count);
        oneMinuteCountView = (TextView) findView(R.id.tv_one_min_count);
        workTipView = (TextView) findView(R.id.tv_work_tip);
        taskTagView = (TextView) findView(R.id.task_tag);
        taskView = findView(R.id.view_task);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        // The flag is stored before refreshCounts runs, because refreshCounts returns early unless
        // visible is true.
        visible = isVisible;
        refreshCounts();
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){
            case R.id.btn_binding:
                bindDevice();
                break;
            case R.id.btn_coach:{
                Intent intent = new Intent(parentActivity,WebActivity.class);
                intent.putExtra("urlStr","https://www.coach-site.example/teach/rope_skipping.html");
                intent.putExtra("nameStr",getString(R.string.label_coach));
                startActivity(intent);
            }
            break;
            case R.id.btn_daka:
                // Nothing happens unless checkExactRole(1) passes.
                if(!checkExactRole(1)) return;
                // Only an unbound user who has class info goes to DeviceShowActivity. A bound
                // user, or one with no class info, gets today's task list with the session's class
                // info.
                if(bindInfo == null && AppSession.getInstance().getClassInfo() != null) {
                    Intent dakaIntent = new Intent(parentActivity,DeviceShowActivity.class);
                    startActivityForResult(dakaIntent, 11);
                }else {
                    Intent intent = new Intent(parentActivity, StudentWorkListTodayActivity.class);
                    intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
                    startActivityForResult(intent,2);
                }
                break;
            case R.id.btn_header_right:
                Intent intent = new Intent(parentActivity, SkipRopeSettingActivity.class);
                // The settings screen gets the current mode; a result code of 2 from it starts
                // binding.
                intent.putExtra("mode",mode);
                startActivityForResult(intent,31);
                break;
            case R.id.btn_one_min_test:
                if(bindInfo == null) {
                    Intent startIntent = new Intent(parentActivity,DeviceShowActivity.class);
                    startActivityForResult(startIntent, 11);
                }else {
                    // A one-minute test is a 60-second duration session with oneMinuteTest set.
                    mode = 2;
                    modeValue = 60;
                    oneMinuteTest = true;
                    startSkipRope();
                }
                break;
            case R.id.btn_records:
                Intent sportRankIntent = new Intent(getActivity(),SportRankActivity.class);
                startActivity(sportRankIntent);
                break;
            case R.id.btn_set_count:
                if(bindInfo == null) {
                    Intent countIntent = new Intent(parentActivity,DeviceShowActivity.class);
                    startActivityForResult(countIntent, 11);
                }else {
                    oneMinuteTest = false;
                    mode = 1;
                    // SkipSelectValActivity uses the count default (100) and the duration default
                    // (120) only when it has no cached value for that mode. That screen starts the
                    // session itself, so the fragment's modeValue is left unchanged.
                    Intent countIntent = new Intent(parentActivity, SkipSelectValActivity.class);
                    countIntent.putExtra("mode", mode);
                    countIntent.putExtra("modeValue", 100);
                    startActivityForResult(countIntent, 1);
                }
                break;
            case R.id.btn_set_time:
                if(bindInfo == null) {
                    Intent timeIntent = new Intent(parentActivity,DeviceShowActivity.class);
                    startActivityForResult(timeIntent, 11);
                }else {
                    mode = 2;
                    oneMinuteTest = false;
                    Intent countIntent = new Intent(parentActivity, SkipSelectValActivity.class);
                    countIntent.putExtra("mode", mode);
                    countIntent.putExtra("modeValue", 120);
                    startActivityForResult(countIntent, 1);
                }
                break;
            case R.id.skip_start:
                // Returns instead of breaking, so an unbound user does not fall into
                // skip_start_set.
                if(bindInfo == null) {
                    Intent startIntent = new Intent(parentActivity,DeviceShowActivity.class);
                    startActivityForResult(startIntent, 11);
                    return;
                }
                oneMinuteTest = false;
                modeValue = 0;
                mode = 3;
                // falls through to start the free mode
            case R.id.skip_start_set:
                startSkipRope();
                break;
            case R.id.btn_teacher:
                Intent teacherIntent = new Intent(parentActivity,TeacherManageMainActivity.class);
                startActivity(teacherIntent);
                break;
            case R.id.btn_skip_set:
                // When mode is 0 (its initial value) or 3, no picker opens.
                if(mode == 1){
                    showPicker();
                    picker.setRequestCode(1);
                    // The count picker opens on 100, whatever modeValue holds.
                    picker.setIntegerRange(10,59999,100);
                    picker.setTitleText(getString(R.string.tip_skip_set_count));
                    picker.show();
                }else if(mode == 2){
                    showPicker();
                    picker.setRequestCode(2);
                    picker.setThreeColumnText(FormatUtils.rangeLabels(0.0,2.0,1.0,getString(R.string.unit_hour)),
                            FormatUtils.rangeLabels(0.0,59.0,1.0,getString(R.string.unit_minute)),
                            FormatUtils.rangeLabels(0.0,59.0,1.0,getString(R.string.unit_second)),
                            0,0,2);
                    picker.setTitleText(getString(R.string.tip_skip_set_time));
                    picker.show();
                }
                break;
            case R.id.btn_group:
                startActivity(new Intent(parentActivity, SkipRopeMyPkListActivity.class));
               break;
            case R.id.tv_task_more:{
                // Uses the same role gate as btn_daka.
                if(!checkExactRole(1)) return;
                if(bindInfo == null) {
                    Intent taskIntent = new Intent(parentActivity,DeviceShowActivity.class);
                    startActivityForResult(taskIntent, 11);
                }else {
                    // With class info, the weekly list opens and receives it; without class info,
                    // today's list opens with no class extra.
                    if(AppSession.getInstance().getClassInfo() != null){
                        Intent taskIntent = new Intent(parentActivity, SkipRopeWeekWorkListActivity.class);
                        taskIntent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
                        // Uses request 2 as btn_daka does; the weekly screen returns OK after
                        // ClassDetailActivity returns OK to it.
                        startActivityForResult(taskIntent,2);
                    }else {
                        Intent taskIntent = new Intent(parentActivity, StudentWorkListTodayActivity.class);
                        startActivityForResult(taskIntent,2);
                    }
                }
            }
            break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                // After a task-list screen returns OK, the bind record is read again and the class
                // is reloaded.
                bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance().getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
                presenter2.setRefreshing(false);
                presenter2.loadClass();
                if(bindInfo != null){
                    startButton.setText(R.string.skip_ziyou);
                }
            }
        }else if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                presenter2.setRefreshing(false);
                presenter2.loadDailyTasks();
            }
            // The counts are refreshed whatever the result code is.
            refreshCounts();
        }else if(31 == requestCode){
            // Binding starts on result code 2 from SkipRopeSettingActivity, not on RESULT_OK.
            if(resultCode == 2){
                bindDevice();
            }
        }else if(12 == requestCode || requestCode == 11){
            if(resultCode == Activity.RESULT_OK && data != null){
                // The bound device arrives in the bindData extra; an OK result without that extra
                // sets bindInfo back to null.
                bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) data.getSerializableExtra("bindData");
                if(bindInfo != null){
                    taskAdapter.setMember(bindInfo);
                    if(AppSession.getInstance().getClassInfo() != null && AppSession.getInstance().getClassInfo().member != null){
                        // If the returned bindValue differs from the ropeMacAddr of the session
                        // class's member, the session copy is updated and sent through
                        // presenter2.updateMember; an equal value skips the update.
                        if(!bindInfo.bindValue.equals(AppSession.getInstance().getClassInfo().member.ropeMacAddr)){
                            AppSession.getInstance().getClassInfo().member.ropeMacAddr = bindInfo.bindValue;
                            presenter2.updateMember(AppSession.getInstance().getClassInfo().member);
                        }
                    }
                    startButton.setText(R.string.skip_ziyou);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so it is in place for any callback during that call; the cast
        // requires the host to be a BaseActivity.
        parentActivity = (BaseActivity) getActivity();
        super.onCreate(savedInstanceState);
    }
}
