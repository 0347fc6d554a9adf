/*
 * Lists each student's task result with number, name, head image, value, rating label and like and
 * comment buttons. The adapter is the click listener for both buttons. getView stores the row
 * position under the R.id.btn_zan tag key on each button, and the like button's plain tag holds
 * its like state. A like tap goes to StudentsWorkCompleteStateActivity, and a comment tap opens a
 * WorkEvaluationDialog.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.StudentsWorkCompleteStateActivity;
import com.raldefen.yinghuo.activity.skiprope.WorkEvaluationDialog;
import com.raldefen.yinghuo.bean.student.StudentClassTask.ClassDayRank;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class SkipRopeWorksCompleteAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private List<ClassDayRank> ranks;
    /**
     * Rating labels from the skip_test_level array; a star rating n shows entry n-1, e.g. 3 stars
     * shows levelNames[2].
     */
    private String[] levelNames;
    /**
     * When false, like taps are ignored and the comment dialog opens only for an existing comment.
     */
    private boolean editable;

	public SkipRopeWorksCompleteAdapter(Context context,
                                        List<ClassDayRank> ranks, boolean editable) {
		this.context = context;
		this.ranks = ranks;
		inflater = LayoutInflater.from(context);
        levelNames = this.context.getResources().getStringArray(R.array.skip_test_level);
        this.editable = editable;
	}

	@Override
	public int getCount() {
		return ranks.size();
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

		final ClassDayRank rank = ranks.get(i);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_member_work_complete_state,
					null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.numberText = (TextView) convertView.findViewById(R.id.text_no);
            holder.valueText = (TextView) convertView.findViewById(R.id.text_value);
            holder.gradeText = (TextView) convertView.findViewById(R.id.text_grade);

			holder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
            holder.commentButton = (ImageView) convertView.findViewById(R.id.btn_comment);
            holder.likeButton = (ImageView) convertView.findViewById(R.id.btn_zan);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.numberText.setText("学号:" + rank.studentNumber);
		holder.nameText.setText(rank.name);

        ImageLoaderHelper.displayDefault(rank.headUrl, holder.headImage);

        // A positive count wins over duration and is shown with a fixed suffix; duration is tried
        // only when the count is zero or less.
        if (rank.num>0){
            holder.valueText.setText(rank.num + "个");
            if (rank.rateStar>0)
                holder.gradeText.setText(levelNames[rank.rateStar-1]);
            else
                holder.gradeText.setText("--");

        } else {
            if (rank.duration>0){
                holder.valueText.setText(FormatUtils.formatMinutesSeconds(rank.duration));

                if (rank.rateStar>0)
                    holder.gradeText.setText(levelNames[rank.rateStar-1]);
                else
                    holder.gradeText.setText("--");
            } else {
                // With neither count nor duration, value and rating both show the placeholder.
                holder.valueText.setText("--");
                holder.gradeText.setText("--");
            }
        }

        // The plain tag, 1 or 0, records the like state that onClick reads; selected state drives
        // the button's look.
        if (rank.teacherLike==1) {
            holder.likeButton.setSelected(true);

            holder.likeButton.setTag(1);
        }
        else {
            holder.likeButton.setSelected(false);
            holder.likeButton.setTag(0);
        }

        if (StringUtils.isNotEmpty(rank.teacherComm ))
            holder.commentButton.setSelected(true);
        else
            holder.commentButton.setSelected(false);

        holder.likeButton.setOnClickListener(this);
        holder.commentButton.setOnClickListener(this);
        // Keyed tags keep the plain tag free for the like state; both buttons use the R.id.btn_zan
        // key for the position.
        holder.likeButton.setTag(R.id.btn_zan,i);
        holder.commentButton.setTag(R.id.btn_zan, i);

		return convertView;
	}

	public class ViewHolder {
		public TextView nameText, numberText, valueText, gradeText;
        public ImageView headImage, commentButton, likeButton;
	}


    @Override
    public void onClick(final View v) {
        // Read before the switch, so both buttons must carry the keyed position tag from getView.
        final int position = (int) v.getTag(R.id.btn_zan);
        switch (v.getId()){
            case R.id.btn_zan:
                if (!editable) {
                    break;
                }

                if (ranks.size()>position) {
                    if (context instanceof StudentsWorkCompleteStateActivity){
                        // State is true for an unliked row (tag null or 0) and false for a liked
                        // one (tag 1), passed with the rank's id.
                        boolean state = v.getTag()==null||(int)v.getTag()==0?true:false;
                        ((StudentsWorkCompleteStateActivity)context).onItemSelected(v, ranks.get(position).id, state);
                    }
                }
                break;
            case R.id.btn_comment:
                ClassDayRank rank = ranks.get(position);
                // Read-only mode opens the dialog only when a comment exists; editable mode always
                // opens it.
                if (!editable && StringUtils.isEmpty(rank.teacherComm))
                    break;

                WorkEvaluationDialog assignDialog = new WorkEvaluationDialog(context, rank, editable, v);
                assignDialog.show();
        }
    }
}
