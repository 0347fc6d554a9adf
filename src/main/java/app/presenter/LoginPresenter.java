package app.presenter;

import android.content.Intent;

import base.BasePresenter;

import com.raldefen.yinghuo.activity.common.LoginActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.LoginModel;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.ActivityStackManager;

import app.dao.DataObjectDao;

public class LoginPresenter extends BasePresenter implements LoginModel.LoginCallBack {

    // 页面
    private LoginActivity activity;
    private LoginModel loginModel;
    private LoginResponseBean.AccessBean accessBean;
    public LoginPresenter(LoginActivity activity) {
        this.loginModel = new LoginModel(this);
        this.activity = activity;
    }

    public void login(String phone, String password) {
        activity.showProgressDialog();
        if(phone.matches("^((11)|(13)|(15)|(18)|(12)|(14)|(16)|(17)|(19))\\d{9}$")){
            loginModel.loginByTourist(phone, password);
        }else{
            loginModel.loginByPassword(phone, password);
        }
    }

    /**
     * 发送验证码
     */
    public void sendSmsCode(String phone) {
        loginModel.loginByQq(phone);
    }

    @Override
    public void loginServer(LoginResponseBean info) {
        accessBean  = new LoginResponseBean.AccessBean();
        accessBean.accessToken = info.data.token;
        accessBean.tokenType = "Bearer ";
        accessBean.refreshToken = info.data.refreshToken;
        accessBean.expiresIn = info.data.expiresIn;
        App.accessToken = accessBean.tokenType + accessBean.accessToken;
        App.getInstance().accessBean = accessBean;
        SpUtils.put(activity, "login", "accessToken", App.accessToken);
        DataObjectDao.getInstance().add(accessBean);
        loginModel.requestUserInfo();
    }

    @Override
    public void loginError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

    @Override
    public void getUserInfo(UserInfo info) {
        ActivityStackManager.getInstance().finishAllActivities();
        // 没有就保存登录信息
        DataObjectDao.getInstance().add(info);
        App.getInstance().setUserInfo(info);
        // 清除学生任务和班级
        DataObjectDao.getInstance().deleteAll(StudentClassTask.class);
        AppSession.getInstance().clear();
        activity.closeProgressDialog();

        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("fromLogin", true);
        activity.startActivity(i);
        accessBean.userId = info.getId();
        DataObjectDao.getInstance().saveOrUpdate(accessBean);
        activity.finish();
    }

    public void checkPhone(String phone) {
        loginModel.loginByWechat(phone);
    }

    @Override
    public void updateBack() {
        DataObjectDao.getInstance().saveOrUpdate(App.getInstance().getUserInfo());
    }
}
