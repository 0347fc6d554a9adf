package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

/**
 * 头像加姓名的网格（未完成作业的学生）
 */
public class UserImgNameAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<StudentClassTask.ClassDayRank> users;

    public UserImgNameAdapter(Context context, List<StudentClassTask.ClassDayRank> users) {
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        StudentClassTask.ClassDayRank user = users.get(i);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_img_name, null);
            holder = new ViewHolder();
            holder.headImage = convertView.findViewById(R.id.img_head);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(StringUtils.isNotEmpty(user.name) ? user.name : "");
        ImageLoaderHelper.displayDefault(user.headUrl, holder.headImage);
        return convertView;
    }

    public class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
    }
}
