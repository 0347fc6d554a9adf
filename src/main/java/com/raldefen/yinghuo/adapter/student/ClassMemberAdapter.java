/*
 * Binds each StudentClassMember to an item_class_quiz_member row showing name, student number,
 * avatar, a state label, a count and a duration. What the state label shows depends on the mode
 * passed to setMode. Modes 2 and 3 show a fixed ready or skip label, and other modes show
 * connected or disconnected. Mode 1 then overwrites that label and tints the row by member state.
 * The holder cache and a member tag on nameText let a recycled row skip re-binding identity fields
 * when it already shows the same member.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class ClassMemberAdapter extends BaseClassMemberAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<StudentClassMember> members;
	/**
	 * Display mode from the caller: 2 and 3 fix the state label, 1 adds per-state tinting, and any
	 * other value, including the default 0, shows only connection status.
	 */
	private int mode;

	public ClassMemberAdapter(Context context, List<StudentClassMember> members) {
		super(context,members);
		this.context = context;
		this.members = members;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the value; rows change only after the caller triggers notifyDataSetChanged.
	 */
	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return members.size();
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
		StudentClassMember member = this.members.get(position);
		MemberViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_quiz_member, null);
			holder = new MemberViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
			holder.idText = (TextView) convertView.findViewById(R.id.tv_id);
			holder.scoreText = (TextView) convertView.findViewById(R.id.text_score_data);
			holder.classImage = (ImageView) convertView.findViewById(R.id.img_class);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_des);
			holder.contentView = convertView.findViewById(R.id.content);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		// Name, number and avatar are rebound only when the name is blank or the tag is not this
		// exact member object. The tag comparison is by reference, so repeated getView calls for
		// the same member skip reloading the avatar image.
		if (StringUtils.isEmpty(holder.nameText.getText().toString())
				|| holder.nameText.getTag() == null
				|| holder.nameText.getTag() != member) {
			holder.nameText.setText(StringUtils.isNotEmpty(member.name)?member.name:member.nickName);
			holder.idText.setText("No." + member.studentNumber);
			ImageLoaderHelper.displayDefault(member.headUrl, holder.classImage);
		}
		// The tag is set after the check, so the next call on this row compares against the member
		// it now shows.
		holder.nameText.setTag(member);

		if (mode == 2) {
			holder.stateText.setText(context.getString(R.string.label_in_ready));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.stateText.setTextColor(context.getResources().getColor(R.color.second_text_color));
			holder.descText.setVisibility(View.GONE);
		} else if (mode == 3) {
			holder.stateText.setText(context.getString(R.string.label_in_skip));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.stateText.setTextColor(context.getResources().getColor(R.color.second_text_color));
			holder.descText.setVisibility(View.GONE);
		} else {
			// A member counts as connected if it is flagged connected, has any count, or has state
			// 1. Otherwise the label turns red with an icon, and the description text is shown.
			if(member.connected || member.num > 0 || member.state == 1){
				holder.stateText.setText(context.getString(R.string.label_connected));
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.stateText.setTextColor(context.getResources().getColor(R.color.second_text_color));
				holder.descText.setVisibility(View.GONE);
			}else{
				holder.stateText.setText(context.getString(R.string.label_disconnect));
				holder.stateText.setTextColor(context.getResources().getColor(R.color.red_text_color));
				holder.stateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xsts_lianjie_weilianjie, 0, 0, 0);
				holder.descText.setVisibility(View.VISIBLE);
			}
		}

		// Runs after the connection branch and replaces its label text. The order of checks
		// matters: state 0 with count 0 matches first, so state 0 with num 5 falls through to the
		// final blue branch. State 1 gets the green branch with its literal label.
		if (mode == 1) {
			if(member.state == 0 && member.num == 0){
				holder.contentView.setBackgroundColor(context.getResources().getColor(R.color.transparent_red));
				holder.stateText.setText(context.getString(R.string.label_state_2));
			}else if (member.state == 2) {
				holder.stateText.setText(context.getString(R.string.label_sign));
				holder.contentView.setBackgroundColor(context.getResources()
						.getColor(R.color.transparent_orange));

			} else if (member.state == 3) {
				holder.stateText.setText(context.getString(R.string.label_signed));
				holder.contentView.setBackgroundColor(context.getResources()
						.getColor(R.color.transparent_red));
			} else if (member.state == 1) {
				holder.stateText.setText("已完成");
				holder.contentView.setBackgroundColor(context.getResources()
						.getColor(R.color.transparent_green));
			} else {
				holder.contentView.setBackgroundColor(context.getResources()
						.getColor(R.color.transparent_blue));
				holder.stateText.setText(context.getString(R.string.label_state_2));
			}
		}
		// The count is always shown, whatever the mode.
		holder.scoreText.setText(String.valueOf(member.num));
		// Only a positive duration is formatted. Zero or a negative value clears the text, so a
		// recycled row does not keep an earlier time.
		if(member.duration > 0){
			holder.timeText.setText(FormatUtils.formatMinutesSeconds(member.duration));
		}else{
			holder.timeText.setText("");
		}
		return convertView;
	}

	public class MemberViewHolder {
		public TextView nameText;
		public TextView stateText;
		public TextView idText;
		public TextView scoreText;
		public ImageView classImage;
		public TextView descText;
		public View contentView;
		public TextView timeText;
	}

}
