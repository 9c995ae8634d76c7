/*
 * A row of either the bookmark or the history table; id is that table's primary key and stays 0
 * unless it is set.
 */
package com.cyneza.browser.entity;

/**
 * 书签或历史记录
 */
public class BookMark {
	private long id;
	private String title;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
