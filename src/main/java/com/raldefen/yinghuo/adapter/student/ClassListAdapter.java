/*
 * Supplies a list with one simple row per RankItem, built from item_class_simple and filled only
 * with a display name. Rows are recycled through a holder kept as the row's tag, so getView binds
 * fresh data into either a new or a reused row.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.RankItem;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<RankItem> displayClasses;
	private List<RankItem> classes;


	public ClassListAdapter(Context context, List<RankItem> classes) {
		this.context = context;
		this.classes = classes;
		this.displayClasses = classes;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		// Counts the list given to the constructor, which is held by reference, so changes to it
		// show only after notifyDataSetChanged.
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself rather than the RankItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankItem item = this.classes.get(position);
		ClassListViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are looked up and cached in the holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_class_simple, null);
			holder = new ClassListViewHolder();
			holder.classNameText = (TextView) convertView.findViewById(R.id.tv_classname);
			holder.schoolNameText = (TextView) convertView.findViewById(R.id.tv_school_name);
			holder.testButton = (Button) convertView.findViewById(R.id.btn_test);
			convertView.setTag(holder);
		}else{
			holder = (ClassListViewHolder) convertView.getTag();
		}
		// Prefers fullName; when it is empty or equals the literal 匿名, it falls back to nickName
		// if non-empty, else userName. For example, fullName 匿名 with an empty nickName shows
		// userName.
		holder.classNameText.setText(StringUtils.isEmpty(item.fullName)||"匿名".equals(item.fullName)?(StringUtils.isNotEmpty(item.nickName)?item.nickName:item.userName):item.fullName);
		return convertView;
	}

	public class ClassListViewHolder {
		public TextView classNameText;
		public TextView schoolNameText;
		public Button testButton;
		public ImageView image;
	}
}
