/*
 * Shows a drop-down popup menu of text rows, each optionally with an icon on its left. The
 * constructor inflates the menu layout, sizes the popup to the screen width divided by 2.4 and
 * attaches an adapter that builds each row from items and iconIds. toggleDropDown shows the menu
 * right-aligned under an anchor view, or hides it if it is already showing. Tapping a row reports
 * its position to the listener and closes the menu.
 */
package com.raldefen.yinghuo.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldefen.yinghuo.R;

public class CListMenu extends PopupWindow implements AdapterView.OnItemClickListener {

    private View contentView;
    private Handler handler;
    private Context context;

    private String[] items;
    /**
     * When non-null, it must hold an entry for every item index, since getView reads
     * iconIds[position] for each row.
     */
    private int[] iconIds;

    private ListView listView;

    private int menuWidth;


    public CListMenu(Context context, final String[] items, DialogItemClickListener listener) {
        this(context, items, null, listener);
    }

    public CListMenu(Context context, final String[] items, final int[] iconIds, DialogItemClickListener listener) {

        // The context must be an Activity, because it is cast to one below to read the display
        // width.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.base_menu, null);

        this.context = context;
        this.itemClickListener = listener;
        this.items = items;
        this.iconIds = iconIds;

        Activity act = (Activity) (context);

        int winWidth = act.getWindowManager().getDefaultDisplay().getWidth();

        setContentView(contentView);
        // For example, a 1080-pixel-wide display gives 1080 / 2.4 = 450 pixels.
        menuWidth = (int) (winWidth / 2.4f);
        setWidth(menuWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // Fully transparent background, color value 0.
        setBackgroundDrawable(new ColorDrawable(0)); // 设置menu的background

        listView = (ListView) contentView.findViewById(R.id.listview);
        // The adapter is backed by items, so the menu has exactly items.length rows.
        listView.setAdapter(new MenuAdapter(this.context, R.layout.base_menu_item));
        listView.setOnItemClickListener(this);
    }

    public interface DialogItemClickListener {
        public void onItemClick(int index);
    }

    private DialogItemClickListener itemClickListener;

    public class MenuAdapter extends ArrayAdapter<String> {

        private int layoutResId;

        public MenuAdapter(Context context, int res) {
            super(context, res, items);
            layoutResId = res;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Every call inflates a new row into a fresh LinearLayout and ignores convertView, so
            // no row view is reused.
            LinearLayout imageLayout = new LinearLayout(getContext());

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResId, imageLayout, true);

            TextView tv = (TextView) imageLayout.findViewById(R.id.menuText);

            tv.setText(items[position]);

            if (iconIds != null) {
                Drawable drawable = getMenuContext(CListMenu.this).getResources().getDrawable(iconIds[position]);
                // setCompoundDrawables draws nothing without bounds, so the drawable is sized to
                // its own minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(drawable, null, null, null);
            }

            return imageLayout;
        }
    }

    public void toggleDropDown(View mMoreOption) {
        if (!this.isShowing()) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int anchorHeight = mMoreOption.getHeight();
            int anchorWidth = mMoreOption.getWidth();
            // Moves the popup left by the width it exceeds the anchor, so the right edges line up;
            // a 450-pixel menu under a 100-pixel anchor gives an offset of -350.
            int xoffset = -(menuWidth - anchorWidth);
            // 设置靠右对齐
            showAsDropDown(mMoreOption, xoffset, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The constructor's listener is called without a null check, so it must not be null; the
        // menu closes after every tap.
        itemClickListener.onItemClick(position);
        dismiss();
    }

    /**
     * These accessors hand out the stored fields themselves, so changing the returned arrays
     * changes what the rows show the next time they are drawn.
     */
    public static Context getMenuContext(CListMenu menu) {
        return menu.context;
    }

    public static String[] getItems(CListMenu menu) {
        return menu.items;
    }

    public static int[] getIconIds(CListMenu menu) {
        return menu.iconIds;
    }
}
