/*
 * Binds a list of BookMark rows to a plain ListView, filling each row's title and url through
 * GroupAdapter's static setText helper. The row layout is passed in, so it must contain views with
 * the ids bookmark_title and bookmark_url.
 */
package com.cyneza.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyneza.browser.R;
import com.cyneza.browser.entity.BookMark;

import java.util.List;

/**
 * 书签列表：每行显示标题和地址
 */
public class BookMarkAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the owner makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<BookMark> list;
	private int layout;
	private Context context;

	public BookMarkAdapter(List<BookMark> list, int layout, Context context) {
		this.list = list;
		this.layout = layout;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its two text views change for the new
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		BookMark bookMark = list.get(position);
		GroupAdapter.setText(convertView, R.id.bookmark_title, bookMark.getTitle());
		GroupAdapter.setText(convertView, R.id.bookmark_url, bookMark.getUrl());
		return convertView;
	}
}
