/*
 * Binds exercise records to a two-level expandable list. Groups are the strings in groupTitles,
 * and the children of a group are the SportCommonBean list at the same index in childRecords. Each
 * child row shows a count, calories and duration, and picks an icon by actionType. Rows flagged as
 * cheating are greyed out, and the date is shown only where the record asks for it. A tap either
 * passes the record to the registered clickRecordCallback or builds an Intent for a detail screen
 * from its fields, and a long press goes to the callback's deleteRecord. Both row kinds reuse
 * recycled views through view-holder tags.
 */
package com.raldefen.yinghuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.aisports.AiSportRecordDetailActivity;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.SkipMinuteTestActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import com.raldefen.yinghuo.utils.FormatUtils;

public class DeviceRecordTreeLeafAdapter extends BaseExpandableListAdapter {
    /**
     * Indexed in parallel with groupTitles. It may hold fewer lists than there are titles, which
     * getChildrenCount tolerates.
     */
    private ArrayList<ArrayList<SportCommonBean>> childRecords;
    /**
     * Its size alone sets the group count, and each entry is also the text of its group header.
     */
    private ArrayList<String> groupTitles;
    /**
     * Null until setCallback is called. While it stays null, skip-rope taps open an activity
     * directly and long presses are not consumed.
     */
    private clickRecordCallback callback;
    private LayoutInflater inflater;
    /**
     * Formats calories with one decimal. For example, 12345 / 1000 = 12.345 is shown as "12.3".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Used to resolve colours and strings while binding rows, and as the source of every Intent
     * started from a row.
     */
    private Context context;

