/*
 * Base for the app's screens. onCreate applies the guards for login state and launch task, sets a
 * white status bar with dark icons and registers the activity with ActivityStackManager. It then
 * calls the subclass hooks in a fixed order: setContentView(getLayoutId()), initParams, initViews,
 * initData, initListeners, onPostCreate. onDestroy calls releaseResources and removes the activity
 * from the stack. Around this sit static status-bar helpers, role checks that show dialogs,
 * permission prompts and an empty-view helper.
 */
package com.raldefen.yinghuo.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.dialog.ChooseRoleDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.StorageManager;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.AppUtils;
import com.raldefen.yinghuo.utils.MPermissionUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.widget.HeadComponent;

import java.io.File;

public abstract class BaseActivity extends BaseNoCreateActivity implements MPermissionUtils.OnPermissionListener {
    /**
     * Built once, when the class loads, from StorageManager's root path.
     */
    public static final String shotImgPath = StorageManager.getInstance().getRootPath() + "/Image" + File.separator + "shot.jpg";
    /**
     * The two tags mark views changed by the status-bar helpers: one marks content that already
     * got its top margin, the other lets the fake bar be found and removed later.
     */
    private static String topMarginTag = "TAG_MARGIN_ADDED";
    private static String fakeStatusBarTag = "TAG_FAKE_STATUS_BAR_VIEW";

    //添加伪状态栏
    private static View addFakeStatusBar(Activity activity, int statusColor, int statusBarHeight) {
        // Puts a plain View of statusBarHeight pixels at the top of the decor view, filled with
        // statusColor. Below Android 5.0 the window has no status bar color setter, so this view
        // stands in for one.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View fakeStatusBarView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight);
        lp.gravity = Gravity.TOP;
        fakeStatusBarView.setLayoutParams(lp);
        fakeStatusBarView.setBackgroundColor(statusColor);
        fakeStatusBarView.setTag(fakeStatusBarTag);
        decorView.addView(fakeStatusBarView);
        return fakeStatusBarView;
    }

