/*
 * Hands an apk file to the system package installer through a VIEW intent.
 */
package com.cyneza.browser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallUtil {

	/**
	 * 打开系统的安装程序安装apk
	 * @param path apk文件路径
	 */
	public static void installApk(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an Activity, such as a service, start the installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
