/*
 * Lists classes with their tasks, one row per StudentClassInfo. Each row shows the class name, one
 * line per task and a view-work button. buildTaskText turns each task into a description through
 * SportCalculator. The button opens TeacherAddWorkActivity for the row's class, for a result when
 * the context is an Activity. Rows are recycled through a ViewHolder kept in the view tag.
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
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.SportCalculator;

import java.io.Serializable;
import java.util.List;

public class SkipRopeViewWorkTeacherAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * displayInfos starts as the same list reference as classInfos; count and rows are read from
	 * classInfos.
	 */
	private List<StudentClassInfo> classInfos, displayInfos;
	
	public String[] modeNames;
	
	public SkipRopeViewWorkTeacherAdapter(Context context,
                                          List<StudentClassInfo> classInfos) {
		this.context = context;
		this.classInfos = classInfos;	
		this.displayInfos = classInfos;
		inflater = LayoutInflater.from(context);		
		
		modeNames = new String[] {
				this.context.getString(R.string.skiprope_mode3),
				this.context.getString(R.string.skiprope_mode1),
				this.context.getString(R.string.label_one_minute_test),
				this.context.getString(R.string.skip_ziyou),
		};
	}
	
	/**
	 * Joins one description per task, each followed by a newline, so two tasks give two lines and
	 * a trailing line break; a null or empty list gives an empty string.
	 */
	private String buildTaskText(List<StudentClassTask> tasks) {
		
		if (tasks==null)
			return "";		
		StringBuilder builder = new StringBuilder();
		for (StudentClassTask task : tasks) {
			// Each description is built from the task's sub type and value with the context.
			builder.append(SportCalculator.getModeDescription(task.taskSubType,context, task.taskValue));	
			builder.append("\n");
		}
		return builder.toString();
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
			
			convertView = inflater.inflate(R.layout.item_view_skip_word_added_teacher, null);	
			
			holder = new ViewHolder(); 			
			holder.classNameText = (TextView) convertView
					.findViewById(R.id.tv_classname);
			holder.viewWorkButton = (Button) convertView
					.findViewById(R.id.btn_view_work);		
			
			holder.tasksText= (TextView) convertView
					.findViewById(R.id.tv_tasks);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String className = String.format(context.getString(R.string.param_class_name), String.valueOf(classInfo.grade),
                classInfo.getDisplayName());
		holder.classNameText.setText(className);	

		// Rebound on every call so a recycled row never keeps another class's task lines.
		holder.tasksText.setText(buildTaskText(classInfo.tasks));
		
		// The position tag lets the click resolve the row's class at click time rather than when
		// the listener was made.
		holder.viewWorkButton.setTag(i);
		holder.viewWorkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int i = (Integer) v.getTag();
				Intent intent = new Intent(context, TeacherAddWorkActivity.class);
				// Same extra key and Serializable cast as the add button in
				// SkipRopeViewNoWorkTeacherAdapter, and the same request code 11 below.
				intent.putExtra("classInfo", (Serializable) classInfos.get(i));
				if (context instanceof Activity)
					((Activity) context).startActivityForResult(intent, 11);
				else
					context.startActivity(intent);	
			}
		});
		
		return convertView;
	}
	
	public class ViewHolder {		
		public Button viewWorkButton;
		public TextView tasksText, classNameText;
	}
	
}
