/*
 * Mutable holder shared by the download screens. While a download runs, url, totalSize, progress
 * and percent drive its progress row. Once it has finished, appName, appSize, date and
 * archiveFilePath are what the finished table stores.
 */
package com.cyneza.browser.entity;

/**
 * 下载的apk：正在下载或已完成
 */
public class AppInfo {
	private String appName;
	private String url;
	private String archiveFilePath;
	/**
	 * Used as the progress bar's maximum, in the same unit as progress.
	 */
	private int totalSize;
	private int progress; // 已下载的字节数
	/**
	 * Starts at 0% so a row drawn before its first update still shows a percentage.
	 */
	private String percent = "0%";
	private String appSize;
	private String date;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getArchiveFilePath() {
		return archiveFilePath;
	}

	public void setArchiveFilePath(String archiveFilePath) {
		this.archiveFilePath = archiveFilePath;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
