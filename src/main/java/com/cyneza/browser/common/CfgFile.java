/*
 * Holds storage locations and file names for saved data; these are non-final statics, so
 * reassigning one changes it for every reader.
 */
package com.cyneza.browser.common;

public class CfgFile {




	/** 文件路径根节点  */
	public static String FILE_PATH_ROOT_SDCARD = "/sdcard/CynezaHistory/";

	/** 文件名称  */
	public static String FILE_DEFAULT_NAME = "Cyneza";

	/** 文件相对路径_日志  */
	public static String FILE_RELATIVE_PATH_LOG = "files/log";

	/** 文件相对路径_图片  */
	public static String FILE_RELATIVE_PATH_PIC = "picture/";
	
	/** 搜索历史存放文件  */
	public static String FILE_NAME_HISTORY_SEARCH = "history_search.xml";

}
