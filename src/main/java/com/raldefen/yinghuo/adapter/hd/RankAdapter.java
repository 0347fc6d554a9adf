/*
 * Binds ranking entries to item_hd_rank_item rows, with a cached view holder per row. The rank
 * picks the decoration. Ranks 1 to 3 get medal, side-background and ring images, and rank 1 also
 * gets its own container background. Other ranks show a plain number, and orderNum 999 shows
 * dashes in place of a rank. Every row also shows a duration, a display name, the avatar via
 * ImageLoaderHelper, and the count with a 个 suffix.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class RankAdapter extends BaseAdapter {

    private Context context;
    private List<HDDataBean.HdRankItem> items;
    private List<HDDataBean.HdRankItem> originalItems;
    private LayoutInflater inflater;

    public RankAdapter(Context context, List<HDDataBean.HdRankItem> items) {
        this.context = context;
        this.items = items;
        this.originalItems = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Holds one row's child views so lookups happen only when the row is first inflated.
     */
    public class RankItemViewHolder {
        public ImageView rankImage;
        public ImageView headImage;
        public TextView rankView;
        public TextView teamView;
        public TextView nameView;
        public TextView numView;
        public TextView timeView;
        public ImageView leftBgImage;
        public ImageView headCircleImage;
        public View containerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HDDataBean.HdRankItem item = items.get(position);
        RankItemViewHolder holder;
        // A new row is inflated only when the list offers none to recycle; otherwise the cached
        // holder is taken from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hd_rank_item, null);
            holder = new RankItemViewHolder();
            holder.rankImage = (ImageView) convertView.findViewById(R.id.img_rank);
            holder.headImage = (ImageView) convertView.findViewById(R.id.head_img);
            holder.rankView = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.teamView = (TextView) convertView.findViewById(R.id.tv_team);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.numView = (TextView) convertView.findViewById(R.id.text_num);
            holder.timeView = (TextView) convertView.findViewById(R.id.text_time);
            holder.leftBgImage = (ImageView) convertView.findViewById(R.id.img_left_bg);
            holder.headCircleImage = (ImageView) convertView.findViewById(R.id.head_img_circle);
            holder.containerView = convertView.findViewById(R.id.item_container);
            convertView.setTag(holder);
        } else {
            holder = (RankItemViewHolder) convertView.getTag();
        }

        // Checked first: in this case the rank text is set, the background is reset to white and
        // the decorations a recycled top-3 row may carry are hidden.
        if (item.orderNum == 999) {
            holder.rankView.setText("- -");
            holder.containerView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.rankImage.setVisibility(View.GONE);
            holder.leftBgImage.setVisibility(View.GONE);
            holder.headCircleImage.setVisibility(View.GONE);
        } else {
            // White is set first and then replaced by the top-rank drawable for rank 1 only, so
            // ranks 2, 3 and numbered ranks stay white.
            holder.containerView.setBackgroundColor(context.getResources().getColor(R.color.white));
            int orderNum = item.orderNum;
            if (orderNum == 1) {
                holder.containerView.setBackgroundResource(R.drawable.hd_list_item_bg_top);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.rank1);
                holder.leftBgImage.setVisibility(View.VISIBLE);
                holder.headCircleImage.setVisibility(View.VISIBLE);
                holder.leftBgImage.setImageResource(R.drawable.ts_paiming_1_backgro);
                holder.headCircleImage.setImageResource(R.drawable.ts_paiming_1_round);
            } else if (orderNum == 2) {
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.rank2);
                holder.leftBgImage.setVisibility(View.VISIBLE);
                holder.headCircleImage.setVisibility(View.VISIBLE);
                holder.leftBgImage.setImageResource(R.drawable.ts_paiming_2_backgro);
                holder.headCircleImage.setImageResource(R.drawable.ts_paiming_2);
            } else if (orderNum == 3) {
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.rank3);
                holder.leftBgImage.setVisibility(View.VISIBLE);
                holder.headCircleImage.setVisibility(View.VISIBLE);
                holder.leftBgImage.setImageResource(R.drawable.ts_paiming_3_backgro);
                holder.headCircleImage.setImageResource(R.drawable.ts_paiming_3);
            } else {
                // Numbered ranks hide all three images so a row recycled from the top three loses
                // them.
                holder.rankImage.setVisibility(View.GONE);
                holder.rankView.setText(String.valueOf(item.orderNum));
                holder.leftBgImage.setVisibility(View.GONE);
                holder.headCircleImage.setVisibility(View.GONE);
            }
        }
        // Durations above 200 are divided by 100 before formatting, e.g. 1500 becomes 15; values
        // of 200 or less are used unchanged.
        holder.timeView.setText("用时：" + FormatUtils.formatDurationShort(item.duration > 200 ? item.duration / 100 : item.duration));

        String name;
        if (StringUtils.isEmpty(item.fullName) || "匿名".equals(item.fullName)) {
            if (StringUtils.isNotEmpty(item.name)) {
                name = item.name;
            } else {
                name = item.nickName;
            }
        } else {
            name = item.fullName;
        }
        holder.nameView.setText(name);
        ImageLoaderHelper.displayDefault(item.headUrl, holder.headImage);
        // orderValue is shown as it is, with the 个 suffix and no decimal formatting.
        holder.numView.setText(item.orderValue + "个");

        return convertView;
    }
}
