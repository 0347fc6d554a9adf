/*
 * Lists SchoolBean entries by name, one row each, reusing inflated rows through a ViewHolder
 * stored in the view tag.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.SchoolBean;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<SchoolBean> schools;
	private int schoolType;
	
	public SchoolAdapter(Context context, List<SchoolBean> schools,
                         int schoolType) {
		this.context = context;
		this.schools = schools;
		inflater = LayoutInflater.from(context);
		this.schoolType = schoolType;
	}
	
	@Override
	public int getCount() {
		return schools.size();
	}
	
	@Override
	public Object getItem(int i) {
		return i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SchoolBean school = schools.get(position);

		ViewHolder holder = null;
		
		// A null convertView means a fresh row is inflated and its holder attached; otherwise the
		// holder stored earlier is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_school, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The only per-position binding, so a recycled row always shows the current school's name.
		holder.nameText.setText(school.name);


		return convertView;
	}
	
	public class ViewHolder {
		public TextView nameText;
		public Button actionButton;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
}
