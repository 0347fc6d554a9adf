/*
 * Feeds a list with one row per ClassDayRank, and a row's position is its rank. getView reuses
 * rows through a ViewHolder kept in the view tag. The first three positions get a medal image and
 * later positions get a number. Each row also shows name, head image and count. Delete icons
 * follow showDelete; when a delete listener is set, each icon carries its row position as its tag
 * so the one shared listener can tell which row was tapped.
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
import com.raldefen.yinghuo.bean.student.StudentClassTask.ClassDayRank;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	private Context context;
	private List<ClassDayRank> ranks;
	private LayoutInflater inflater;
	/**
	 * Shared by every row's delete icon; the tapped row is identified only through the icon's
	 * position tag.
	 */
	private OnClickListener deleteListener;
	private boolean showDelete;

	/**
	 * Leaves showDelete false, so delete icons start hidden.
	 */
	public RankAdapter(Context context, List<ClassDayRank> ranks) {
		this.context = context;
		this.ranks = ranks;
		inflater = LayoutInflater.from(context);
	}

	public RankAdapter(Context context, List<ClassDayRank> ranks, boolean showDelete) {
		this.context = context;
		this.ranks = ranks;
		this.showDelete = showDelete;
		inflater = LayoutInflater.from(context);
	}

	public void setDeleteListener(OnClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * The flag is read only in getView, so rows already on screen change only when they are bound
	 * again.
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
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
			convertView = inflater.inflate(R.layout.rank_item_normal, null);
			holder = new ViewHolder();
			holder.rankImage = (ImageView) convertView
					.findViewById(R.id.img_rank);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.deleteView = convertView.findViewById(R.id.img_delete);
			holder.rankText = (TextView) convertView.findViewById(R.id.text_rank);
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.valueText = (TextView) convertView.findViewById(R.id.text_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset before the branch because the medal branches never hide the text, and a recycled
		// row may still show a number from an earlier position.
		holder.rankText.setVisibility(View.GONE);
		if (i == 0) {
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.rank1);
		} else if (i == 1) {
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.rank2);
		} else if (i == 2) {
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.rank3);
		} else {
			holder.rankImage.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText(String.valueOf(i + 1));
		}

		if (showDelete) {
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}
		holder.nameText.setText(rank.name);

		ImageLoaderHelper.displayDefault(rank.headUrl, holder.headImage);

		holder.valueText.setText(rank.num + "个");

		// Tag and listener are set only when a listener exists; the tag is the zero-based
		// position, e.g. 4 for the row showing rank 5.
		if (deleteListener != null) {
			holder.deleteView.setTag(i);
			holder.deleteView.setOnClickListener(deleteListener);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView rankImage, headImage;
		public TextView rankText, nameText, valueText;
		public View deleteView;
	}
}
