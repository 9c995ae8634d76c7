/*
 * Formats a Date as text using the pattern in CfgCon.DATETIME_FORMAT_LOG.
 */
package com.cyneza.browser.util;

import com.cyneza.browser.common.CfgCon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** 日期转为 yyyy-MM-dd HH:mm:ss 格式的字符串 */
	public static String getDateToString(Date date) {
		// A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(CfgCon.DATETIME_FORMAT_LOG).format(date);
	}
}
