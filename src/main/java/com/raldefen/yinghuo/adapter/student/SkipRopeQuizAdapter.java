/*
 * Lists skip-rope quizzes, one two-text row per quiz, showing the creation time as stored and a
 * label for the test type. The label comes from formatTestType, which maps testSubType to one of
 * four prebuilt names and appends the test value in a form that depends on the subtype.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.SkipRopeQuiz;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.List;

public class SkipRopeQuizAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SkipRopeQuiz> quizzes;
	/**
	 * The order is fixed and indexed by subtype minus one: 1 maps to index 0, 2 to 1, and 4 to 3.
	 * Index 2 serves every other subtype.
	 */
	private String[] modeNames;

	public SkipRopeQuizAdapter(Context context, List<SkipRopeQuiz> quizzes) {
		this.context = context;
		this.quizzes = quizzes;
		inflater = LayoutInflater.from(context);
		modeNames = new String[]{
				this.context.getString(R.string.skiprope_mode3),
				this.context.getString(R.string.skiprope_mode1),
				this.context.getString(R.string.label_one_minute_test),
				"最大连跳测试"
		};
	}

	/**
	 * For subType 1, a positive value is appended as formatted seconds. For subType 2, it is
	 * appended as a count with the unit. For example, subtype 2 with value 100 gives the name, a
	 * colon, 100 and the unit. Zero or negative values show only the name.
	 */
	private String formatTestType(int subType, int value){
		if(subType == 1){
			if(value > 0){
				return modeNames[subType-1] + ":" + DateUtils.formatSeconds(value);
			}else{
				return modeNames[subType-1];
			}

		}else if(subType == 2){
			if(value > 0){
				return  modeNames[subType-1] +":"+value+ context.getString(R.string.unit_ge);
			}else{
				return modeNames[subType-1];
			}

		}else if(subType == 4){
			// Always appends the time, even when value is 0.
			return modeNames[subType-1] +" ("+ DateUtils.formatSeconds(value) +"内"+")";
		}
		// Any other subtype, including 3, gets the one-minute test name with no value.
		return modeNames[2];
	}

	@Override
	public int getCount() {
		return quizzes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SkipRopeQuiz quiz = quizzes.get(position);
		SkipRopeQuizViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_textview_tow, null);
			holder = new SkipRopeQuizViewHolder();
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (SkipRopeQuizViewHolder) convertView.getTag();
		}

		// gmtCreate is shown exactly as received, with no date formatting.
		holder.timeText.setText(quiz.gmtCreate);
		holder.typeText.setText(formatTestType(quiz.testSubType,quiz.testValue));
		return convertView;
	}

	public class SkipRopeQuizViewHolder {
		public TextView typeText;
		public TextView timeText;
	}
}
