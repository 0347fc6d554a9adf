/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page is added to the container when
 * shown and removed when destroyed. The view itself is the page key, so isViewFromObject is an
 * identity check. No pager state is saved or restored.
 */
package com.raldefen.yinghuo.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class DLPagerAdapter extends PagerAdapter {
    private List<View> views;

    public DLPagerAdapter(List<View> allData) {
	    views = allData;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
        return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}
  
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}
	@Override
	public Parcelable saveState() {
		
		return null;
	}
}
