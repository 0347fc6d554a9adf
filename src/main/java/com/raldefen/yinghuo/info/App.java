/*
 * Holds the session for the whole process: the static accessToken and the instance's accessBean
 * and userInfo. The nested Application subclass creates the instance in onCreate, runs the
 * app-wide setup and then restores the last login. logout and clearUserData undo it at different
 * scopes: the first removes only the current user's stored token and clears memory, the second
 * removes every stored token and clears AppSession.
 */
package com.raldefen.yinghuo.info;

import android.content.Context;

import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.db.DBOpenHelper;
import com.raldefen.yinghuo.utils.DownloadUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.SpUtils;

import app.dao.DataObjectDao;
import app.imagepicker.ImagePicker;

/**
 * 应用的全局单例，保存登录用户与令牌。
 * 进程入口是内部类 App.Application（清单中的 android:name）：App 不能直接继承 Application，
 * 因为编译所用的 android-all 中 ContextWrapper 有隐藏的实例方法 getUserId()，与这里的静态 getUserId() 冲突。
 */
public class App {
    private static App instance;
    private static Context appContext;
    // 请求头 Authorization 的值："Bearer " + token
    public static String accessToken = "";

    public LoginResponseBean.AccessBean accessBean;
    private UserInfo userInfo;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getUserId() {
        UserInfo info = instance == null ? null : instance.userInfo;
        // Returns the string 0 when there is no instance or no user.
        return info == null ? "0" : String.valueOf(info.getId());
    }

    public static float getUserWeight() {
        // Unlike getUserId this does not check for a missing instance, so it must only run after
        // Application.onCreate.
        return instance.getWeightKg();
    }

    public static class Application extends android.app.Application {
        @Override
        public void onCreate() {
            super.onCreate();
            instance = new App();
            appContext = getApplicationContext();
            FeatureFlags.initUrls();
            StorageManager.getInstance().createAppDirectories();
            LogUtil.init(this);
            DBOpenHelper.getInstance(this);
            ImagePicker.initImageLoader(this);
            DownloadUtils.getInstance().init(this);
            // Restoring runs last: it reads preferences through appContext and queries
            // DataObjectDao after DBOpenHelper has been set up.
            instance.loadStoredLogin();
        }
    }

    /**
     * 启动时读取上次登录的令牌与用户
     */
    private void loadStoredLogin() {
        // 退出登录后没有保存的令牌：进入登录页，其他账号仍可切换
        if ("".equals(SpUtils.get(appContext, "login", "accessToken", ""))) {
            return;
        }
        accessBean = (LoginResponseBean.AccessBean) DataObjectDao.getInstance().getTopByOrder("", "id", LoginResponseBean.AccessBean.class);
        // A missing row or userId 0 counts as logged out, and accessBean is reset so no
        // half-loaded token remains.
        if (accessBean == null || accessBean.userId == 0) {
            accessBean = null;
            return;
        }
        // tokenType and the token are joined with no separator, so tokenType must carry it: Bearer
        // plus a space, then abc, gives Bearer abc.
        accessToken = accessBean.tokenType + accessBean.accessToken;
        // If no stored UserInfo matches, userInfo stays null and isLoggedIn returns false even
        // though accessToken is set.
        userInfo = (UserInfo) DataObjectDao.getInstance().getById(String.valueOf(accessBean.userId), UserInfo.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    public int getRoleType() {
        return userInfo == null ? 0 : userInfo.roleType;
    }

    public String getNickName() {
        return userInfo == null ? "" : userInfo.nickName;
    }

    public String getHeaderUrl() {
        return userInfo == null ? "" : userInfo.getHeaderUrl();
    }

    public String getHeadImageUrl() {
        return getHeaderUrl();
    }

    public int getGender() {
        return userInfo == null ? 0 : userInfo.gender;
    }

    public float getWeightKg() {
        // UserInfo.weight 以克为单位（UserSettingActivity 保存 kg * 1000）
        return userInfo == null ? 0 : userInfo.weight / 1000f;
    }

    /**
     * 退出登录：清空内存中的用户与令牌，并忘记该用户保存的令牌（其他账号的保留），下次启动进入登录页
     */
    public void logout() {
        // Runs before userInfo is cleared, because getUserId returns 0 once the user is gone and
        // the delete would then miss this user's rows.
        DataObjectDao.getInstance().deleteByColumn("userId", getUserId(), LoginResponseBean.AccessBean.class);
        SpUtils.removeKey(appContext, "login", "accessToken");
        userInfo = null;
        accessBean = null;
        accessToken = "";
    }

    /**
     * 令牌失效：清除本地保存的登录信息
     */
    public void clearUserData() {
        // Deletes every stored AccessBean, not just this user's, and leaves userInfo, accessBean
        // and accessToken in memory unchanged.
        DataObjectDao.getInstance().deleteAll(LoginResponseBean.AccessBean.class);
        SpUtils.removeKey(appContext, "login", "accessToken");
        AppSession.getInstance().clear();
    }

    public void clearUserCache() {
        clearUserData();
    }
}
