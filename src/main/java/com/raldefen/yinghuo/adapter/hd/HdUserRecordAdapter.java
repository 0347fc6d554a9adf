/*
 * Lists sport records (SportCommonBean) with count, duration, maximum and average rate, date text
 * and a badge for high rates, and greys out rows whose isCheat is 1. When selectable is set, each
 * row shows a checkbox whose state is written to the bean's selected field and reported through
 * NotifyData; the caller then reads the outcome with getSelectedIds and isAllValid. The adapter
 * holds the caller's list reference, so selection flags end up in those same bean objects.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 运动记录列表，可以选择
 */
public class HdUserRecordAdapter extends BaseAdapter {

    private List<SportCommonBean> records;

    private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局

    private Context context;
    //是否可以选择
    private boolean selectable;
    //完成选择的回调
    private NotifyData notifyListener;
    /**
     * 构造函数
     *
     */
    public HdUserRecordAdapter(Context context, List<SportCommonBean>records){

        this.records=records;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Collects the ids of beans with selected set, as strings and in list order; the result is an
     * empty list when nothing is selected.
     */
    public List<String> getSelectedIds(){
        List<String> ids = new ArrayList<>();
        for(SportCommonBean commonBean :  records){
            if(commonBean.selected){
                ids.add(String.valueOf(commonBean.getId()));
            }
        }
        return  ids;
    }

    /**
     * Returns false as soon as any selected bean has isCheat equal to 0, and true otherwise,
     * including when nothing is selected or the list is empty.
     */
    public boolean isAllValid(){
        for(SportCommonBean commonBean :  records){
            if(commonBean.selected && commonBean.isCheat==0){
                return false;
            }
        }
        return true;
    }

    /**
     * Selection mode and the callback can only be given here; the two-argument constructor leaves
     * selectable false and the listener null.
     */
    public HdUserRecordAdapter(Context context, List<SportCommonBean>records, boolean selectable, NotifyData listener){

        this.records=records;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectable = selectable;
        this.notifyListener = listener;
    }

    /**
     * Only rows bound afterwards see the change, so the list must be redrawn for visible rows to
     * switch mode.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    @Override
    public int getCount() {
        return this.records.size();
    }//返回数组的长度

    @Override
    public Object getItem(int position) {
        return this.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserRecordHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new UserRecordHolder();
            //通过inflater获得item布局
            convertView=inflater.inflate(R.layout.item_hd_record_item, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.bpmText= (TextView) convertView.findViewById(R.id.text_bpm);
            viewHolder.countText= (TextView) convertView.findViewById(R.id.text_count);
            viewHolder.timeSubText = (TextView) convertView.findViewById(R.id.text_time_s);
            viewHolder.countSubText= (TextView) convertView.findViewById(R.id.text_count_s);
            viewHolder.bpmSubText= (TextView) convertView.findViewById(R.id.text_bpm_s);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.text_time_child_hao);
            viewHolder.weekText= (TextView) convertView.findViewById(R.id.text_time_child_week);

            viewHolder.lineOne= convertView.findViewById(R.id.line_one);
            viewHolder.dividerView=convertView.findViewById(R.id.view_huaxian);

            viewHolder.rowLayout= convertView.findViewById(R.id.relativelayout_1);
            viewHolder.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox);

            viewHolder.avgBpmText=(TextView)convertView.findViewById(R.id.text_bpm_avg);
            viewHolder.avgBpmSubText=(TextView)convertView.findViewById(R.id.text_bpm_avg_s);

            viewHolder.badgeImage= convertView.findViewById(R.id.superman);
            viewHolder.arrowView=convertView.findViewById(R.id.img_arrow);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(UserRecordHolder) convertView.getTag();
        }
        SportCommonBean bean = records.get( position);

        viewHolder.countText.setText(String.valueOf( bean.num));
        // duration is in hundredths of a second: dividing by 100 gives seconds for
        // formatMinutesSeconds, and dividing by 6000 gives minutes for the average. So num 300
        // over duration 12000 is 2 minutes and an average of 150.0. A duration of 0 makes the
        // float average infinite or NaN instead of throwing.
        viewHolder.timeText.setText(FormatUtils.formatMinutesSeconds(bean.duration/100));

        //平跳，为 落地次数/用时（分钟）
        float avgBpm = bean.num/(bean.duration/6000.0f);
        viewHolder.avgBpmText.setText(FormatUtils.formatDigits(avgBpm, 1));

        // With no recorded maximum, the max field repeats the average text that was just set.
        if(bean.maxBpm > 0){
            viewHolder.bpmText.setText(FormatUtils.formatDigits(bean.maxBpm,1));
        }else{
            viewHolder.bpmText.setText(viewHolder.avgBpmText.getText());
        }

        // Either rate reaching 260 shows the badge, and reaching 335 switches it from round_black
        // to superman. For example, maxBpm 0 with an average of 280 gives round_black, and an
        // average of 340 gives superman.
        if(bean.maxBpm>= 260 || avgBpm >= 260){
            viewHolder.badgeImage.setVisibility(View.VISIBLE);
            if(bean.maxBpm>=335 || avgBpm >= 335){
                viewHolder.badgeImage.setImageResource(R.drawable.superman);
            }else {

                viewHolder.badgeImage.setImageResource(R.drawable.round_black);
            }
        }else{
            viewHolder.badgeImage.setVisibility(View.GONE);
        }

        // startTime must be at least 11 characters long: its first ten go to dateText, and
        // everything from index 11 on goes to weekText, skipping the character at index 10.
        viewHolder.dateText.setText(bean.startTime.substring(0, 10));
        viewHolder.weekText.setText(bean.startTime.substring(11));
       //作弊数据，用提示色字体显示
        if(bean.isCheat==1) {
            //无效数据

            viewHolder.countText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            viewHolder.bpmText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));

            viewHolder.countSubText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            viewHolder.timeSubText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            viewHolder.bpmSubText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            viewHolder.avgBpmText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            viewHolder.avgBpmSubText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));

            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }else{
            // Every colour and the divider are set in both branches, since a recycled row may come
            // from a record with the other isCheat value.
            viewHolder.countText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            viewHolder.bpmText.setTextColor(context.getResources().getColor(R.color.second_text_color));

            viewHolder.countSubText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            viewHolder.timeSubText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            viewHolder.bpmSubText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            viewHolder.avgBpmText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            viewHolder.avgBpmSubText.setTextColor(context.getResources().getColor(R.color.second_text_color));

            viewHolder.dividerView.setVisibility(View.GONE);
        }
        if(selectable) {

            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The row layout carries its own checkbox as a tag, so a tap anywhere on the row
            // toggles that box, which in turn runs the checked-change listener below.
            viewHolder.rowLayout.setTag(viewHolder.checkBox);
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v.getTag();
                    //使整行警醒check动作
                    cb.setChecked(!cb.isChecked());
                }
            });

            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The position is stored before the listener is replaced and before setChecked runs,
            // so the listener always writes to the record this row now shows. The setChecked calls
            // below copy the bean's state into the box and write that same value back, and they
            // call notifyState only when the box's state actually changes.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    records.get((Integer)buttonView.getTag()).selected = isChecked;
                    if(notifyListener!=null){
                        notifyListener.notifyState();
                    }
                }
            });
            if(bean.selected){
                viewHolder.checkBox.setChecked(true);
            }else{
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }else{
            // In non-selectable mode the checkbox and arrow are hidden, but the beans keep their
            // selected flags.
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views looked up once per inflated row and kept as that row's tag.
     */
    public final class UserRecordHolder{

        public TextView timeText;
        public TextView countText;
        public TextView bpmText;

        public TextView avgBpmText;

        //第2行
        public TextView dateText;
        public TextView weekText;

        public TextView avgBpmSubText;
        public TextView timeSubText;
        public TextView countSubText;
        public TextView bpmSubText;

        public View lineOne;
        public View dividerView;
        public View rowLayout;

        public CheckBox checkBox;

        public ImageView badgeImage;

        public View arrowView;
    }

    /**
     * Fired after every checkbox change so the caller can refresh anything that depends on
     * getSelectedIds or isAllValid.
     */
    public interface NotifyData{
        void notifyState();
    }
}
