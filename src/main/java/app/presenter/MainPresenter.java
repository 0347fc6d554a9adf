package app.presenter;

import android.content.Intent;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.skiprope.JoinSchoolActivity;
import com.raldefen.yinghuo.activity.skiprope.StudentWorkListTodayActivity;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.common.RegionAddressBean;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.LoginModel;
import com.raldefen.yinghuo.models.student.DeviceSportRecordModel;
import com.raldefen.yinghuo.models.student.SchoolModel;

import app.dao.DataObjectDao;

import java.util.List;

public class MainPresenter extends BasePresenter implements
        SchoolModel.CallBack, LoginModel.LoginCallBack, DeviceSportRecordModel.CallBack {

    // 页面
    private MainActivity activity;
    private LoginModel loginModel;
    private SchoolModel schoolModel;
    private DeviceSportRecordModel deviceModel;

    public MainPresenter(MainActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        loginModel = new LoginModel(this);
        schoolModel = new SchoolModel(this);
        deviceModel = new DeviceSportRecordModel(this);
    }

    /**
     * 初始数据
     */
    public void loadInitialData() {
        if (App.getInstance().getUserInfo().roleType > 1) {
            // 获取学校
            schoolModel.fetchJoinedSchools();
        }
        boolean fromLogin = activity.getIntent().getBooleanExtra("fromLogin", false);
        if (fromLogin) {
            // 新登录，选择角色
            if (App.getInstance().getRoleType() == 0) {
                activity.showChooseRole();
            }
        } else {
            loginModel.requestUserInfo();
        }
        // 读取设备运动记录
        deviceModel.fetchDeviceRecords(null, 0, "100");
    }

    /**
     * 更新用户信息
     */
    public void refreshUser() {
        loginModel.updateUserInfo(App.getInstance().getUserInfo());
    }

    @Override
    public void loginServer(LoginResponseBean info) {
    }

    @Override
    public void loginError(String msg) {

    }

    @Override
    public void getUserInfo(UserInfo info) {
        // 保存用户信息
        DataObjectDao.getInstance().saveOrUpdate(info);
        App.getInstance().setUserInfo(info);

        if (info.roleType == 0) {
            // 首次登录使用
            activity.showChooseRole();
        }
    }

    @Override
    public void quitSuccess() {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void readRes(SchoolBean.SchoolRes res) {
        if (res.data != null && res.data.size() > 0) {
            res.data.get(0).school.schoolTeacherId = res.data.get(0).teacher.getId();
            AppSession.getInstance().setSchool(res.data.get(0).school);
        }
    }

    @Override
    public void joinSuccess(SchoolBean.SchoolJoinRes res) {

    }

    @Override
    public void addSuccess(SchoolBean.SchoolRes res) {

    }

    @Override
    public void addFail(String errorCode) {

    }

    @Override
    public void readAddressRes(RegionAddressBean.RegionRes res, int level) {

    }

    @Override
    public void updateBack() {
        activity.closeProgressDialog();
        activity.showToast(R.string.save_success);
        if (App.getInstance().getRoleType() == 2) {
            activity.startActivityForResult(new Intent(activity, JoinSchoolActivity.class), 100);
        } else {
            activity.startActivityForResult(new Intent(activity, StudentWorkListTodayActivity.class), 100);
        }
        UserInfo user = App.getInstance().getUserInfo();
        DataObjectDao.getInstance().saveOrUpdate(user);
    }


    @Override
    public void readDetailSuccess(SportCommonBean.RecordDetailRes res) {

    }

    @Override
    public void read(List<SportCommonBean> data) {
    }

    @Override
    public void readUserRes(List<SportCommonBean> data) {
        DataObjectDao.getInstance().addAll(data);
        // 加载主页数据
        activity.loadHomeData();
    }

    @Override
    public void requestError(String error) {
        activity.closeProgressDialog();
        activity.showToast(error);
    }

    @Override
    public void uploadSuccess(StudentClassRes.TaskCompleteRes res) {

    }
}
