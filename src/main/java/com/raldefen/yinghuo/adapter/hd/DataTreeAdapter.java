/*
 * Adapts a list of DataTree nodes to an ExpandableListView, one level per adapter. Each node is a
 * group row showing its name. Its children are either plain text leaves taken from getList(), or,
 * when getDataTreeList() is non-null, one child row holding a whole nested expandable list driven
 * by a fresh adapter of this class. getChildrenCount and getChildView make the same null check, so
 * a node with a subtree always reports exactly one child. Leaf and group rows share one layout,
 * and when a listener is present their operation view gets an add icon and the row text as its
 * tag.
 */
package com.raldefen.yinghuo.adapter.hd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.DataTree;
import com.raldefen.yinghuo.widget.CustomExpandableListView;

import java.util.List;

public class DataTreeAdapter extends BaseExpandableListAdapter {

    /**
     * Nodes for this level only; each nested level gets its own adapter over a sub-list.
     */
    private List<DataTree> trees;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Shared by every row's operation view; when null those views get no icon, tag or click
     * handling.
     */
    private View.OnClickListener clickListener;

    public DataTreeAdapter(List<DataTree> trees, Context context){
        this.trees = trees;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    public DataTreeAdapter(List<DataTree> trees, Context context, View.OnClickListener clickListener){
        this.trees = trees;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return trees.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Wraps a subtree in its own list. The nested adapter is made with the two-argument
     * constructor, so it receives no listener and its rows show no add icon. The 20 px left
     * padding indents each nested level.
     */
    private ExpandableListView buildSubTreeView(List<DataTree> trees) {
        ExpandableListView groupView = new CustomExpandableListView(context);
        groupView.setAdapter(new DataTreeAdapter(trees, context));
        groupView.setPadding(20, 0, 0, 0);
        return groupView;
    }

    private View buildLeafView(String text) {
        View view = inflater.inflate(R.layout.item_textview_team, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        textView.setText(text);

        TextView operationView = (TextView) view.findViewById(R.id.tv_type);
        if (clickListener != null) {
            operationView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.add_icon,0);
            // The tag is the row text, so one listener shared by all rows can read which entry was
            // tapped from the clicked view.
            operationView.setTag(text);
            operationView.setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 没有子树时显示叶子，否则嵌套一个子列表
        if (trees.get(groupPosition).getDataTreeList() == null) {
            // A leaf node's getList() elements are cast to String, so they must hold strings.
            return buildLeafView((String) trees.get(groupPosition).getList().get(childPosition));
        } else {
            // childPosition is not needed here because a subtree node reports only one child.
            return buildSubTreeView(trees.get(groupPosition).getDataTreeList());
        }
    }

    /**
     * @return 孩子的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (trees.get(groupPosition).getDataTreeList() == null) {
            return trees.get(groupPosition).getList().size();
        } else {
            // One child slot hosts the whole nested list.
            return 1;
        }
    }

    /**
     * 获取对应的父亲的对象
     */
    @Override
    public Object getGroup(int groupPosition) {
        return trees.get(groupPosition).getName();
    }

    /**
     * @return 当前 存在分组的个数
     */
    @Override
    public int getGroupCount() {
        return trees.size();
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
        // Group rows reuse the leaf layout; convertView is ignored and a new row is inflated on
        // every call.
        View view = buildLeafView(trees.get(groupPosition).getName());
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
