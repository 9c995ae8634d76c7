/*
 * Holds the list of history entries that HistoryUtil converts to and from XML.
 */
package com.cyneza.browser.common;

import java.util.List;

/**
 * 历史記錄
 * 
 */
public class HistoryInfo {

	private List<String> HistoryItem;
	
	public List<String> getHistoryItem()
	{
		return HistoryItem;
	}
	public void setHistoryItem(List<String> historyItem)
	{
		this.HistoryItem = historyItem;
	}
}
