package com.cyneza.browser.util;

import com.cyneza.browser.common.BytesEncodingDetect;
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

	public static ResultObject writeFile(String info, String filename,
			String commonEncoding) {

		ResultObject ret = new ResultObject();
		try {
			String relative_path = CfgFile.FILE_PATH_ROOT_SDCARD;

			File dir = new File(relative_path);

			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			File file = new File(relative_path, filename);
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
			ret.setResultflag(0);
			ret.setResultstr(file.getName());
		} catch (IOException e) {
			e.printStackTrace();
			ret.setResultflag(-1);
		}
		return ret;
	}

	public static ResultObject readFile(String filename) {
		return readFile(filename, AUTO_ENCODING);
	}

	public static ResultObject readFile(String filename, String encoding) {

		ResultObject ret = new ResultObject();
		try {
			String relative_path = CfgFile.FILE_PATH_ROOT_SDCARD;

			File dir = new File(relative_path);

			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			File file = new File(relative_path, filename);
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
				ret.setResultflag(0);
				ret.setResultstr(fstr);
			} else {
				ret.setResultflag(1000);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ret.setResultflag(-1);
		}
		return ret;
	}

	public static String getDecimal(float lengthLong) {
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		float f = lengthLong / (1024 * 1024f);
		String retString = "";
		if (f < 1) {
			retString = (int) (f * 1024) + "KB";
		} else {
			retString = nf.format(f) + "MB";
		}
		return retString;
	}

	public static void deleteFile(String path) {
		File flie = new File(path);
		if (flie.exists()) {
			flie.delete();
		}
	}
}
