/*
 * Makes a blocking HTTP request to learn a page's status code.
 */
package com.cyneza.browser.common;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewUtil {

	/**
	 * 获取网页的HTTP状态码
	 * @param url
	 * @return 状态码，连接不上时为-1
	 */
	public static int getRespStatus(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			int status = connection.getResponseCode();
			connection.disconnect();
			return status;
		} catch (Exception e) {
			return -1;
		}
	}
}
