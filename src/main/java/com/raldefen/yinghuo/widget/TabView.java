/*
 * Bottom bar of five buttons inflated from view_tab that acts as one selector. Clicks map a button
 * id to an index. selectTab keeps exactly one button selected and passes that button's tag as a
 * string to the listener, or null when the button has no tag. currentIndex starts at 0 with the
 * first button already selected. The second button is shown only when the app's role type is above
 * 1, which is checked at construction and again by updateSecondTabVisibility.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.App;

/**
 * 标签选择栏
 */

public class TabView extends LinearLayout implements View.OnClickListener {

    private final Button stateButton1;
    private final Button stateButton2;
    private final Button stateButton3;
    private final Button stateButton4;
    private final Button stateButton5;
    /**
     * Index of the selected button, from 0 to 4.
     */
    private int currentIndex = 0;
    private OnTabChangeListener tabChangeListener;
    private final ImageView redDot;
    /**
     * Mirrors the dot's visibility, so setRedShow only touches the view when the state changes.
     */
    private boolean redDotShown = false;

    public interface OnTabChangeListener {
        public void onTabChange(String tagName);
    }

    public TabView(Context context) {
        this(context, null);
    }

    public void setCurrentTab(int index) {
    }

    private void selectTab(int index) {
        // Re-selecting the current button returns early, so the listener fires only on an actual
        // change. Tapping the first button right after creation therefore does nothing.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        stateButton1.setSelected(false);
        stateButton2.setSelected(false);
        stateButton3.setSelected(false);
        stateButton4.setSelected(false);
        stateButton5.setSelected(false);
        Object tag = null;
        // An index outside 0 to 4 leaves all buttons unselected and reports null.
        switch (currentIndex) {
            case 0:
                stateButton1.setSelected(true);
                tag = stateButton1.getTag();
                break;
            case 1:
                stateButton2.setSelected(true);
                tag = stateButton2.getTag();
                break;
            case 2:
                stateButton3.setSelected(true);
                tag = stateButton3.getTag();
                break;
            case 3:
                stateButton4.setSelected(true);
                tag = stateButton4.getTag();
                break;
            case 4:
                stateButton5.setSelected(true);
                tag = stateButton5.getTag();
                break;
        }
        if (tabChangeListener != null) {
            if (tag != null && tabChangeListener != null) {
                tabChangeListener.onTabChange(tag.toString());
            } else {
                tabChangeListener.onTabChange(null);
            }
        }
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.view_tab, this);
        stateButton1 = (Button) findViewById(R.id.button_state1);
        stateButton2 = (Button) findViewById(R.id.button_state2);
        stateButton3 = (Button) findViewById(R.id.button_state3);
        stateButton4 = (Button) findViewById(R.id.button_state4);
        stateButton5 = (Button) findViewById(R.id.button_state5);
        redDot = (ImageView) findViewById(R.id.img_red_dot);
        stateButton1.setOnClickListener(this);
        stateButton2.setOnClickListener(this);
        stateButton3.setOnClickListener(this);
        stateButton4.setOnClickListener(this);
        stateButton5.setOnClickListener(this);

        // Matches the initial currentIndex of 0 without notifying the listener.
        stateButton1.setSelected(true);
        // A role type of 1 or below hides the second button; only updateSecondTabVisibility can
        // make it visible again.
        int roleType = App.getInstance().getRoleType();
        if (roleType <= 1) {
            stateButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Call this after the role type changes, since the constructor checks it only once.
     */
    public void updateSecondTabVisibility() {
        int role = App.getInstance().getRoleType();
        if (role <= 1) {
            stateButton2.setVisibility(View.GONE);
        } else {
            stateButton2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_state1:
                selectTab(0);
                break;
            case R.id.button_state2:
                selectTab(1);
                break;
            case R.id.button_state3:
                selectTab(2);
                break;
            case R.id.button_state4:
                selectTab(3);
                break;
            case R.id.button_state5:
                selectTab(4);
                break;
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public void setRedShow(boolean show) {
        if (redDot != null) {
            // True when show differs from the stored state. Hiding uses INVISIBLE, so the dot
            // keeps its layout space.
            if (!show == redDotShown) { //参数改变
                redDotShown = show;
                int visible = show ? View.VISIBLE : View.INVISIBLE;
                redDot.setVisibility(visible);
            }
        }
    }

}