    public DeviceRecordTreeLeafAdapter(Context context, ArrayList<ArrayList<SportCommonBean>> childRecords, ArrayList<String> groupTitles) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.childRecords = childRecords;
        this.groupTitles = groupTitles;
    }

    @Override
    public int getGroupCount() {
        // Group count follows the title list, not childRecords, so a title without a matching
        // record list still appears as an empty group.
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against groupTitles being longer than childRecords. For example, with 3 titles
        // and 2 record lists, group 2 reports 0 children instead of indexing past the end.
        if (groupPosition >= childRecords.size()) {
            return 0;
        }
        return childRecords.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public SportCommonBean getChild(int groupPosition, int childPosition) {
        // No bounds guard here, unlike getChildrenCount. The list view only asks for children it
        // was told exist.
        return childRecords.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group, and below every child, reports id 0. Since hasStableIds returns false,
        // positions rather than ids identify rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RecordGroupViewHolder groupHolder;
        if (convertView == null) {
            groupHolder = new RecordGroupViewHolder();
            convertView = inflater.inflate(R.layout.record_yundong_list_item1, null);
            groupHolder.arrowIcon = convertView.findViewById(R.id.img_quxian);
            groupHolder.timeText = convertView.findViewById(R.id.text_time);
            groupHolder.lineView = convertView.findViewById(R.id.view_line_one);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (RecordGroupViewHolder) convertView.getTag();
        }
        // The first group hides its separator line and all later groups show it. Both branches set
        // it because the view may be recycled.
        if (groupPosition == 0) {
            groupHolder.lineView.setVisibility(View.GONE);
        } else {
            groupHolder.lineView.setVisibility(View.VISIBLE);
        }
        groupHolder.timeText.setText(groupTitles.get(groupPosition));
        String times = groupTitles.get(groupPosition);
        String[] str = times.split("-");
        // An expanded group shows the down arrow, and a collapsed group shows the list arrow.
        if (isExpanded) {//ture is Expanded or false is not isExpanded
            groupHolder.arrowIcon.setImageResource(R.drawable.arrow_down_gray);
        } else {
            groupHolder.arrowIcon.setImageResource(R.drawable.list_item_arrow);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RecordChildViewHolder childHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.record_yundong_list_item4, null);
            childHolder = new RecordChildViewHolder();
            childHolder.timeText = convertView.findViewById(R.id.text_time_child_hao);
            childHolder.weekText = convertView.findViewById(R.id.text_time_child_week);
            childHolder.distanceText = convertView.findViewById(R.id.text_distance_child);
            childHolder.caloriesText = convertView.findViewById(R.id.text_calories_child);
            childHolder.durationText = convertView.findViewById(R.id.text_sumtime_child);
            childHolder.distanceUnitText = convertView.findViewById(R.id.text_distance_child_s);
            childHolder.caloriesUnitText = convertView.findViewById(R.id.text_calories_child_s);
            childHolder.durationUnitText = convertView.findViewById(R.id.text_sumtime_child_s);
            childHolder.uploadIcon = convertView.findViewById(R.id.img_not_upload);
            childHolder.huaxianView = convertView.findViewById(R.id.view_huaxian);
            childHolder.runTypeIcon = convertView.findViewById(R.id.img_run_type);
            childHolder.lineView = convertView.findViewById(R.id.line_one);
            convertView.setTag(childHolder);
        } else {
            childHolder = (RecordChildViewHolder) convertView.getTag();
        }
        SportCommonBean record = getChild(groupPosition, childPosition);
        // Passes one hundredth of duration to FormatUtils.formatMinutesSeconds to get the
        // displayed time.
        childHolder.durationText.setText(FormatUtils.formatMinutesSeconds(record.duration / 100));
        // Calories are divided by 1000 before formatting, and the detail Intent below uses the
        // same division.
        childHolder.caloriesText.setText(decimalFormat.format(record.calorie / 1000f));
        // actionType as a decimal string, for example 1000 becomes "1000". The type branches below
        // and in the click handler compare against it.
        String str = record.actionType + "";
        childHolder.caloriesUnitText.setText("千卡");
        // Cleared first so that a record whose type matches none of the branches below does not
        // keep a recycled unit label.
        childHolder.distanceUnitText.setText("");
        // Records with uploadStatus 0 show the not-uploaded marker.
        if (record.uploadStatus == 0) {
            childHolder.uploadIcon.setVisibility(View.VISIBLE);
        } else {
            childHolder.uploadIcon.setVisibility(View.GONE);
        }

        // Each known type sets its own icon and the unit "个数". The count comes from distance when
        // it is positive, otherwise the raw mainKey string is shown. For an unmatched type the
        // icon and the count text are left as they were on the recycled view.
        if ("100".equals(str)) {//跳绳
            childHolder.runTypeIcon.setImageResource(R.drawable.jilu_tiaoxsheng);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1000".equals(str)) {//俯卧撑
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_wuwocheng);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1001".equals(str)) {//仰卧起坐
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_yangwoqizuo);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1002".equals(str)) {//深蹲
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_shendun);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1003".equals(str)) {//开合跳
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_kaihetiao);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1004".equals(str)) {//踢毽子
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_tijianzi);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1005".equals(str)) {//高抬腿
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_gaotaitui);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1006".equals(str)) {//原地跑
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_yuandiipao);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        } else if ("1007".equals(str)) {//原地臀踢
            childHolder.runTypeIcon.setImageResource(R.drawable.ls_yuandititun);
            childHolder.distanceUnitText.setText("个数");
            childHolder.distanceText.setText(record.distance > 0 ? String.valueOf(record.distance) : record.mainKey);
        }

        // isCheat == 1 turns all six value and unit texts to the hint colour and shows
        // huaxianView. Any other value restores the normal colour and hides it.
        if (record.isCheat == 1) {
            childHolder.distanceText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            childHolder.caloriesText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            childHolder.durationText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            childHolder.distanceUnitText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            childHolder.caloriesUnitText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            childHolder.durationUnitText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            childHolder.huaxianView.setVisibility(View.VISIBLE);
        } else {
            childHolder.distanceText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            childHolder.caloriesText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            childHolder.durationText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            childHolder.distanceUnitText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            childHolder.caloriesUnitText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            childHolder.durationUnitText.setTextColor(context.getResources().getColor(R.color.second_text_color));
            childHolder.huaxianView.setVisibility(View.GONE);
        }

        // If parsing startTime throws, the exception is only printed, and the date, week and
        // divider views keep whatever the recycled row last showed.
        try {
            Date date = DateUtils.parseDateTime(record.startTime);
            String dateValue = DateUtils.formatDay(record.startTime);
            String week = DateUtils.getWeekDay(date);
            // INVISIBLE rather than GONE keeps the date column's space, so rows without a day
            // label stay aligned with those that have one.
            if (!record.isShowDayFlag()) {
                childHolder.timeText.setVisibility(View.INVISIBLE);
                childHolder.weekText.setVisibility(View.INVISIBLE);
                childHolder.lineView.setVisibility(View.INVISIBLE);
            } else {
                childHolder.timeText.setVisibility(View.VISIBLE);
                childHolder.weekText.setVisibility(View.VISIBLE);
                childHolder.lineView.setVisibility(View.VISIBLE);
            }
            childHolder.timeText.setText(dateValue);
            childHolder.weekText.setText(week);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener is attached on every bind, so a recycled row always acts on the record it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Skip-rope records (actionType 100) are matched by integer, while the other types
                // use the string. When a callback is set, it takes over and intent stays null, so
                // no activity is started here.
                if (record.actionType == 100) {
                    if (callback == null) {
                        // otherValue3 == 3 marks a minute test, which opens SkipMinuteTestActivity
                        // with the parsed mainKey count, the app-wide gender and the record's
                        // grade. mainKey must hold an integer string here.
                        if (record.otherValue3 == 3) {//分钟测试
                            intent = new Intent(context, SkipMinuteTestActivity.class);
                            intent.putExtra("num", Integer.valueOf(record.mainKey));
                            intent.putExtra("gender", App.getInstance().getGender());
                            intent.putExtra("level", record.grade);
                        } else {//常规模式
                            intent = new Intent(context, CommonDeviceFinishActivity.class);
                            // The count prefers distance when it is positive and falls back to
                            // parsing mainKey. For example, distance 0 with mainKey "85" gives 85.
                            int num = record.distance > 0 ? record.distance : Integer.valueOf(record.mainKey);
                            intent.putExtra("num", num);
                            intent.putExtra("title", context.getString(R.string.title_skiprope));
                            intent.putExtra("breakOff", record.stumbleNum);
                            intent.putExtra("continuity", record.maxContinuous);
                            intent.putExtra("actionType", 100);
                        }
                    } else {
                        callback.viewDetail(record);
                    }
                } else if ("1000".equals(str)) {//俯卧撑
                    // Each AI-exercise type opens the same detail activity and differs only in its
                    // image, title and the count parsed from mainKey.
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_wuwocheng);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "俯卧撑");
                } else if ("1001".equals(str)) {//仰卧起坐
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_yangwoqizuo);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "仰卧起坐");
                } else if ("1002".equals(str)) {//深蹲
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_shendun);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "深蹲");
                } else if ("1003".equals(str)) {//开合跳
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_kaihetiao);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "开合跳");
                } else if ("1004".equals(str)) {//踢毽子
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_tijianzi);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "踢毽子");
                } else if ("1005".equals(str)) {//高抬腿
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_gaotaitui);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "高抬腿");
                } else if ("1006".equals(str)) {//原地跑
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_yuandiipao);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "原地跑");
                } else if ("1007".equals(str)) {//原地臀踢
                    intent = new Intent(context, AiSportRecordDetailActivity.class);
                    intent.putExtra("img", R.drawable.ss_yuandititun);
                    intent.putExtra("count", Integer.valueOf(record.mainKey));
                    intent.putExtra("title", "原地臀踢");
                }

                // intent is null when a callback handled the skip record or when actionType
                // matched no branch, and in that case nothing is launched.
                if (intent != null) {
                    // Extras shared by every detail screen are added after the type-specific ones.
                    intent.putExtra("actionType", record.actionType);
                    intent.putExtra("startTime", record.startTime);
                    // Calories are sent only when positive and in the same /1000 unit the list
                    // shows, for example 2500 is sent as 2.5f.
                    if (record.calorie > 0f && record.actionType != 207) {
                        intent.putExtra("calorie", record.calorie / 1000f);
                    }
                    intent.putExtra("duration", record.duration);
                    intent.putExtra("historyRecord", true);
                    //未上传的记录一并传递
                    if (record.uploadStatus == 0) {
                        intent.putExtra("record", record);
                    }
                    context.startActivity(intent);
                }
            }
        });
        // 长按删除记录
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a callback the long press is reported as unhandled, so the event is not
                // consumed. With a callback it is always consumed, even though the default
                // deleteRecord does nothing.
                if (callback == null) {
                    return false;
                }
                callback.deleteRecord(v, record);
                return true;
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; rows react only through the listeners
        // attached in getChildView.
        return false;
    }

    /**
     * Setting a callback changes two behaviours at once: skip-rope taps go to viewDetail instead
     * of opening an activity, and long presses start reaching deleteRecord.
     */
    public void setCallback(clickRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Cached header views, stored in the header view's tag.
     */
    public class RecordGroupViewHolder {
        public ImageView arrowIcon;
        public TextView timeText;
        public View lineView;
    }

    /**
     * Cached child-row views, stored in the row view's tag.
     */
    public class RecordChildViewHolder {
        public TextView timeText, weekText;
        public ImageView runTypeIcon, uploadIcon;
        public View huaxianView, lineView;
        public TextView distanceText, caloriesText, durationText;
        public TextView distanceUnitText, caloriesUnitText, durationUnitText;
    }

    /**
     * viewDetail is required. deleteRecord defaults to doing nothing, so implementers that ignore
     * deletion still make long presses count as handled.
     */
    public interface clickRecordCallback {
        void viewDetail(SportCommonBean bean);

        default void deleteRecord(View view, SportCommonBean bean) {
        }
    }
}
