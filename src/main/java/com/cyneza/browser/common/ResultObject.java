/*
 * Carries the outcome of an operation: a status flag, compared by callers against CfgCon's success
 * and failure codes, plus an int, bytes, a string or a list as payload.
 */
package com.cyneza.browser.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果对象
 * 
 */
public class ResultObject {

	/** 结果标识标志 */
	private int resultflag;
	/** 结果int */
	private int resultint;

	/** 结果字节数组 */
	private byte[] resultbytearray;

	/** 结果字符串 */
	private String resultstr;

	/** 结果集合 */
	private List resultlist;

	public byte[] getResultbytearray() {
		return resultbytearray;
	}

	public void setResultbytearray(byte[] resultbytearray) {
		this.resultbytearray = resultbytearray;
	}

	public int getResultint() {
		return resultint;
	}

	public void setResultint(int resultint) {
		this.resultint = resultint;
	}

	public int getResultflag() {
		return resultflag;
	}

	public void setResultflag(int resultflag) {
		this.resultflag = resultflag;
	}

	public String getResultstr() {
		return resultstr;
	}

	public void setResultstr(String resultstr) {
		this.resultstr = resultstr;
	}

	/**
	 * 获取结果集合
	 * 
	 * @return List 结果集合
	 */
	public List getResultlist() {
		// Creates an empty list on first access, so this getter never returns null, even after
		// setResultlist(null).
		if (resultlist == null) {
			resultlist = new ArrayList();
		}
		return resultlist;
	}

	public void setResultlist(List resultlist) {
		this.resultlist = resultlist;
	}
}