    //增加顶部 Margin
    private static void addTopMargin(View contentView, int statusBarHeight) {
        if (contentView == null) return;
        // The tag check makes this run once. With a bar height of 24 px, a margin of 0 becomes 24,
        // and a second call leaves it at 24 instead of 48.
        if (!topMarginTag.equals(contentView.getTag())) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            params.topMargin += statusBarHeight;
            contentView.setLayoutParams(params);
            contentView.setTag(topMarginTag);
        }
    }

    //移除伪造的系统状态栏
    private static void removeFakeStatusBar(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Looks the bar up by its tag, so nothing happens when no fake bar was added.
        View fakeStatusBarView = decorView.findViewWithTag(fakeStatusBarTag);
        if (fakeStatusBarView != null) {
            decorView.removeView(fakeStatusBarView);
        }
    }

    //设置内容区顶部 Padding
    static void setContentPadding(Activity activity, int statusHeight) {
        ViewGroup view = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        // Replaces all padding: only the top is set and the left, right and bottom become 0.
        view.setPadding(0, statusHeight, 0, 0);
    }

    //打开权限设置说明页
    private void openPermissionHelp(String name) {
        // Maps a device key to its help page. Any key not listed opens the site's home page.
        String url = "";
        switch (name) {
            case "oppoLocation": //开启oppo定位
                url = "https://www.sport-guide.example/drydqxbz/oppo11Gps.html";
                break;
            case "oppo": //oppo
                url = "https://www.sport-guide.example/drydqxbz/oppo11.html";
                break;
            case "vivo": //vivo
                url = "https://www.sport-guide.example/drydqxbz/vivo.html";
                break;
            case "vivoLocation":  //开启vivo定位
                url = "https://www.sport-guide.example/drydqxbz/vivoGps.html";
                break;
            case "oppoR7": //oppo R7
                url = "https://www.sport-guide.example/drydqxbz/oppo7.html";
                break;
            case "oppoR7Location":  //开启oppo R7定位
                url = "https://www.sport-guide.example/drydqxbz/oppo7Gps.html";
                break;
            default:
                url = "https://www.sport-guide.example";
                break;
        }

        // The page opens in WebActivity under the permission-settings title, with the same
        // "urlStr" and "nameStr" extras used elsewhere.
        Intent intent = new Intent(BaseActivity.this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urlStr", url);
        bundle.putString("nameStr", getString(R.string.qxsz));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //用户数据无效时关闭主页
        if (!App.getInstance().isLoggedIn()) {
            if (BaseActivity.this instanceof MainActivity) {
                showToast(R.string.error_user_data);
                finish();
                return;
            }
        }

        // InitiateActivity goes on only as the task root, or when its intent has "add" set to
        // true. Otherwise it finishes before any layout is set.
        if (BaseActivity.this instanceof InitiateActivity) {
            if (!isTaskRoot()) {
                boolean isNewTask = getIntent().getBooleanExtra("add", false);
                if (!isNewTask) {
                    finish();
                    return;
                }
            }
        }

        // SkipRopeInTaskActivity keeps its own status bar. All other screens get a white bar.
        if (!(BaseActivity.this instanceof SkipRopeInTaskActivity)) {
            setStatusBarColor(this, getResources().getColor(R.color.white));
            //白色系状态栏,底色为白色时使用此方法，状态栏字体或相关图标为夜间色系
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // LoginActivity is left out of the stack, so finishAllActivities does not close it.
        if (!(BaseActivity.this instanceof LoginActivity)) {
            ActivityStackManager.getInstance().addActivity(BaseActivity.this);
        }
        // Subclasses can rely on this order: the layout is set first, so findViewById works in
        // initViews, and initViews runs before initData and initListeners.
        setContentView(getLayoutId());
        initParams();
        initViews();
        initData();
        initListeners();
        onPostCreate();
    }

    @Override
    public void onDestroy() {
        // Subclass cleanup runs before the platform teardown. The activity leaves the stack last.
        releaseResources();
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(BaseActivity.this);
    }

    /**
     * 设置 Activity 状态栏（低版本模拟）
     *
     * @param activity 使用的Activity
     * @param color    Activity 状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // From Android 5.0 the window colors its own status bar. Earlier versions use a
        // translucent status bar with a fake bar view drawn over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //android 5.0 (包含)
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            ViewGroup content = window.findViewById(android.R.id.content);
            View childView = content.getChildAt(0);
            // When called from onCreate this runs before setContentView, so the content has no
            // child yet and this step is skipped.
            if (childView != null) {
                //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View
                ViewCompat.setFitsSystemWindows(childView, false);
                ViewCompat.requestApplyInsets(childView);
            }
        } else {// android 5.0 以下
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup content = window.findViewById(android.R.id.content);
            View childView = content.getChildAt(0);
            int statusBarHeight = AppUtils.getStatusBarHeight(activity);
            // Removing the old fake bar first keeps repeated calls from stacking bars.
            removeFakeStatusBar(activity);
            addFakeStatusBar(activity, color, statusBarHeight);
            addTopMargin(childView, statusBarHeight);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, false);
            }

            //actionbar
            Resources r = activity.getResources();
            // The action bar is found by its resource name. If it exists, the content is padded
            // down by the theme's actionBarSize.
            int actionbarId = r.getIdentifier("action_bar", "id", activity.getPackageName());
            if (activity.findViewById(actionbarId) != null) {
                //获取默认大小并赋于当前view
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    int actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
                    setContentPadding(activity, actionbarHeight);
                }
            }
        }
    }

    /**
     * 检查权限
     *
     * @return 是否符合要求的权限等级
     */
    public boolean checkEqualRole(int needRole) {
        // A needRole of 0 or less always passes. A user with roleType 0 gets the role chooser and
        // fails.
        if (needRole > 0) {
            if (App.getInstance().getUserInfo().roleType == 0) {
                showChooseRole();
                return false;
            }
            // Only an exact match passes. For example, needRole 1 with roleType 2 shows the
            // students-only dialog and returns false.
            if (App.getInstance().getUserInfo().roleType != needRole) {
                if (needRole == 2) {
                    showMessageDialog("此功能仅对教师开放，如需使用请验证教师身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doMiddle() {
                        }
                    });
                } else if (needRole == 1) {
                    showMessageDialog("此功能仅对学生开放，如需使用请选择学生身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doMiddle() {
                        }
                    });
                }
                // A mismatch on a needRole other than 1 or 2 also returns false, but no dialog is
                // shown.
                return false;
            }
        }
        return true;
    }

    /**
     * 检查权限
     *
     * @return 是否符合要求的权限等级
     */
    public boolean checkRole(int needRole) {
        if (needRole > 0) {
            if (App.getInstance().getUserInfo().roleType == 0) {
                showChooseRole();
                return false;
            }
            // Unlike checkEqualRole, a higher role passes here. needRole 1 with roleType 2 returns
            // true, while needRole 2 with roleType 1 shows the teachers-only dialog and fails.
            if (App.getInstance().getUserInfo().roleType < needRole) {
                if (needRole == 2) {
                    showMessageDialog("此功能仅对教师开放，如需使用请验证教师身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doMiddle() {
                        }
                    });
                } else if (needRole == 1) {
                    showMessageDialog("此功能仅对学生开放，如需使用请选择学生身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            BaseActivity.this.closeMessageDialog();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });

                }
                return false;
            }
        }
        return true;
    }

    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus.
        if (getCurrentFocus() != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public View getEmptyView(View refView, int layoutId) {
        // Passes an empty tip, which leaves the layout's own empty text as it is.
        return getEmptyView(refView, layoutId, "");
    }

    /**
     * 隐藏view
     */
    public void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 显示view
     */
    public void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionDenied() {
        // The left button only closes the dialog, and the right one also opens the app's system
        // settings. SkipRopeInTaskActivity finishes after either button.
        showMessageDialog("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。", "取消", "确定", new DialogClickListener() {
            @Override
            public void doLeft() {
                closeMessageDialog();

                if (BaseActivity.this instanceof SkipRopeInTaskActivity) {
                    finish();
                }
            }

            @Override
            public void doRight() {
                closeMessageDialog();
                AppUtils.openAppSettings(BaseActivity.this);

                if (BaseActivity.this instanceof SkipRopeInTaskActivity) {
                    finish();
                }
            }

            @Override
            public void doMiddle() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to MPermissionUtils. requestPerssions registers this activity as
        // the listener, so onPermissionGranted or onPermissionDenied is expected to follow.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {
    }

    /**
     * 申请权限
     *
     * @param perssion
     */
    public void requestPerssions(String[] perssion) {
        // Always uses request code 1, with this activity as the result listener.
        MPermissionUtils.requestPermissions4(BaseActivity.this, 1, perssion, this);
    }

    /**
     * 设置头部右侧图片
     *
     */
    public void setRightImg(int rightImg) {
        // Does nothing on screens that have not registered a head component.
        HeadComponent component = headComponent;
        if (component != null)
            component.setRightImage(rightImg);
    }

    public void showChooseRole() {
        new ChooseRoleDialog(BaseActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The role change goes through MainActivity. If that instance is gone, the tap
                // does nothing. The teacher button gives role 2, and any other button gives role
                // 1.
                if (MainActivity.instance != null) {
                    int role = 1;
                    if (view.getId() == R.id.role_teacher) {
                        role = 2;
                    }
                    MainActivity.instance.startRoleActivity(role);
                }
            }
        }).show();
    }

    /**
     * 给相关布局添加空布局
     *
     * @param refView  参照物
     * @param layoutId 空布局layourtId
     * @return 空布局
     */
    public View getEmptyView(View refView, int layoutId, String emptyTip) {
        // Inflated without a parent, set to fill its parent and hidden. It is added to refView's
        // parent, which must be a ViewGroup, and the caller decides when to show it.
        View layout = LayoutInflater.from(this).inflate(layoutId, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(emptyTip) && layout.findViewById(R.id.tv_empty) != null) {
            ((TextView) layout.findViewById(R.id.tv_empty)).setText(emptyTip);
        }
        ViewGroup viewGroup = (ViewGroup) refView.getParent();
        viewGroup.addView(layout);
        return layout;
    }

    public abstract int getLayoutId();

    public abstract void initParams();

    /**
     * Optional hook that runs last in onCreate, after initListeners.
     */
    public void onPostCreate() {
    }

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    public abstract void releaseResources();
}
