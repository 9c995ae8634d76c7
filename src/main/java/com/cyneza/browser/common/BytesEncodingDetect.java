/*
 * Runs the universalchardet detector over a whole byte array and maps its answer to an index into
 * htmlname.
 */
package com.cyneza.browser.common;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * 检测字节数组的编码
 */
public class BytesEncodingDetect {
	/** 可识别的编码名称，第0项为检测不出时的默认编码 */
	public static String[] htmlname = { "UTF-8", "GB18030", "BIG5", "EUC-JP",
			"SHIFT_JIS", "EUC-KR", "UTF-16BE", "UTF-16LE", "WINDOWS-1252",
			"US-ASCII" };

	/**
	 * @return htmlname中的下标
	 */
	public int detectEncoding(byte[] bytes) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(bytes, 0, bytes.length);
		detector.dataEnd();
		String charset = detector.getDetectedCharset();
		// A null or unlisted charset matches nothing here, since equalsIgnoreCase is false for
		// both, so the result falls through to index 0.
		for (int i = 0; i < htmlname.length; i++) {
			if (htmlname[i].equalsIgnoreCase(charset)) {
				return i;
			}
		}
		return 0;
	}
}
