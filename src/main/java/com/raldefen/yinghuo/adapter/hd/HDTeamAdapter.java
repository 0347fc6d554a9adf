/*
 * Renders a tree of HDTeamBean teams in an ExpandableListView, using one adapter per level. A team
 * with a non-null getDataTreeList() gets a single child row containing a nested list from
 * buildNestedView. That nested list's adapter shares this adapter's click listener and is given
 * depth + 1. Otherwise the team's members from getList() become its child rows. Each nested list
 * restores its groups' open state from every bean's expand flag and writes the flag back on group
 * clicks, so the state survives the views being rebuilt.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.widget.CustomExpandableListView;

import java.util.List;

public class HDTeamAdapter extends BaseExpandableListAdapter {

    private List<HDTeamBean> teams;

    /**
     * Static, so one setEditMode call switches every instance at once, including the nested
     * adapters that buildNestedView creates without setting it.
     */
    private static boolean editMode;

    private Context context;
    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    /**
     * Running total used by adjustListHeight and reset to zero at the start of each call.
     */
    private int groupHeight;
    /**
     * Nesting level: 0 for an adapter that never had setDepth called, and parent depth plus one
     * for each nested adapter.
     */
    private int depth;

    public HDTeamAdapter(List<HDTeamBean> teams, Context context){
        this.teams = teams;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public HDTeamAdapter(List<HDTeamBean> teams, Context context, View.OnClickListener clickListener){
        this.teams = teams;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    public void setEditMode(boolean mode){
        editMode = mode;
    }

    public void setDepth(int depth){
        this.depth = depth;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return teams.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds the nested list for one team's sub-teams from list_expand, whose root must be a
     * CustomExpandableListView for the cast to succeed.
     */
    private ExpandableListView buildNestedView(final List<HDTeamBean> teams, int depth, final ViewGroup root) {

        final ExpandableListView groupView = (CustomExpandableListView)inflater.inflate(R.layout.list_expand, null);

        HDTeamAdapter adapter = new HDTeamAdapter(teams, context, clickListener);
        adapter.setDepth(depth);
        groupView.setAdapter(adapter);
        // 层级过深时不再显示展开指示
        if (depth > 3) {
            groupView.setGroupIndicator(null);
        }
        // Every level adds 30 px of left padding, so indentation grows with depth.
        groupView.setPadding(30, 0, 0, 0);

        // A fresh list view starts collapsed, so stored flags are replayed. The loop indexes teams
        // by group index, which works because the adapter was built on the same list.
        for (int index = 0; index < adapter.getGroupCount(); index++) {
            if (teams.get(index).expand) {
                groupView.expandGroup(index);
            } else {
                groupView.collapseGroup(index);
            }
        }

        // Handling the click here and returning true replaces the default toggle, which keeps each
        // bean's flag in step with what is shown; expandGroup with false opens the group without
        // animation.
        groupView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    teams.get(groupPosition).expand = false;
                } else {
                    parent.expandGroup(groupPosition, false);
                    teams.get(groupPosition).expand = true;
                }

                return true;
            }
        });

        return groupView;
    }

    /**
     * Sums the height of every flat row, each measured with unspecified specs (0, 0), then adds
     * the dividers between rows. For example, three 40 px rows with 2 px dividers give 120 + 2 * 2
     * = 124.
     */
    private void adjustListHeight(ExpandableListView listView) {
        //计算总的高度，动态修改listView 的高度
        ListAdapter adapter = listView.getAdapter();
        groupHeight = 0;
        int count = adapter.getCount();
        for (int index = 0; index < adapter.getCount(); index++) {
            View temp = adapter.getView(index, null, listView);
            temp.measure(0, 0);
            groupHeight += temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = groupHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();

    }

    /**
     * Tags differ by control: the add view carries the id as a string, while edit and delete carry
     * the whole bean. The shared listener must therefore tell them apart, for example by view id.
     */
    private View buildTeamView(HDTeamBean item, boolean isLeaf) {
        View view = inflater.inflate(R.layout.item_textview_team, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        textView.setText(item.name);

        TextView operationView = (TextView) view.findViewById(R.id.tv_type);
        View editView = view.findViewById(R.id.btn_edit);
        View deleteView = view.findViewById(R.id.btn_delete);
        // Without a listener the three controls keep their layout visibility and get no handlers.
        if (clickListener != null) {
            operationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_icon, 0);
            operationView.setTag(String.valueOf(item.getId()));
            operationView.setOnClickListener(clickListener);
            if (editMode) {
                editView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
                operationView.setVisibility(View.GONE);
                editView.setTag(item);
                deleteView.setTag(item);
                editView.setOnClickListener(clickListener);
                deleteView.setOnClickListener(clickListener);
            } else {
                operationView.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            }
        }
        // Runs after the edit-mode branch so it overrides it: rows with isLeaf false, and every
        // row at depth above 3, never show the add view.
        if ((!isLeaf) || (depth > 3)) {
            operationView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 没有子树时显示成员，否则嵌套下一层列表
        if (teams.get(groupPosition).getDataTreeList() == null) {
            // Members are read from getList() as HDTeamBean.
            return buildTeamView((HDTeamBean) teams.get(groupPosition).getList().get(childPosition), false);
        } else {
            // Passing depth + 1 lets the nested adapter apply the depth-3 rules one level further
            // down.
            return buildNestedView(teams.get(groupPosition).getDataTreeList(), depth + 1, parent);
        }
    }

    /**
     * @return 孩子的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (teams.get(groupPosition).getDataTreeList() == null) {
            // A team with neither sub-teams nor members reports zero children instead of failing
            // on a null list.
            if (teams.get(groupPosition).getList() != null) {
                return teams.get(groupPosition).getList().size();
            } else {
                return 0;
            }

        } else {
            return 1;
        }
    }

    /**
     * 获取对应的父亲的对象
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the bean itself, so callers of getGroup get the full team and not only its name.
        return teams.get(groupPosition);
    }

    /**
     * @return 当前 存在分组的个数
     */
    @Override
    public int getGroupCount() {
        return teams.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 就是创建一个父类
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HDTeamBean item = teams.get(groupPosition);
        // Group rows use the same layout and builder as member rows, with isLeaf true so a
        // sub-team can be added to the team.
        View view = buildTeamView(item, true);
        return view;
    }

    /**
     * indicates whether the child and group IDs are stable across changes to the underlying data.
     * true, then the ID returned by getGroupID(int) and by getChildID(int, int) must be unique and distinct from any other IDs in the list
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
