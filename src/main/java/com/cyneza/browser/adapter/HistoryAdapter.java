/*
 * Shows browsing history in five fixed date groups, with one title and url per child row. The
 * outer list's groups line up with the labels by position, so index 0 must hold today's entries
 * and index 4 the oldest.
 */
package com.cyneza.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyneza.browser.R;
import com.cyneza.browser.entity.BookMark;

import java.util.List;

/**
 * 历史记录：按今天、昨天、最近一周、最近一月、更早分组
 */
public class HistoryAdapter extends GroupAdapter<BookMark> {

	public HistoryAdapter(List<List<BookMark>> list, Context context) {
		super(new String[] { "今天", "昨天", "最近一周", "最近一月", "更早" }, list, context);
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_child_item, parent, false);
		}
		BookMark bookMark = list.get(groupPosition).get(childPosition);
		setText(convertView, R.id.bookmark_title, bookMark.getTitle());
		setText(convertView, R.id.bookmark_url, bookMark.getUrl());
		return convertView;
	}
}
