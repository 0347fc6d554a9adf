/*
 * Binds a list of ActivityInfo entries to list rows, inflating list_hd_item once per new row and
 * reusing its views through an ActivityHolder kept as the row's tag. Each row gets a header image
 * with a fallback icon chosen by id, the name, a start–end time range and a state label. When
 * showHistory is set, a hint line marks the row where history entries begin after non-history
 * ones.
 */
package com.raldefen.yinghuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.List;

public class ActivityInfoAdapter extends BaseAdapter {

    private Context context;

    private List<ActivityInfo> activities;

    /**
     * When true, getView sets the hint line's visibility from the history flags of the current and
     * previous entries; when false it leaves that visibility untouched.
     */
    private boolean showHistory;//是否显示

    public ActivityInfoAdapter(Context context, List<ActivityInfo> infos, boolean showHis){
        this.context = context;
        this.activities=infos;
        this.showHistory=showHis;
    }

    @Override
    public int getCount() {
        return this.activities.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ActivityHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag, so the tag must always hold an ActivityHolder.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.list_hd_item, null);
            holder=new ActivityHolder();
            holder.headerImage= convertView.findViewById(R.id.img_header);
            holder.nameText= convertView.findViewById(R.id.text_name);
            holder.stateText=convertView.findViewById(R.id.text_hd_state);

            holder.itemLayout= convertView.findViewById(R.id.line_item);
            holder.timeText=convertView.findViewById(R.id.text_hd_times);

            holder.hintLine=convertView.findViewById(R.id.line_history_hint);

            convertView.setTag(holder);
        }else{
            holder=(ActivityHolder) convertView.getTag();
        }
        // Out-of-range positions and null entries return the row as it is, without rebinding it.
        if(activities.size()<=position){
            return convertView;
        }
        ActivityInfo info = activities.get(position);

        if(info==null){
            return convertView;
        }
        // The fallback drawable is tagIcons[id % 4], so ids cycle through the four icons: id 6
        // gives index 2, which is hd_ts_3.
        ImageLoaderHelper.displayImage2(info.picUrl1,holder.headerImage, ImageLoaderHelper.buildOptions(tagIcons[Long.valueOf(info.getId()%4).intValue()]));

        holder.nameText.setText(info.name);
        holder.timeText.setText(DateUtils.formatDate(DateUtils.activityTimeFormat, info.exeStartTime)+"—"+DateUtils.formatDate(DateUtils.activityTimeFormat, info.exeEndTime));
        // exeType 1 gets one state label; every other value, 0 included, gets the other.
        if(info.exeType==1) {
            holder.stateText.setText("线上直播");
        }
        else {
            holder.stateText.setText("线上比赛");
        }

        //第一条历史记录，则显示分割线
        if(showHistory) {
            boolean lastHistory = false;
            // A row shows the line only when its own history is 1 and the row above is not
            // history. For history flags 0, 1, 1 at positions 0 to 2, the line is visible at
            // position 1 only. Position 0 treats its missing predecessor as non-history.
            if (position > 0) {
                if (activities.size() <= position - 1){
                    return convertView;
                }
                lastHistory = (activities.get(position - 1).history == 1);
            }
            if (!lastHistory && info.history==1) {
                holder.hintLine.setVisibility(View.VISIBLE);
            } else {
                holder.hintLine.setVisibility(View.GONE);
            }
        }
        return convertView;
    }



    public class ActivityHolder{

        public ImageView headerImage;
        public TextView nameText;
        public TextView stateText;
        public TextView timeText;//活动时间
        public LinearLayout itemLayout;
        public ImageView extraImage;
        public View hintLine;
    }

    /**
     * getView indexes this with the entry id modulo 4, so it must keep exactly four entries.
     */
    public static int[] tagIcons= new int[]{
        R.drawable.hd_ts_1,
        R.drawable.hd_ts_2,
        R.drawable.hd_ts_3,
        R.drawable.hd_ts_4
    };
}
