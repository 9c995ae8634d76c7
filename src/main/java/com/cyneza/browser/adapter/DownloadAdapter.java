/*
 * Shows downloads in two groups, in-progress rows and finished rows, and lets the caller push
 * progress into the matching in-progress rows. The outer list must hold the downloading group at
 * index 0 and the finished group at index 1, matching the two titles handed to GroupAdapter.
 * updateDownloadUI changes AppInfo objects in place and then asks the list to redraw, and
 * getChildView reads those same objects back when each row is drawn.
 */
package com.cyneza.browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyneza.browser.R;
import com.cyneza.browser.activity.DownloadActivity;
import com.cyneza.browser.entity.AppInfo;
import com.cyneza.browser.util.FileUtil;

import java.util.List;

/**
 * 下载管理：第0组正在下载，第1组已完成。行由DownloadActivity加载，取消按钮的onClick因此调用它的canelDownloading
 */
public class DownloadAdapter extends GroupAdapter<AppInfo> {

	public DownloadAdapter(DownloadActivity activity, List<List<AppInfo>> list) {
		super(new String[] { "正在下载", "已完成" }, list, activity);
	}

	/** 更新正在下载的某一项的进度 */
	public void updateDownloadUI(String url, String percent, int progress, int size) {
		// Only group 0 is searched, and the loop has no break, so every in-progress item with an
		// equal url is updated.
		for (AppInfo appInfo : list.get(0)) {
			if (url.equals(appInfo.getUrl())) {
				appInfo.setPercent(percent);
				appInfo.setProgress(progress);
				appInfo.setTotalSize(size);
			}
		}
		notifyDataSetChanged();
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AppInfo appInfo = list.get(groupPosition).get(childPosition);
		// 两组的行布局不同，不复用convertView
		if (groupPosition == 1) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.downloaded_item, parent, false);
			setText(view, R.id.appName, appInfo.getAppName());
			setText(view, R.id.date_tv, appInfo.getDate());
			setText(view, R.id.appSize, appInfo.getAppSize());
			return view;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.downloading_item, parent, false);
		setText(view, R.id.appName, appInfo.getAppName());
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_id);
		// The total size is the bar's maximum, so progress 512 of size 1024 draws the bar half
		// full.
		pb.setMax(appInfo.getTotalSize());
		pb.setProgress(appInfo.getProgress());
		setText(view, R.id.percent_tv, appInfo.getPercent());
		setText(view, R.id.downloaded_tv, FileUtil.getDecimal(appInfo.getProgress())
				+ "/" + FileUtil.getDecimal(appInfo.getTotalSize()));
		// The row's own views carry the download's url and file path.
		setText(view, R.id.action_url, appInfo.getUrl());
		setText(view, R.id.action_path, appInfo.getArchiveFilePath());
		return view;
	}
}
