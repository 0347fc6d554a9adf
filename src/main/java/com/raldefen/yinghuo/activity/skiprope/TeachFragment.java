/*
 * Embeds TeacherManageMainActivity inside this fragment. A LocalActivityManager starts it under id
 * "1", and its window's decor view becomes the fragment's root view. The fragment passes its
 * create, resume, pause and destroy events to the manager and forwards activity results to the
 * embedded activity. On each visibility change it gives that activity the host activity as its
 * parent. The teacher button checks the user's role and, for role type 2, school membership before
 * opening the management screen or offering to join a school.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.fragment.BaseFragment;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;

import finder.ViewFinder;

/**
 * 课堂fragment
 */

public class TeachFragment extends BaseFragment {

    /**
     * Owns the embedded activities. Created in onCreate, so onCreateView and the helpers below
     * need onCreate to have run first.
     */
    private LocalActivityManager activityManager;

    /**
     * Returns the activity under id "1" only if it is a TeacherManageMainActivity. Before
     * onCreate, or if nothing is started under that id, it returns null.
     */
    private TeacherManageMainActivity getManageActivity(){
        if (activityManager!=null && activityManager.getActivity("1")!=null
                && activityManager.getActivity("1") instanceof TeacherManageMainActivity){
            return (TeacherManageMainActivity)activityManager.getActivity("1");
        }
        return null;
    }

    /**
     * 启动子Activity
     */
    private View startSubActivity(String id, Intent intent){
        // LocalActivityManager.startActivity returns the embedded activity's Window. Its decor
        // view is the view tree that gets attached here.
        final Window window = activityManager.startActivity(id, intent);
        return window.getDecorView();
    }

    public static TeachFragment newInstance() {
        TeachFragment teachFragment = new TeachFragment();
        return teachFragment;
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        TeacherManageMainActivity manageMainActivity =
                getManageActivity();
        if (manageMainActivity!=null)
            manageMainActivity.setParentActivity(getActivity());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.btn_teacher:
                // Users failing checkMinRole(2) get nothing here. Role type 2 with no session
                // school gets the join-school prompt, and everyone else opens the management
                // screen.
                if (checkMinRole(2)){
                    if (App.getInstance().getRoleType()==2 && AppSession.getInstance().getSchool()==null)
                        showMessageDialog("您还未加入学校，请加入学校后再使用。",
                                getString(R.string.button_cancel),
                                getString(R.string.button_sure),
                                new DialogClickListener() {
                                    @Override
                                    public void doLeft() {
                                        dismissMessageDialog();
                                    }

                                    @Override
                                    public void doMiddle() {

                                    }

                                    @Override
                                    public void doRight() {
                                        dismissMessageDialog();
                                        // The right button closes the dialog and then opens the
                                        // join-school screen. The left button only closes it.
                                        startActivity(new Intent(getActivity(), JoinSchoolActivity.class));
                                    }
                                });
                    else
                        startActivity(new Intent(getActivity(), TeacherManageMainActivity.class));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        TeacherManageMainActivity manageMainActivity =
                getManageActivity();
        // Results reach the embedded activity only through this call, then also go to the
        // fragment's own handling.
        if (manageMainActivity!=null)
            getManageActivity().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The second argument puts the manager in single mode. dispatchCreate hands it the saved
        // state before super.onCreate runs.
        activityManager = new LocalActivityManager(getActivity(), true);
        activityManager.dispatchCreate(savedInstanceState);
        super
                .onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume goes to the embedded activity after the fragment resumes. Pause below goes first,
        // and tells the manager whether the host activity is finishing.
        activityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        activityManager.dispatchPause(getActivity().isFinishing());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Passing true finishes the embedded activities as the fragment is destroyed.
        activityManager.dispatchDestroy(true);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fragment_teach;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        // The embedded activity and its views are set up only once. Later calls return the same
        // rootView and skip initView, initData and initEvent.
        if (rootView==null){
            rootView = startSubActivity("1", new Intent(getActivity(), TeacherManageMainActivity.class));
            viewFinder = new ViewFinder(rootView);
            if (null != presenter) {
                presenter.setContext(getActivity());
            }
            initView();
            initData();
            initEvent();
        }
        // Set on every call, including when the existing rootView is reused.
        viewCreated = true;
        return rootView;
    }
}
