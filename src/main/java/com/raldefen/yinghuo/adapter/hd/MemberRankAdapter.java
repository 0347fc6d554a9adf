/*
 * Binds HdRankItem ranking entries to rows with the view-holder pattern. Rows are inflated once
 * and cache their child views in the tag, and every field is set again on each bind because rows
 * are recycled. The top three ranks show medal images and the others a number. In editable mode a
 * delete button appears, plus a second action button when orgInfo has content, both tagged with
 * the row position. Each row also shows duration, per-minute rate and a formatted value. Rows with
 * rankFlag other than 1 can get a flag image when the rate passes fixed thresholds.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.graphics.Color;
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
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

public class MemberRankAdapter extends BaseAdapter {

    private Context context;
    private List<HDDataBean.HdRankItem> items;
    private List<HDDataBean.HdRankItem> originalItems;
    private LayoutInflater inflater;
    /**
     * Passed to FormatUtils.formatCountWithUnit when formatting the main value.
     */
    private int decimalPlaces;
    /**
     * Read on every getView, so after setEditable the list needs notifyDataSetChanged before shown
     * rows change.
     */
    private boolean editable;
    private View.OnClickListener clickListener;
    private int scale;

    public MemberRankAdapter(Context context, List<HDDataBean.HdRankItem> items, int decimalPlaces) {
        this.context = context;
        this.items = items;
        this.originalItems = items;
        inflater = LayoutInflater.from(context);
        this.decimalPlaces = decimalPlaces;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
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
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    public class MemberViewHolder {

        public ImageView rankImage;
        public ImageView headView;
        public ImageView flagImage;
        public TextView rankView;
        public TextView valueView;
        public TextView nameView;
        public TextView valueSubView;
        public TextView desc1View;
        public TextView desc2View;
        public View deleteButton;
        public View cheatButton;
        public View lineView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HDDataBean.HdRankItem item = items.get(position);
        MemberViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the layout params of the
            // XML root.
            convertView = inflater.inflate(R.layout.rank_item_member, null);
            holder = new MemberViewHolder();
            holder.rankImage = (ImageView) convertView.findViewById(R.id.img_rank);
            holder.headView = (ImageView) convertView.findViewById(R.id.img_head);
            holder.rankView = (TextView) convertView.findViewById(R.id.text_rank);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.text_value);
            holder.valueSubView = (TextView) convertView.findViewById(R.id.text_value_sub);
            holder.desc1View = (TextView) convertView.findViewById(R.id.tv_des1);
            holder.desc2View = (TextView) convertView.findViewById(R.id.tv_des2);
            holder.deleteButton = convertView.findViewById(R.id.img_delete);
            holder.cheatButton = convertView.findViewById(R.id.img_cheat);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.flagImage = (ImageView) convertView.findViewById(R.id.flag_cheat);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        int orderNum = item.orderNum;
        // Ranks 1 to 3 replace the number with a medal image. Every branch sets the visibility of
        // both views because the row may be recycled from a different rank.
        if (orderNum == 1) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.rank1);
            holder.rankView.setVisibility(View.GONE);
        } else if (orderNum == 2) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.rank2);
            holder.rankView.setVisibility(View.GONE);
        } else if (orderNum == 3) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.rank3);
            holder.rankView.setVisibility(View.GONE);
        } else {
            holder.rankImage.setVisibility(View.GONE);
            holder.rankView.setText(String.valueOf(item.orderNum));
            holder.rankView.setVisibility(View.VISIBLE);
        }

        if(editable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The position tag lets the shared listener find the matching item in the list.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(clickListener);

            if(StringUtils.isNotEmpty(item.orgInfo)) {
                holder.cheatButton.setVisibility(View.VISIBLE);
                holder.cheatButton.setTag(position);
                holder.cheatButton.setOnClickListener(clickListener);
            } else {
                holder.cheatButton.setVisibility(View.GONE);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.cheatButton.setVisibility(View.GONE);
        }

        // Reset on every bind so a recycled row keeps no background or sub-value from an earlier
        // use.
        convertView.setBackgroundColor(Color.WHITE);
        holder.valueSubView.setVisibility(View.GONE);
        holder.headView.setVisibility(View.VISIBLE);

        // 每分钟的个数
        float speed = item.sumDuration > 0 ? item.orderValue / (item.sumDuration / 60f) : 0f;
        if (item.sumDuration > 0) {
            holder.desc1View.setVisibility(View.VISIBLE);
            // The duration is rounded to a whole number before formatting, and the rate is shown
            // to one decimal, e.g. 100.0.
            holder.desc1View.setText("用时:" + FormatUtils.formatMinutesSeconds(Math.round(item.sumDuration)) + "  BPM:" + FormatUtils.formatDigits(speed, 1));
        } else {
            holder.desc1View.setVisibility(View.GONE);
        }
        holder.desc2View.setVisibility(View.GONE);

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

        // The avatar is reloaded on every bind so a recycled row never shows another member's
        // image.
        ImageLoaderHelper.displayDefault(item.headUrl, holder.headView);
        // decimalPlaces controls the value text, e.g. how many decimals a fractional count keeps.
        holder.valueView.setText(FormatUtils.formatCountWithUnit(decimalPlaces, item.orderValue));

        // Rows with rankFlag 1 get the hint colour and a line and never the flag image. Every
        // other row resets to the normal colour, so a recycled row loses any earlier grey.
        if (item.rankFlag == 1) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.rankView.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));

            holder.flagImage.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.GONE);
            holder.rankView.setTextColor(context.getResources().getColor(R.color.second_text_color));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.second_text_color));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.second_text_color));

            // 闪电检测
            if (speed > 220) {
                if (speed > 400) {
                    holder.flagImage.setImageResource(R.drawable.superman);
                } else {
                    holder.flagImage.setImageResource(R.drawable.round_black);
                }
                holder.flagImage.setVisibility(View.VISIBLE);
            } else {
                holder.flagImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
