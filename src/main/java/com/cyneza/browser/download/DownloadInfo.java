/*
 * Value for one download thread: its id, the byte range it covers, how many bytes of that range
 * are done, and the url, all set only through the constructor.
 */
package com.cyneza.browser.download;

/**
 * 一个下载线程负责的字节范围及其完成量
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;

	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}
}
