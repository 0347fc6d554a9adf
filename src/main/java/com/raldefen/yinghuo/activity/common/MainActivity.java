package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.MyFragment;
import com.raldefen.yinghuo.activity.skiprope.StuMainFragment;
import com.raldefen.yinghuo.activity.skiprope.TeachFragment;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.widget.TabView;

import app.presenter.MainPresenter;

/**
 * 主页：底部标签栏（TabView）按角色切换首页、教师、AI运动、我的
 */
public class MainActivity extends BaseActivity implements TabView.OnTabChangeListener {
    public static MainActivity instance;
    private MainPresenter presenter;
    private TabView tabView;
    private StuMainFragment stuMainFragment;
    private TeachFragment teachFragment;
    private AISportsFragment aiSportsFragment;
    private MyFragment myFragment;
    private Fragment currentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initParams() {
        instance = this;
        presenter = new MainPresenter(this);
    }

    @Override
    public void initViews() {
        tabView = findViewById(R.id.tab_view);
        tabView.setOnTabChangeListener(this);
        onTabChange("home");
    }

    @Override
    public void initData() {
        presenter.loadInitialData();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onTabChange(String tagName) {
        if ("teach".equals(tagName)) {
            if (teachFragment == null)
                teachFragment = TeachFragment.newInstance();
            showFragment(teachFragment);
        } else if ("ai".equals(tagName)) {
            if (aiSportsFragment == null)
                aiSportsFragment = AISportsFragment.newInstance();
            showFragment(aiSportsFragment);
        } else if ("my".equals(tagName)) {
            if (myFragment == null)
                myFragment = MyFragment.newInstance();
            showFragment(myFragment);
        } else {
            if (stuMainFragment == null)
                stuMainFragment = StuMainFragment.newInstance();
            showFragment(stuMainFragment);
        }
    }

    // 切换页面，并通过 setUserVisibleHint 驱动页面的懒加载
    private void showFragment(Fragment fragment) {
        if (fragment == currentFragment)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(false);
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.layout_content, fragment);
        }
        transaction.commitNowAllowingStateLoss();
        fragment.setUserVisibleHint(true);
        currentFragment = fragment;
    }

    /**
     * 选择角色后保存到服务器
     */
    public void startRoleActivity(int role) {
        App.getInstance().getUserInfo().roleType = role;
        showProgressDialog();
        presenter.refreshUser();
    }

    public void restartActivity() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * 设备记录同步后刷新首页
     */
    public void loadHomeData() {
        if (stuMainFragment != null && stuMainFragment.viewCreated)
            stuMainFragment.refreshCounts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 教师页（或首页）从本页启动的页面，结果交给当前显示的页面
        if (currentFragment != null && (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 11)) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 100) {
            tabView.updateSecondTabVisibility();
        }
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void releaseResources() {
        if (instance == this)
            instance = null;
        if (presenter != null)
            presenter.release();
    }
}
