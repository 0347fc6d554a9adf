/*
 * Lists TeamModel entries, each with a checkbox, and keeps at most one selected through
 * selectedPosition, which starts at -1 for none. Checking a box stores its row position.
 * Unchecking clears the selection only if that row was the selected one. Each change calls
 * notifyDataSetChanged, so getView redraws every box from selectedPosition. In edit mode each row
 * shows edit and delete buttons tagged with its position, otherwise the type view. Row, edit and
 * delete clicks all go to the one listener from setClickListener.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.TeamModel;

import java.util.List;

public class TeamModelAdapter extends BaseAdapter {

    private Context context;

    private List<TeamModel> teams;

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    private boolean editMode;

    /**
     * Index of the checked row, or -1. After setSelectedPosition the list needs
     * notifyDataSetChanged before the boxes change.
     */
    private int selectedPosition;

    public TeamModelAdapter(Context context, List<TeamModel> teams) {
        this.selectedPosition = -1;
        this.context = context;
        this.teams = teams;
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Read on each getView, so shown rows change only after the list is refreshed.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public class TeamViewHolder {

        public TextView nameView;
        public TextView typeView;
        public View editButton;
        public View deleteButton;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamModel item = teams.get(position);
        TeamViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_team_model, null);
            holder = new TeamViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.editButton = convertView.findViewById(R.id.btn_edit);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (TeamViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.name);

        if (clickListener != null) {
            // The position goes under a keyed tag because the plain tag already holds the view
            // holder, so it must be read back with the same R.string.app_name key.
            convertView.setTag(R.string.app_name, position);
            convertView.setOnClickListener(clickListener);
        }

        if (editMode) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.typeView.setVisibility(View.GONE);

            if (clickListener != null) {
                // These share the row's listener and carry plain position tags, so the listener
                // must tell row, edit and delete clicks apart, for example by view id.
                holder.editButton.setTag(position);
                holder.deleteButton.setTag(position);
                holder.editButton.setOnClickListener(clickListener);
                holder.deleteButton.setOnClickListener(clickListener);
            }
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        // The tag is set to this position on every bind, so the listener reads the row's current
        // position even after recycling.
        holder.checkBox.setTag(position);
        // A new listener is attached on each bind and replaces the one left from the row's
        // previous position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedPosition = (Integer)buttonView.getTag();
                } else {
                    if (selectedPosition == (Integer)buttonView.getTag()) {
                        selectedPosition = -1;
                    }
                }
                notifyDataSetChanged();
            }
        });
        // Every box is set from selectedPosition, so once the list refreshes after a check, every
        // other row shows unchecked.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
