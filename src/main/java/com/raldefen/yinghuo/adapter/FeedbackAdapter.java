/*
 * Shows a list of FeedbackBean entries, each row holding the user's message with its creation time
 * and, when an answer exists, the reply with its modification time. Rows come from
 * item_the_message_list and keep their looked-up text views in a FeedbackHolder tag, so scrolling
 * reuses them instead of searching the layout again.
 */
package com.raldefen.yinghuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.FeedbackBean;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private List<FeedbackBean> feedbacks;

    private LayoutInflater inflater;

    public FeedbackAdapter(Context context, List<FeedbackBean> datas){

        this.feedbacks=datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedbackHolder holder;
        if(convertView==null){
            holder = new FeedbackHolder();
            // Inflating against the parent without attaching lets the row take its layout
            // parameters from the list, while the list adds the view itself.
            convertView =this.inflater.inflate(R.layout.item_the_message_list, parent, false);

            holder.userMsg=(TextView)convertView.findViewById(R.id.text_msg_user);
            holder.replyTime=(TextView)convertView.findViewById(R.id.text_admin_time);
            holder.msgTime= (TextView) convertView.findViewById(R.id.text_msg_time);
            holder.adminReply= (TextView) convertView.findViewById(R.id.text_msg_admin);

            convertView.setTag(holder);
        }else{
            holder = (FeedbackHolder) convertView.getTag();
        }
        holder.userMsg.setText(feedbacks.get(position).content);

        // The time prefix is used only when gmtCreate is non-empty; otherwise the label is shown
        // alone.
        if(StringUtils.isNotEmpty(feedbacks.get(position).gmtCreate)) {
            holder.msgTime.setText(feedbacks.get(position).gmtCreate + " 反馈：");
        }else{
            holder.msgTime.setText("反馈：");
        }
        // Both branches set the reply views' visibility, because a recycled row may still be
        // showing the reply of the entry it held before.
        if(StringUtils.isNotEmpty(feedbacks.get(position).handledContent)){

            holder.adminReply.setText(feedbacks.get(position).handledContent);
            // As with the message, a missing gmtModified leaves just the reply label.
            if(StringUtils.isNotEmpty(feedbacks.get(position).gmtModified)) {
                holder.replyTime.setText(feedbacks.get(position).gmtModified + " 回复：");
            }else{
                holder.replyTime.setText("回复：");
            }
            holder.adminReply.setVisibility(View.VISIBLE);
            holder.replyTime.setVisibility(View.VISIBLE);

        }else{
            holder.adminReply.setVisibility(View.GONE);
            holder.replyTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class FeedbackHolder{

        public TextView userMsg;
        public TextView msgTime;
        public TextView adminReply;
        public TextView replyTime;
    }
}
