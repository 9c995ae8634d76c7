/*
 * Reads and writes text files under the fixed root CfgFile.FILE_PATH_ROOT_SDCARD and reports the
 * outcome as a ResultObject flag instead of throwing. Reading can guess the character set from the
 * file's leading bytes. It also formats byte counts for display and deletes files by path.
 */
package com.cyneza.browser.util;

import com.cyneza.browser.common.BytesEncodingDetect;
import com.cyneza.browser.common.CfgCon;
import com.cyneza.browser.common.CfgFile;
import com.cyneza.browser.common.ResultObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileUtil {
	public static String AUTO_ENCODING = "auto";

	public static ResultObject writeFile(String info, String filename) {
		return writeFile(info, filename, "UTF-8");
	}

	/**
	 * Creates the root directory if needed and replaces any existing content, because
	 * FileOutputStream truncates the file. On success the flag is SUCCESS_FLAG and the result
	 * string is the file name. Any IOException, including an unsupported encoding name, gives
	 * FAILURE_FLAG.
	 */
	public static ResultObject writeFile(String info, String filename,
			String commonEncoding) {

		ResultObject ret = new ResultObject();
		try {
			String rootPath = CfgFile.FILE_PATH_ROOT_SDCARD;

			File dir = new File(rootPath);

			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			File file = new File(rootPath, filename);
			if (!file.isFile()) {
				file.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(file);

			try {
				byte[] tofile = info.getBytes(commonEncoding);
				out.write(tofile);
				out.flush();
			} finally {
				out.close();
			}
			ret.setResultflag(CfgCon.SUCCESS_FLAG);
			ret.setResultstr(file.getName());
		} catch (IOException e) {
			e.printStackTrace();
			ret.setResultflag(CfgCon.FAILURE_FLAG);
		}
		return ret;
	}

	public static ResultObject readFile(String filename) {
		return readFile(filename, AUTO_ENCODING);
	}

	/**
	 * Loads the whole file into memory before decoding it. A missing or non-regular file yields
	 * NOT_EXIST, and an I/O error yields FAILURE_FLAG.
	 */
	public static ResultObject readFile(String filename, String encoding) {

		ResultObject ret = new ResultObject();
		try {
			String rootPath = CfgFile.FILE_PATH_ROOT_SDCARD;

			File dir = new File(rootPath);

			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			File file = new File(rootPath, filename);
			if (file.isFile()) {
				InputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int len = 0;
				byte[] buffer = new byte[1024];

				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				fis.close();
				// Detect the encoding from at most the first 1024 bytes
				if (encoding.equals(AUTO_ENCODING)) {
					BytesEncodingDetect be = new BytesEncodingDetect();
					byte[] dest = new byte[1024];
					if (baos.toByteArray().length > 1024) {
						System.arraycopy(baos.toByteArray(), 0, dest, 0, 1024);
						// The detector returns an index into htmlname, and that entry becomes the
						// charset name used for decoding.
						encoding = BytesEncodingDetect.htmlname[be
								.detectEncoding(dest)];
					} else {
						encoding = BytesEncodingDetect.htmlname[be
								.detectEncoding(baos.toByteArray())];
					}
				}
				String fstr = new String(baos.toByteArray(), encoding);
				baos.flush();
				baos.close();
				ret.setResultflag(CfgCon.SUCCESS_FLAG);
				ret.setResultstr(fstr);
			} else {
				ret.setResultflag(CfgCon.NOT_EXIST);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ret.setResultflag(CfgCon.FAILURE_FLAG);
		}
		return ret;
	}

	/**
	 * Divides by 1 MiB. Values below one MiB are truncated to whole KB: 524288 gives 0.5, then
	 * 512KB. Larger values use two fixed decimals: 1572864 gives 1.50MB. The default locale sets
	 * the decimal separator.
	 */
	public static String getDecimal(float length) {
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		float f = length / (1024 * 1024f);
		String retString = "";
		if (f < 1) {
			retString = (int) (f * 1024) + "KB";
		} else {
			retString = nf.format(f) + "MB";
		}
		return retString;
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
