/*
 * Horizontal tab strip that builds one inflated tab per title, styles the selected tab and slides
 * a cursor view under it. setParams drives everything: it stores the titles, derives a shared
 * tabWidth from layoutWidth and maxNum, rebuilds tabViews and the container children, sizes the
 * cursor and selects tab 0. addTab and selectTab rely on the list that setParams creates. Clicks
 * only report position and title to the listener, and moving the selection is left to
 * setCurrentTab. currentTab is the shared state that lets selectTab restyle just the old and new
 * tab and animate the cursor between their offsets.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.yinghuo.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollTabs extends LinearLayout {
    private String[] tabTitles;
    /**
     * Number of tabs that fit across layoutWidth. It is read only when setParams computes
     * tabWidth, so a change needs another setParams call.
     */
    private int maxNum = 4;
    /**
     * Pixel width of every tab and of the cursor, set by setParams.
     */
    private int tabWidth = 1;
    private List<LinearLayout> tabViews = null;
    private LinearLayout tabContainer;
    private int currentTab = 0;
    private OnItemClickListener itemClickListener;
    private ImageView cursor;
    /**
     * Width in pixels that is divided among the tabs. It stays -1 until replaced by the styled
     * value or, in initViews, by the screen width.
     */
    private int layoutWidth = -1;
    private int lineWidth = -1;
    private boolean lineMode;
    public Context context;
    private int selectedTextColor;
    private int selectedTextSize;
    private int normalTextColor;
    private int normalTextSize;
    private int selectedBgColor;
    private int normalBgColor;
    private boolean cursorVisible;
    private int cursorColor;

    public ScrollTabs(Context context) {
        this(context, null);
    }

    public ScrollTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by position in the styleable array. When they are unset, the
        // selected background falls back to the normal text color and the normal background to the
        // selected text color, so plain mode shows the two colors swapped between states.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ScrollTabs);
        selectedTextColor = a.getColor(8,context.getResources().getColor(R.color.white_text_color));
        normalTextColor = a.getColor(4,context.getResources().getColor(R.color.second_text_color));
        selectedBgColor = a.getColor(7,normalTextColor);
        normalBgColor = a.getColor(3,selectedTextColor);
        layoutWidth = a.getDimensionPixelSize(10,-1);
        lineWidth = a.getDimensionPixelSize(0,-1);
        lineMode = a.getBoolean(9,false);
        cursorColor = a.getColor(1,context.getResources().getColor(R.color.white));
        cursorVisible = a.getBoolean(2,false);
        selectedTextSize = a.getInt(6,15);
        normalTextSize = a.getInt(6,15);

        // All values needed later are already copied into fields, so the array can be recycled
        // before initViews runs.
        a.recycle();
        initViews();


    }

    public ScrollTabs(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Left pixel edge of a tab, which is index times tabWidth; with tabWidth 240, index 2 gives
     * 480.
     */
    private int tabOffset(int index) {
        if (index == 0) {
            return 0;
        }
        return tabWidth * index;
    }

    private void initViews() {
        // Attaches the layout to this view, and the container and cursor are found inside it.
        // cursorColor and cursorVisible must be read before this call, which the constructor
        // ensures.
        LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, this, true);
        tabContainer = (LinearLayout) v.findViewById(R.id.tablayout_tabs);
        cursor = (ImageView) v.findViewById(R.id.tablayout_cursor);
        cursor.setBackgroundColor(cursorColor);
        if(! cursorVisible){
            cursor.setVisibility(GONE);
        }
        // Without a styled width, tabs are sized against the full screen width.
        if (layoutWidth == -1) {
            layoutWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }


    private int getTabs() {
        return tabViews.size() <= maxNum ? tabViews.size() : maxNum;
    }

    /**
     * Needs tabViews to exist, so it is only usable after setParams has created the list.
     */
    public void addTab(String title) {
        LinearLayout tab = createTabView(title);
        if (tabContainer != null)
            tabContainer.addView(tab);
        tabViews.add(tab);
    }

    public void selectTab(int index) {
        // Both offsets are taken before currentTab is overwritten at the end, so the cursor
        // animates from the old tab to the new one.
        int from = tabOffset(currentTab);
        int to = tabOffset(index);
        // Only the new and the previous tab are restyled, and the others keep their look. When
        // index equals currentTab, as on the first call from setParams, the first branch wins and
        // the tab is styled as selected.
        for (int i = 0; i < tabViews.size(); i++) {
            LinearLayout v = tabViews.get(i);
            if (v == null) continue;
            TextView item = (TextView) v.getChildAt(0);
            View line = null;
            // In line mode the second child is the underline, which marks the selection in place
            // of a background color.
            if (lineMode && v.getChildCount() > 1) {
                line = v.getChildAt(1);
            }

            item.setWidth(tabWidth);
            if (i == index) {
                item.setTextColor(selectedTextColor);

                if(line != null){
                    line.setVisibility(VISIBLE);
                    line.setBackgroundColor(selectedTextColor);
                }else{
                    item.setBackgroundColor(selectedBgColor);
                }
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,selectedTextSize);
            } else if (i == currentTab) {
                item.setTextColor(normalTextColor);
                if(line != null){
                    line.setVisibility(GONE);
                }else{
                    item.setBackgroundColor(normalBgColor);
                }
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,normalTextSize);
            }
        }

        // Moves the cursor horizontally only. Fill-after keeps it at the target offset once the
        // 300 ms run ends.
        TranslateAnimation animate = new TranslateAnimation(from, to, 0, 0);
        animate.setFillAfter(true);
        animate.setDuration(300);
        if (cursor != null) {
            cursor.startAnimation(animate);
        }
        currentTab = index;
    }


    /**
     * Returns the inflated tab without adding it to the container; addTab does that.
     */
    public LinearLayout createTabView(String text) {


        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout tabView = null;
        if(lineMode){
            tabView = (LinearLayout) inflater.inflate(R.layout.layout_tab_item_line, null);
        }else{
            tabView = (LinearLayout) inflater.inflate(R.layout.layout_tab_item, null);
        }

        if (tabView != null) {
            // The tab's position is the list size before it is added, so it matches its index in
            // tabViews and in the titles.
            int index = tabViews.size();
            // Every tab gets the same weight, so the tabs share container space equally; selectTab
            // later fixes the text width to tabWidth.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 80.0f);
            tabView.setLayoutParams(params);
            tabView.setOnClickListener(new TabOnClickListener(index, text));
            TextView tv = (TextView) tabView.findViewById(R.id.tablayoutitem_text);

            View line = (View) tabView.findViewById(R.id.tablayoutitem_text_line);
            if(lineWidth > 0 && line !=null){
                LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) line.getLayoutParams();
                lineParams.width = lineWidth;
                line.setLayoutParams(lineParams);
            }
            // This overload takes scaled pixels, whereas selectTab sets the size in dip.
            if(selectedTextSize > 0){
                tv.setTextSize(selectedTextSize);
            }
            if(! lineMode){
                tv.setBackgroundColor(normalBgColor);
            }
            if (tv != null) {
                tv.setText(text);
            }
        }

        return tabView;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * Pixel left edge of the current tab, with the width recomputed from the titles.
     */
    public int getTabLeft() {
        return currentTab * getTabWidth();
    }

    /**
     * Requires tabTitles to be set. With more titles than maxNum, the width is divided by maxNum
     * plus one half so part of the next tab shows. For example, 1080 px with maxNum 4 and six
     * titles gives 240, while three titles give 270.
     */
    public int getTabWidth() {
        float tabs = maxNum;
        if (tabTitles.length > maxNum) {
            tabs += 0.5f;
        }
        return (int) (layoutWidth / tabs);
    }

    public void setCurrentTab(int index) {
        selectTab(index);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, String text);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Holds the position and title fixed when the tab is created, and does not change the
     * selection itself.
     */
    public class TabOnClickListener implements View.OnClickListener {
        private int position;
        private String text;

        public TabOnClickListener(int position, String text) {
            this.position = position;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, text);
            }
        }
    }

    /**
     * Order matters here: tabWidth must be known before tabs are created and the cursor is sized,
     * and the fresh list must exist before addTab. currentTab is not reset, so the tab at the
     * previous index is restyled as unselected in the new list and the cursor animates from its
     * old offset.
     */
    public void setParams(String[] array) {
        this.tabTitles = array;
        tabWidth = getTabWidth();
        tabViews = new ArrayList<LinearLayout>();
        if (tabContainer != null) {
            tabContainer.removeAllViews();
        }
        for (int i = 0; i < tabTitles.length; i++) {
            addTab(tabTitles[i]);
        }

        if (cursor != null) {
            // The cursor keeps its height but takes the tab width, anchored at the bottom through
            // FrameLayout params.
            FrameLayout.LayoutParams cursorParam = new FrameLayout.LayoutParams(tabWidth, cursor.getLayoutParams().height,
                    Gravity.BOTTOM);
            cursor.setLayoutParams(cursorParam);
        }
        selectTab(0);
    }
}
