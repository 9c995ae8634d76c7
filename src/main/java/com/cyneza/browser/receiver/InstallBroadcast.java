/*
 * Runs when a package is installed, and reacts only when the added package is this browser itself.
 * It deletes the saved search-history file and writes a new one that holds a fixed list of default
 * entries, serialized to XML by HistoryUtil and written through FileUtil under the same root
 * directory.
 */
package com.cyneza.browser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyneza.browser.common.CfgFile;
import com.cyneza.browser.common.HistoryInfo;
import com.cyneza.browser.util.FileUtil;
import com.cyneza.browser.util.HistoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstallBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The data string has the form "package:<name>", so only this app's own install resets the
		// history.
		if (action.equals("android.intent.action.PACKAGE_ADDED")
				&& intent.getDataString().equals("package:com.cyneza.browser")) {
			File file = new File(CfgFile.FILE_PATH_ROOT_SDCARD
					+ CfgFile.FILE_NAME_HISTORY_SEARCH);
			if (file.exists()) {
				file.delete();
			}
			// Reset the search history to its default entries
			String[] search = { "www.", "www..com", "wap.",
					"www.baidu.com", "www.google.com", "http://" };
			HistoryInfo info = new HistoryInfo();
			List<String> history = new ArrayList<String>(Arrays.asList(search));
			info.setHistoryItem(history);
			String fileStr = HistoryUtil.toXML(info);
			// writeFile places the file under CfgFile.FILE_PATH_ROOT_SDCARD, the same directory
			// the delete above used, so the file is rebuilt where it was removed.
			FileUtil.writeFile(fileStr, CfgFile.FILE_NAME_HISTORY_SEARCH, "UTF-8");
		}
	}
}
