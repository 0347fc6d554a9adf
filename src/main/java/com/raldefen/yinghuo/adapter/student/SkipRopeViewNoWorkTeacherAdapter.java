/*
 * Lists classes, one row per StudentClassInfo, each with a formatted class name and an add button.
 * Tapping the button opens TeacherAddWorkActivity with that row's class in the "classInfo" extra.
 * The screen is started for a result when the context is an Activity and started plainly
 * otherwise.
 */
package com.raldefen.yinghuo.adapter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.TeacherAddWorkActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;

import java.io.Serializable;
import java.util.List;

public class SkipRopeViewNoWorkTeacherAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<StudentClassInfo> classInfos;

	public SkipRopeViewNoWorkTeacherAdapter(Context context,
			List<StudentClassInfo> classInfos) {
		this.context = context;
		this.classInfos = classInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return classInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {

		final StudentClassInfo classInfo = classInfos.get(i);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_view_skip_work_teacher,
					null);
			holder = new ViewHolder();
			holder.classNameText = (TextView) convertView
					.findViewById(R.id.tv_classname);
			holder.addButton = (Button) convertView
					.findViewById(R.id.btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The format string receives the grade as its first argument and the display name as its
		// second.
		String className = String.format(context.getString(R.string.param_class_name), String.valueOf(classInfo.grade),
                classInfo.getDisplayName());
		holder.classNameText.setText(className);

		// The position is stored on the button so the click reads the row it belongs to now, even
		// after the row was recycled from another position.
		holder.addButton.setTag(i);
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int i = (Integer) v.getTag();
				Intent intent = new Intent(context, TeacherAddWorkActivity.class);
				// Cast to Serializable so putExtra takes the Serializable overload; the element
				// must implement it or the cast throws at run time.
				intent.putExtra("classInfo", (Serializable) classInfos.get(i));
				// Only an Activity can start for a result, and request code 11 comes back to its
				// onActivityResult; any other context just starts the screen.
				if (context instanceof Activity)
					((Activity) context).startActivityForResult(intent, 11);
				else
					context.startActivity(intent);
			}
		});


		return convertView;
	}

	public class ViewHolder {
		public TextView classNameText;
		public Button addButton;
	}
}
