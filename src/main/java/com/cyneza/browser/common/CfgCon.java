/*
 * Shared constants: status codes that callers compare against a ResultObject's flag (0 for
 * success, -1 for failure), charset names passed to file reads and writes, and date-time pattern
 * strings.
 */
package com.cyneza.browser.common;

/**
 * The date-time patterns are plain static fields, not final, so any code can reassign them and
 * every later reader sees the new pattern.
 */
public class CfgCon {
	/** 操作成功标记 */
	public static final int SUCCESS_FLAG = 0;

	/** 操作失败标记 */
	public static final int FAILURE_FLAG = -1;

	/** 不存在 */
	public static final int NOT_EXIST = 1000;

	/** 布尔标识-真 */
	public static final boolean BOOL_TRUE = true;

	/** 布尔标识-假 */
	public static final boolean BOOL_FALSE = false;

	/** 以UTF-8方式进行解码 */
	public static final String ENCODING_UTF8 = "UTF-8";

	/** 以gb2312方式进行解码 */
	public static final String ENCODING_GB2312 = "gb2312";

	/** 日期时间格式  yyyy-MM-dd */
	public static String DATETIME_FORMAT_DEFAULT = "yyyy-MM-dd";

	/** 文件日期时间格式 */
	public static String DATETIME_FORMAT_FILE = "yyyyMMddHHmmssSSS";

	/** 日志日期时间格式 */
	public static String DATETIME_FORMAT_LOG = "yyyy-MM-dd HH:mm:ss";

	/** 订单日期时间格式 */
	public static String DATETIME_FORMAT_ORDERTIME = "yyyy-MM-dd HH:mm";

	/** 登录日期时间格式 */
	public static String DATETIME_FORMAT_LOGIN = "yyyy-MM-dd";

	/** 汉字格式 日期时间格式 */
	public static String DATETIME_FORMAT_CHARACTER = "yyyy年MM月dd日";

	/** 日期时间格式 */
	public static String DATETIME_FORMAT_01 = "yyyyMMddHHmmss";
	/** 日期时间格式 02*/
	public static String DATETIME_FORMAT_02 = "yyyyMMdd";
}
