/*
 * Fills each row of a ranking list from an HDLiveRecord with one formatted line of text and a head
 * image loaded through ImageLoaderHelper. Rows inflated from item_user keep their views in a
 * LiveRankHolder tag so they can be reused.
 */
package com.raldefen.yinghuo.adapter;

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

public class LiveRankAdapter extends BaseAdapter {

    private List<HDDataBean.HDLiveRecord> records;

    private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局

    private Context context;
    /**
     * 构造函数
     *
     */
    public LiveRankAdapter(Context context, List<HDDataBean.HDLiveRecord> records) {

        this.records=records;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
        LiveRankHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new LiveRankHolder();
            //通过inflater获得item布局
            convertView=inflater.inflate(R.layout.item_user, null);

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(LiveRankHolder) convertView.getTag();
        }
        HDDataBean.HDLiveRecord record = records.get( position);
        // hd_rank_data receives three arguments in this order: the display name, endTime formatted
        // with recordTimeFormat, and num as text, so the resource's placeholders must follow that
        // order. name is used when it is non-empty, otherwise nickName.
        viewHolder.nameText.setText(String.format(context.getString(R.string.hd_rank_data),
                StringUtils.isNotEmpty( record.name ) ?  record.name :  record.nickName, DateUtils.formatDate( DateUtils.recordTimeFormat,  record.endTime), String.valueOf( record.num)));
        // The image is requested on every bind, recycled rows included, using the current record's
        // headUrl.
        ImageLoaderHelper.displayDefault(record.headUrl, viewHolder.headImage);
        return convertView;
    }

    public final class LiveRankHolder{

        public TextView nameText;

        public ImageView headImage;
    }

}
