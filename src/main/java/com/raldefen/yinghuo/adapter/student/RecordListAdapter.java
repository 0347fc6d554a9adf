package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.StudentClassTask.RecordItem;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 跳绳同步的记录列表
 * mode 0：可勾选要上传的记录；mode 1：上传中，显示各条的上传状态
 */
public class RecordListAdapter extends BaseAdapter {
    private Context context;
    private List<RecordItem> records;
    private LayoutInflater inflater;
    private int mode;
    private String[] stateNames;

    public RecordListAdapter(Context context, List<RecordItem> records) {
        this.context = context;
        this.records = records;
        inflater = LayoutInflater.from(context);
        stateNames = new String[]{
                context.getString(R.string.skip_upload_state_0),
                context.getString(R.string.skip_upload_state_1),
                context.getString(R.string.skip_upload_state_2),
                context.getString(R.string.skip_upload_state_3),
        };
    }

    public void setNeedUploadAll(boolean needUpload) {
        for (RecordItem record : records) {
            if (record != null && record.uploadState != 2) {
                record.needUpload = needUpload;
            }
        }
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final RecordItem record = records.get(i);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sync_record, null);
            holder = new ViewHolder();
            holder.timeText = convertView.findViewById(R.id.tv_start_time);
            holder.countText = convertView.findViewById(R.id.tv_count);
            holder.durationText = convertView.findViewById(R.id.tv_duration);
            holder.otherText = convertView.findViewById(R.id.tv_other);
            holder.stateText = convertView.findViewById(R.id.tv_upload_state);
            holder.selectBox = convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.timeText.setText(record.startTime);
        holder.countText.setText(record.count + context.getString(R.string.unit_ge));
        holder.durationText.setText(FormatUtils.formatMinutesSeconds(record.duration));
        holder.otherText.setText(String.format(context.getString(R.string.skip_sync_record_other),
                record.breakOffCount, record.continuous));

        if (mode == 1 || record.uploadState != 0) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(record.needUpload || record.uploadState != 0 ? stateNames[Math.min(record.uploadState, 3)] : "");
        } else {
            holder.stateText.setVisibility(View.GONE);
        }
        holder.selectBox.setOnCheckedChangeListener(null);
        holder.selectBox.setChecked(record.needUpload);
        holder.selectBox.setEnabled(mode == 0 && record.uploadState != 2);
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                record.needUpload = isChecked;
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView timeText, countText, durationText, otherText, stateText;
        public CheckBox selectBox;
    }
}
