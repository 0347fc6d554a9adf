/*
 * Shows a list of HDTeamBean teams in which only leaf teams, those whose getList() and
 * getDataTreeList() are both empty, can be picked, and at most one at a time. The picked row is
 * kept in selectedPos, and every checkbox change calls notifyDataSetChanged so the other rows
 * redraw unchecked. Rows with children show an arrow instead. When hosted by
 * HDJoinSelTeamActivity, a tap on such a row opens another instance of that activity with the
 * team's sub-list, for a result.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDJoinSelTeamActivity;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;
import com.raldefen.yinghuo.utils.AppUtils;

public class SimpleTextAdapter extends BaseAdapter {

    private Context context;
    private List<HDTeamBean> teams;
    private LayoutInflater inflater;

    private boolean selectable;

    /**
     * Position of the picked leaf team, or -1 when none is picked; callers read it through
     * getSelectedPosition.
     */
    private int selectedPos = -1;

    public SimpleTextAdapter(Context context, List<HDTeamBean>teams){
        this.context = context;
        this.teams = teams;
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition(){
        return selectedPos;
    }
    @Override
    public int getCount() {
        return teams.size();
    }

    /**
     * Returns the position itself, not the team.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public class TeamHolder{

        public TextView nameText;
        public CheckBox checkBox;
        public View clickArea;
        public View arrowView;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        HDTeamBean team = teams.get(position);
        TeamHolder holder;
        if(convertView==null){
             convertView= inflater.inflate(R.layout.item_team_spinner, null);
             holder= new TeamHolder();
             holder.nameText=convertView.findViewById(R.id.tv_name);
             holder.checkBox=convertView.findViewById(R.id.checkbox);
            holder.clickArea=convertView.findViewById(R.id.view_item);
            holder.arrowView=convertView.findViewById(R.id.img_arrow);
             convertView.setTag(holder);
        }else{
            holder=(TeamHolder)convertView.getTag();
        }
        holder.nameText.setText(team.name);
        if(AppUtils.isListEmpty(team.getList())
            && AppUtils.isListEmpty(team.getDataTreeList())){
            //只有第一层的，可以选择，如果有底层班级，或是二级目录均不可选

            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // findViewById on the tapped view searches only that view's subtree, so this
                    // relies on the checkbox sitting inside view_item.
                    CheckBox cb=v.findViewById(R.id.checkbox);
                    //使整行警醒check动作
                    cb.setChecked(!cb.isChecked());
                }
            });
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a box takes over the selection; unchecking clears it only if that
                    // row held it. With row 2 picked, checking row 4 sets selectedPos to 4. When
                    // row 2 then redraws unchecked, its listener sees 4 and leaves the selection
                    // alone.
                    if(isChecked){
                        selectedPos = (Integer)buttonView.getTag();
                    }else if(selectedPos == ((Integer)buttonView.getTag()).intValue()){
                        selectedPos = -1;
                    }
                    notifyDataSetChanged();
                }
            });

            if(selectedPos == position){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);

            // The position is stored under the view_item key so the click handler can read the
            // team of the row the view was last bound to.
            holder.clickArea.setTag(R.id.view_item, position);
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof HDJoinSelTeamActivity) {
                        Intent intent = new Intent(context, HDJoinSelTeamActivity.class);
                        // The result returns to the hosting activity with request code 1; with any
                        // other kind of host, the click does nothing.
                        intent.putExtra("teamData", teams.get((Integer) v.getTag(R.id.view_item)).getList());
                        ((HDJoinSelTeamActivity) context).startActivityForResult(intent, 1);
                    }
                }
            });
        }
        return convertView;
    }
}
