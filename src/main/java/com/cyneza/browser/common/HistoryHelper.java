/*
 * Keeps a search-history list persisted as XML in one file. Each add or delete reads the whole
 * file, parses it through HistoryUtil, changes the list and rewrites the file in full, while reads
 * return a sorted array. One shared instance and one static path serve every caller.
 */
package com.cyneza.browser.common;

import com.cyneza.browser.util.FileUtil;
import com.cyneza.browser.util.HistoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryHelper {

	static String hisname;
	static HistoryHelper helper;
	/**
	 * Returns the single shared helper; a later call with another path does not create a new
	 * helper but redirects the existing one, so every holder then reads and writes the new file.
	 */
	public static HistoryHelper getHelper(String path)
	{
		if(helper==null)
		{
			helper=new HistoryHelper(path);
		}
		else
		{
			hisname=path;
		}
		return helper;
		
	}
	
	HistoryHelper(String path)
	{
		hisname=path;
	}
	/***
	 * 添加历史记录
	 * @param item
	 */
    public void addItem(String item)
    {
	    
	    HistoryInfo h = new HistoryInfo();
	    List<String> list=new ArrayList<String>();
    	h.setHistoryItem(list);
    	//读取搜索历史记录文件
	    ResultObject obj=FileUtil.readFile(hisname, CfgCon.ENCODING_UTF8);
	    // If the read fails, the empty list created above is kept, so the first add creates a file
	    // holding just this item.
	    if(obj.getResultflag()==CfgCon.SUCCESS_FLAG){
		    String xml=obj.getResultstr();
		    h=(HistoryInfo) HistoryUtil.fromXML(xml);
		    if(h!=null&&h.getHistoryItem()!=null&&h.getHistoryItem().size()>0)
		    {		    	
		    	list = h.getHistoryItem();
		    }
		    else
		    {
		    	h = new HistoryInfo();
		    	h.setHistoryItem(list);
		    }
	    }
	    // Skips duplicates, so adding an existing entry still rewrites the file unchanged.
	    if(!list.contains(item)){
	    	list.add(item);
	    }
	   String history=HistoryUtil.toXML(h);
	   //覆盖写入
	   FileUtil.writeFile(history, hisname, CfgCon.ENCODING_UTF8);
    }
    
    /***
     * 删除历史记录
     * @param item
     */
    public void DeleteItem(String item) {
    	HistoryInfo h = new HistoryInfo();
	    List<String> list = new ArrayList<String>();
    	//读取搜索历史记录文件
	    ResultObject obj=FileUtil.readFile(hisname, CfgCon.ENCODING_UTF8);
	    if(obj.getResultflag()==CfgCon.SUCCESS_FLAG){
		    String xml=obj.getResultstr();
		    h=(HistoryInfo) HistoryUtil.fromXML(xml);
		    if(h!=null&&h.getHistoryItem()!=null&&h.getHistoryItem().size()>0)
		    {		    	
		    	list = h.getHistoryItem();
		    	// The file is rewritten only when the item is present; remove(Object) drops its
		    	// first occurrence.
		    	if(list.contains(item)){
			    	list.remove(item);
				    String history=HistoryUtil.toXML(h);
					   //覆盖写入
					   FileUtil.writeFile(history, hisname, CfgCon.ENCODING_UTF8);
			    }
		    }    
	    }	    
	   
	}
    
    /***
     * 获取历史列表
     * 获取历史记录:return an empty array if no list is obtained
     */
    public String[] GetItems()
    {
    	List<String> list = new ArrayList<String>();
    	String[] arr=new String[0];
	    ResultObject obj=FileUtil.readFile(hisname, CfgCon.ENCODING_UTF8);
	    if(obj.getResultflag()==CfgCon.SUCCESS_FLAG){
		    String xml=obj.getResultstr();
		    HistoryInfo hinfo=(HistoryInfo) HistoryUtil.fromXML(xml);
		    if(hinfo!=null&&hinfo.getHistoryItem()!=null&&hinfo.getHistoryItem().size()>0)
		    {
		    	list=hinfo.getHistoryItem();
		    }
		    // Sorts in place before converting; a failed read skips this and returns the
		    // zero-length array.
		    Collections.sort(list);//按字符升序
	    	arr=list.toArray(new String[0]);
	    }
	    
	    
	    return arr;
    }
}
