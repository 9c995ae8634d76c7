/*
 * Reports whether the device currently has a usable network, via the system ConnectivityManager.
 */
package com.cyneza.browser.common;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetConnection {
	
	/**
	 * 检查网络连接状态
	 * @param context
	 * @return 有网络=true;无网络=false
	 */
	public static boolean checkNet(Context context) {
		boolean isAvailableFlag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false; otherwise the result is that network's availability.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			isAvailableFlag = connectivityManager.getActiveNetworkInfo()
					.isAvailable();
		}
		return isAvailableFlag;
	}

	
	
}
