/*
 * Value holding a download's total file size, bytes completed and url, fixed at construction.
 */
package com.cyneza.browser.download;

/**
 * 一个下载的文件大小和完成量
 */
public class LoadInfo {
	private int fileSize;
	private int complete;
	private String url;

	public LoadInfo(int fileSize, int complete, String url) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.url = url;
	}
}
