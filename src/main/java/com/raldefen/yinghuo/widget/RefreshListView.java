/*
 * Pull-to-refresh list. A text header is added as the first list item and hidden by a negative top
 * padding equal to its height. While position 0 is the first visible item, finger moves pull the
 * header open at half the finger distance. The state switches between pull and release at full
 * header height. Lifting in the release state shows the loading text and calls refreshing(), then
 * passes its result to refreshed(). The list is its own scroll listener: it tracks the first
 * visible item and calls more() when an idle stop leaves the last item visible.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;

/**
 * 下拉刷新列表：列表顶部有一个刷新头（占一个位置），在顶部下拉超过头部高度后松开即刷新。
 * 刷新时调用 RefreshListener.refreshing()，其返回值交给 refreshed()；数据加载完后调用 refreshComplete() 收起头部。
 * 页面另设滚动监听时，需把 onScroll / onScrollStateChanged 转给本列表。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        Object refreshing();

        void refreshed(Object object);

        void more();
    }

    /**
     * In done the header is collapsed, pull and release differ by whether it is fully drawn out,
     * and refreshing holds it fully open.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    // 手指移动距离与头部拉出距离之比
    private static final int RATIO = 2;

    private TextView headerView;
    private int headerHeight;
    private int state = STATE_DONE;
    private int firstVisibleItem;
    private boolean tracking;
    private float startY;
    private RefreshListener refreshListener;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The header height is 56 dp in pixels; for example, 168 px at density 3.
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setMinHeight(headerHeight);
        headerView.setText(R.string.refresh_pull);
        // A top padding of -headerHeight makes the height 0, which keeps the header collapsed
        // until a pull.
        setHeaderPadding(-headerHeight);
        // Added as not selectable, so taps on it do nothing; it still counts in
        // getHeaderViewsCount.
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 数据刷新完成，收起刷新头
     */
    public void refreshComplete() {
        state = STATE_DONE;
        updateHeader();
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
        // The height follows the padding, so the visible part is headerHeight + top: -headerHeight
        // gives 0 and 0 gives the full header.
        headerView.setHeight(headerHeight + top);
    }

    private void updateHeader() {
        switch (state) {
            case STATE_PULL:
                headerView.setText(R.string.refresh_pull);
                break;
            case STATE_RELEASE:
                headerView.setText(R.string.refresh_release);
                break;
            case STATE_REFRESHING:
                headerView.setText(R.string.refresh_loading);
                setHeaderPadding(0);
                break;
            default:
                headerView.setText(R.string.refresh_pull);
                setHeaderPadding(-headerHeight);
                break;
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        updateHeader();
        if (refreshListener != null) {
            // Both callbacks run synchronously on this thread. The header stays in loading until
            // refreshComplete is called; with no listener it collapses at once.
            refreshListener.refreshed(refreshListener.refreshing());
        } else {
            refreshComplete();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the header position is first visible and no refresh is
                // running. firstVisibleItem is kept current by onScroll.
                if (firstVisibleItem == 0 && state != STATE_REFRESHING) {
                    tracking = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower in the list may reach the top later. Tracking then
                // starts from the current point, so the header grows from zero instead of jumping.
                if (!tracking && firstVisibleItem == 0 && state != STATE_REFRESHING) {
                    tracking = true;
                    startY = ev.getY();
                }
                if (tracking) {
                    // With a 168 px header, a 400 px finger move gives offset 200: padding 32 and
                    // state release. A 200 px move gives offset 100: state pull.
                    int offset = (int) ((ev.getY() - startY) / RATIO);
                    if (offset > 0) {
                        setHeaderPadding(offset - headerHeight);
                        state = offset >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        updateHeader();
                        // Keeps the list pinned at the header while the header grows.
                        setSelection(0);
                    } else if (state != STATE_DONE) {
                        state = STATE_DONE;
                        updateHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    // Lifting past full height starts a refresh; lifting earlier collapses the
                    // header. A cancel is handled like a lift, so it can also start a refresh.
                    if (state == STATE_RELEASE) {
                        startRefresh();
                    } else if (state == STATE_PULL) {
                        state = STATE_DONE;
                        updateHeader();
                    }
                }
                break;
        }
        // The event always reaches the base class, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // more() fires only when a scroll stops with the last adapter position visible, the list
        // has items beyond the header, and no refresh is running.
        if (scrollState == SCROLL_STATE_IDLE && refreshListener != null && getAdapter() != null
                && getLastVisiblePosition() >= getAdapter().getCount() - 1 && getCount() > getHeaderViewsCount()
                && state != STATE_REFRESHING) {
            refreshListener.more();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Updated only while this object is the scroll listener or receives forwarded calls.
        this.firstVisibleItem = firstVisibleItem;
    }
}
