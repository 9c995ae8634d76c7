package com.cyneza.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyneza.browser.R;
import com.cyneza.browser.entity.BookMark;

import java.util.List;

/**
 * 历史记录：按今天、昨天、最近一周、最近一月、更早分组
 */
public class HistoryAdapter extends BaseExpandableListAdapter {
	private static final String[] GROUPS = { "今天", "昨天", "最近一周", "最近一月", "更早" };
	private List<List<BookMark>> list;
	private Context context;

	public HistoryAdapter(List<List<BookMark>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getGroupCount() {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_title)).setText(GROUPS[groupPosition]);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_child_item, parent, false);
		}
		BookMark bookMark = list.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.bookmark_title)).setText(bookMark.getTitle());
		((TextView) convertView.findViewById(R.id.bookmark_url)).setText(bookMark.getUrl());
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
