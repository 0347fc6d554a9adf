/*
 * Shows quiz results per student in an item_class_quiz_member_score row with rank, name, number,
 * avatar, a level grade and score figures. The list order is taken as the ranking, since each
 * row's rank is its position plus one. jumpType decides which figure is primary. Type 2 leads with
 * time, type 4 shows only the count, and all others lead with the count and add the time.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.SkipRopeQuiz;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class SkipRopeScoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<SkipRopeQuiz.SkipRopeQuizItem> quizzes;
	private String[] levelNames;

	public SkipRopeScoreAdapter(Context context,
			List<SkipRopeQuiz.SkipRopeQuizItem> quizzes) {
		this.context = context;
		this.quizzes = quizzes;
		inflater = LayoutInflater.from(context);
		// Level names are loaded once, and rateStar selects one by a 1-based index.
		levelNames = this.context.getResources().getStringArray(R.array.skip_test_level);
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
		SkipRopeQuiz.SkipRopeQuizItem item = quizzes.get(position);
		SkipRopeScoreViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_class_quiz_member_score, null);
			holder = new SkipRopeScoreViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.gradeText = (TextView) convertView.findViewById(R.id.text_score_grade);
			holder.idText = (TextView) convertView
					.findViewById(R.id.tv_id);
			holder.scoreText = (TextView) convertView
					.findViewById(R.id.text_score_data);
			holder.score2Text = (TextView) convertView
					.findViewById(R.id.text_score_data2);
			holder.classImage = (ImageView) convertView
					.findViewById(R.id.img_class);
			holder.rankText = (TextView) convertView.findViewById(R.id.text_rank);
			convertView.setTag(holder);
		} else {
			holder = (SkipRopeScoreViewHolder) convertView.getTag();
		}
		int level = item.rateStar;
		// A grade is shown only when rateStar and num are both positive and the jump type is not
		// 4. For example, rateStar 3 reads levelNames[2].
		if(level > 0 && item.num > 0 && item.jumpType != 4){
			holder.gradeText.setText(levelNames[level-1]);
		}else{
			// Type 4 shows its literal label, and the rest clear the grade so a recycled row keeps
			// none.
			holder.gradeText.setText(item.jumpType == 4 ? "最大连跳" : "");
		}
		// Rank comes from list position, so the caller's list order is the ranking.
		holder.rankText.setText(String.valueOf(position+1));
		holder.nameText.setText(item.name);
		holder.idText.setText("NO." + item.studentNumber);
		if (item.jumpType == 2) {
			// Duration is divided by 100 before formatting, so 6000 becomes 60.
			holder.scoreText.setText(FormatUtils.formatMinutesSeconds(item.duration/100));
			holder.score2Text.setText(item.num + context.getString(R.string.unit_ge));
			holder.score2Text.setVisibility(View.VISIBLE);

		} else {
			holder.scoreText.setText(item.num + context.getString(R.string.unit_ge));
			// Every branch sets score2Text visibility, so a recycled row never keeps the previous
			// entry's layout.
			if (item.jumpType !=4){
				holder.score2Text.setText(FormatUtils.formatMinutesSeconds(item.duration/100));
				holder.score2Text.setVisibility(View.VISIBLE);
			}else{
				holder.score2Text.setVisibility(View.GONE);
			}

		}

		// The avatar is loaded on every bind, with no same-member check.
		ImageLoaderHelper.displayDefault(item.headUrl, holder.classImage);
		return convertView;
	}

	public class SkipRopeScoreViewHolder {
		public TextView nameText;
		public TextView idText;
		public TextView scoreText;
		public TextView score2Text;
		public ImageView classImage;
		public TextView gradeText;
		public TextView rankText;
	}
}
