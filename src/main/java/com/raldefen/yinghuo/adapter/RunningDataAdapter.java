/*
 * Lists RecordBpm records as rows that show the serial number and the num value to one decimal
 * place, alternate two background colours and mark one row as the best. The best row's index lives
 * in bestIndex. updateBestIndex recomputes it when the constructor runs and on every
 * notifyDataSetChanged call, which setRecords makes after swapping in the new list.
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
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class RunningDataAdapter extends BaseAdapter {

    private List<StudentClassTask.RecordBpm> records;

    private Context context;

    /**
     * Index of the row whose fastLine is shown; 0 when the list is null or empty.
     */
    private int bestIndex = 0;

    private int pendingIndex = 0;

    /**
     * Starts from record 0's num as the best and moves only to a strictly larger num whose
     * serialNo is above 0, so a tie keeps the earlier row. For nums 5, 8, 8, 3 with every serialNo
     * equal to 1, bestIndex becomes 1. Row 0 stays the default even when its own serialNo is 0 or
     * less.
     */
    private void updateBestIndex(){
        bestIndex = 0;
        if(records!=null && records.size()>0){
            float best=records.get(0).num;
            for(int i=0; i<records.size(); i++){
                StudentClassTask.RecordBpm bpm = this.records.get(i);
                if(bpm.num>best && bpm.serialNo> 0){
                    bestIndex = i;
                    best = bpm.num;
                }
            }
        }
    }

    public void setRecords(List<StudentClassTask.RecordBpm> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public RunningDataAdapter(Context context, List<StudentClassTask.RecordBpm> records){
        this.context=context;
        this.records = records;

        updateBestIndex();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be attached before any records are
        // set.
        if(records == null || records.size()==0){
            return 0;
        }
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RunningHolder holder;
        if(convertView==null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.running_data_list_item, null);
            holder=new RunningHolder();
            holder.distanceText=(TextView) convertView.findViewById(R.id.txt_distance);
            holder.bpmText=(TextView) convertView.findViewById(R.id.txt_bpm);
            holder.paceText=(TextView) convertView.findViewById(R.id.txt_peisuupdown);
            holder.arrowImage=(ImageView) convertView.findViewById(R.id.imageView2);
            holder.fastLine=(LinearLayout) convertView.findViewById(R.id.line_fast);
            convertView.setTag(holder);
        }else{
            holder=(RunningHolder) convertView.getTag();
        }
        StudentClassTask.RecordBpm bpm = records.get(position);
        holder.distanceText.setText(String.valueOf(bpm.serialNo));
        // Even positions use result_item_color_two and odd ones result_item_color_one. The colour
        // is set on every bind, so a recycled row takes the colour of its new position.
        if(position%2==0){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.result_item_color_two));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.result_item_color_one));
        }
        holder.bpmText.setText(FormatUtils.formatDigits(bpm.num,1));
        if(position==bestIndex){
            holder.fastLine.setVisibility(View.VISIBLE);
        }else{
            holder.fastLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Overridden so that every data change, including the call from setRecords, recomputes
     * bestIndex after the base class has notified its observers.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        updateBestIndex();
    }

    public class RunningHolder{
        public TextView distanceText;
        public TextView bpmText;
        public TextView paceText;
        public ImageView arrowImage;
        //最快一条
        public LinearLayout fastLine;
    }
}
