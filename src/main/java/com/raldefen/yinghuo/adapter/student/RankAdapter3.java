package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.StudentClassTask.ClassDayRank;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 班级作业排行：前三名显示奖牌；计数跳显示用时，其他显示个数
 */
public class RankAdapter3 extends BaseAdapter {
    private Context context;
    private List<ClassDayRank> ranks;
    private LayoutInflater inflater;
    private String[] levelNames;

    public RankAdapter3(Context context, List<ClassDayRank> ranks) {
        this.context = context;
        this.ranks = ranks;
        inflater = LayoutInflater.from(context);
        levelNames = context.getResources().getStringArray(R.array.skip_test_level);
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int i) {
        return ranks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ClassDayRank rank = ranks.get(i);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task_rank, null);
            holder = new ViewHolder();
            holder.rankImage = convertView.findViewById(R.id.img_rank);
            holder.rankText = convertView.findViewById(R.id.text_rank);
            holder.headImage = convertView.findViewById(R.id.img_head);
            holder.nameText = convertView.findViewById(R.id.text_name);
            holder.valueText = convertView.findViewById(R.id.text_value);
            holder.gradeText = convertView.findViewById(R.id.text_grade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int position = rank.rank > 0 ? rank.rank : i + 1;
        if (position <= 3) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(position == 1 ? R.drawable.rank1 : position == 2 ? R.drawable.rank2 : R.drawable.rank3);
            holder.rankText.setVisibility(View.GONE);
        } else {
            holder.rankImage.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(position));
        }
        holder.nameText.setText(rank.name);
        ImageLoaderHelper.displayDefault(rank.headUrl, holder.headImage);
        if (ClassDayRank.jumpType == 2) {
            // 计数跳按用时排名（用时为百分之一秒）
            holder.valueText.setText(rank.duration > 0 ? FormatUtils.formatMinutesSeconds(rank.duration / 100) : "--");
        } else {
            holder.valueText.setText(rank.num + context.getString(R.string.unit_ge));
        }
        if (rank.rateStar > 0 && rank.rateStar <= levelNames.length) {
            holder.gradeText.setText(levelNames[rank.rateStar - 1]);
        } else {
            holder.gradeText.setText("");
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView rankImage, headImage;
        public TextView rankText, nameText, valueText, gradeText;
    }
}
