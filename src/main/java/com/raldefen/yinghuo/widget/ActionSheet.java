/*
 * A bottom action menu built in code and run as a Fragment with no layout of its own. The Builder
 * stores the titles and the outside-tap flag in the argument Bundle, and the anchor view and
 * listener on the instance; show then adds the fragment with a back-stack entry. onCreateView
 * builds a dim background and a button panel, attaches them to the root view of the anchor's
 * window (or the activity decor view), and animates them in. A click reports the option index and
 * calls dismiss, which pops and removes the fragment. onDestroyView runs after dismiss or when the
 * back key pops the entry; it animates out, removes the views once the animation ends, and reports
 * onDismiss.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 仿 iOS 的底部操作菜单：一组选项按钮加一个取消按钮，从屏幕底部滑出。
 * 以 Fragment 形式加入页面，视图盖在页面窗口最上层。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String TAG = "actionSheet";
    /**
     * Option buttons get ids 101, 102, and so on, in order, so the clicked id minus 101 is the
     * option index.
     */
    private static final int CANCEL_BUTTON_ID = 100;
    /**
     * Id of the dim background. It differs from the button ids, so onClick can tell a tap outside
     * the panel.
     */
    private static final int BG_VIEW_ID = 10;
    private static final int ANIMATION_DURATION = 200;

    /**
     * Starts true so the first show passes. show sets it to false and dismiss sets it back, so a
     * second show or dismiss in a row does nothing.
     */
    private boolean dismissed = true;
    private ActionSheetListener listener;
    private View sheetView;
    private LinearLayout panel;
    private ViewGroup group;
    private View backgroundView;
    /**
     * Stays true unless an option button was clicked, so the cancel button, an allowed outside tap
     * and the back key all report isCancel true to onDismiss.
     */
    private boolean cancelClicked = true;
    // 构建时传入的页面视图，菜单盖在它所在窗口的最上层
    private View anchorView;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager, View anchorView) {
        return new Builder(context, fragmentManager, anchorView);
    }

    public void show(FragmentManager manager, String tag) {
        // A destroyed manager cannot run transactions, so the call is dropped.
        if (!dismissed || manager.isDestroyed()) {
            return;
        }
        dismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // The back-stack entry lets the back key close the menu by popping this transaction.
        ft.addToBackStack(null);
        // Allows the commit even after the host has saved its state.
        ft.commitAllowingStateLoss();
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Without a fragment manager only the flag changes.
        if (getFragmentManager() == null) {
            return;
        }
        // Pops the entry added in show, then also removes the fragment in a transaction of its
        // own.
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the menu views and puts them straight into the window root, above the page content,
     * instead of returning them. The inherited call returns no view, so the fragment has nothing
     * in its own container.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The anchor's root view is used when it is a ViewGroup, so the menu covers the same
        // window as the page; otherwise the activity decor view is used.
        if (anchorView != null && anchorView.getRootView() instanceof ViewGroup) {
            group = (ViewGroup) anchorView.getRootView();
        } else {
            group = (ViewGroup) requireActivity().getWindow().getDecorView();
        }
        sheetView = createView();
        group.addView(sheetView);
        backgroundView.startAnimation(createAlphaInAnimation());
        panel.startAnimation(createTranslationInAnimation());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // panel is null if onCreateView never ran, and then there is nothing to animate.
        if (panel != null) {
            panel.startAnimation(createTranslationOutAnimation());
            backgroundView.startAnimation(createAlphaOutAnimation());
        }
        // Copied into locals for the delayed removal. The view is removed only after
        // ANIMATION_DURATION, so the slide-out can be seen.
        final View view = sheetView;
        final ViewGroup parent = group;
        if (view != null && parent != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            }, ANIMATION_DURATION);
        }
        // Runs on every teardown of the view, including the back key; cancelClicked tells whether
        // an option was chosen.
        if (listener != null) {
            listener.onDismiss(this, cancelClicked);
        }
        super.onDestroyView();
    }

    private int dp(float v) {
        // Converts dp to pixels by screen density; at density 3, dp(48) is 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private View createView() {
        Context context = requireContext();
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView = new View(context);
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Black at alpha 136 out of 255, about 53% opaque.
        backgroundView.setBackgroundColor(Color.argb(136, 0, 0, 0));
        backgroundView.setId(BG_VIEW_ID);
        backgroundView.setOnClickListener(this);

        panel = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(params);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(10), dp(10), dp(10), dp(10));
        createItems();

        parent.addView(backgroundView);
        parent.addView(panel);
        return parent;
    }

    private TextView createButton(String title, int id, boolean cancel) {
        TextView bt = new TextView(requireContext());
        bt.setId(id);
        bt.setText(title);
        bt.setGravity(Gravity.CENTER);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bt.setTextColor(cancel ? Color.parseColor("#333333") : Color.parseColor("#1E88E5"));
        bt.setBackground(new ColorDrawable(Color.WHITE));
        bt.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        // The cancel button is set apart by a 10 dp gap, while options are 1 dp apart, with the
        // dim background showing through the gaps.
        params.topMargin = cancel ? dp(10) : dp(1);
        bt.setLayoutParams(params);
        return bt;
    }

    private void createItems() {
        String[] titles = getOtherButtonTitles();
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // Options come first, in array order, with ids from CANCEL_BUTTON_ID + 1; the
                // cancel button is always added last, even when there are no options.
                panel.addView(createButton(titles[i], CANCEL_BUTTON_ID + i + 1, false));
            }
        }
        panel.addView(createButton(getCancelButtonTitle(), CANCEL_BUTTON_ID, true));
    }

    private Animation createTranslationInAnimation() {
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        an.setDuration(ANIMATION_DURATION);
        return an;
    }

    private Animation createAlphaInAnimation() {
        AlphaAnimation an = new AlphaAnimation(0, 1);
        an.setDuration(ANIMATION_DURATION);
        return an;
    }

    private Animation createTranslationOutAnimation() {
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        an.setDuration(ANIMATION_DURATION);
        // setFillAfter keeps the panel off-screen until the delayed removal, instead of letting it
        // snap back when the animation ends.
        an.setFillAfter(true);
        return an;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation an = new AlphaAnimation(1, 0);
        an.setDuration(ANIMATION_DURATION);
        an.setFillAfter(true);
        return an;
    }

    private String getCancelButtonTitle() {
        String title = getArguments() == null ? null : getArguments().getString(ARG_CANCEL_TITLE);
        // "取消" is used when the builder set no cancel title.
        return title == null ? "取消" : title;
    }

    private String[] getOtherButtonTitles() {
        return getArguments() == null ? null : getArguments().getStringArray(ARG_OTHER_TITLES);
    }

    private boolean getCancelableOnTouchOutside() {
        // Defaults to false, so taps on the background are ignored unless
        // setCancelableOnTouchOutside(true) was called.
        return getArguments() != null && getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BG_VIEW_ID && !getCancelableOnTouchOutside()) {
            return;
        }
        // Any id other than the cancel button or the background is an option: id 103 gives index
        // 103 - 100 - 1 = 2. The listener hears the choice before the menu closes.
        if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
            if (listener != null) {
                listener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
            }
            cancelClicked = false;
        }
        dismiss();
    }

    /**
     * Collects the menu settings, then creates and shows the fragment; each setter returns the
     * builder so calls can be chained.
     */
    public static class Builder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private final View anchorView;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private ActionSheetListener listener;
        private boolean cancelableOnTouchOutside;

        public Builder(Context context, FragmentManager fragmentManager, View anchorView) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.anchorView = anchorView;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        /**
         * Replaces any titles set earlier rather than appending to them.
         */
        public Builder addButtonTitles(String... titles) {
            return setOtherButtonTitles(titles);
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setActionSheetListener(ActionSheetListener listener) {
            return setListener(listener);
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Only Bundle-storable values go here, and the fragment reads them back through
         * getArguments.
         */
        private Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            bundle.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
            return bundle;
        }

        /**
         * 创建并显示菜单
         */
        public ActionSheet show() {
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(prepareArguments());
            // A View and a listener cannot be put in a Bundle, so they are set on the fragment
            // directly.
            actionSheet.anchorView = anchorView;
            actionSheet.setActionSheetListener(listener);
            // Every menu is added under the same fixed TAG.
            actionSheet.show(fragmentManager, TAG);
            return actionSheet;
        }

        /**
         * 同 show()：创建并显示菜单
         */
        public ActionSheet build() {
            return show();
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
