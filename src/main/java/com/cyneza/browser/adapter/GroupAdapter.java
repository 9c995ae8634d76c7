/*
 * Base for two-level lists whose data is a list of groups, each group a list of T, with one title
 * string per group. It answers the counts, items and position-based ids that the expandable list
 * asks for, and it draws the group headers. Subclasses draw the child rows and share the static
 * setText helper.
 */
package com.cyneza.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyneza.browser.R;

import java.util.List;

/**
 * 分组列表：每组一个标题，组内的行由子类显示
 */
public abstract class GroupAdapter<T> extends BaseExpandableListAdapter {
	private String[] groups;
	protected List<List<T>> list;
	protected Context context;

	GroupAdapter(String[] groups, List<List<T>> list, Context context) {
		this.groups = groups;
		this.list = list;
		this.context = context;
	}

	public int getGroupCount() {
		// Counts the data groups, not the titles, so list must not hold more groups than the
		// titles array has entries, or getGroupView indexes past the array.
		return list.size();
	}

	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Every header uses the same layout, so a recycled one is reused as it is.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_title)).setText(groups[groupPosition]);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 在行布局view中显示文字 */
	static void setText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}
}
