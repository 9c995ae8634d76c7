/*
 * Checks a server for a newer app build and offers to download it. UpdateTask fetches an XML
 * version descriptor off the main thread, getServerVersion parses it, and onPostExecute shows the
 * prompt only when the server's version code exceeds a stored threshold. The threshold lives in
 * the "nextUpdatePrompt" preferences and defaults to the installed version code; the dialog's
 * checkbox decides whether the offered version becomes the new threshold. Choosing to update hands
 * the URL and file name to DownloadService.
 */
package com.cyneza.browser.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneza.browser.R;
import com.cyneza.browser.activity.MainActivity;
import com.cyneza.browser.entity.Version;
import com.cyneza.browser.service.DownloadService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/***
 * 检测版本号
 */
public class UpdateVersion {
	public static String updateApkName = "miidibrowser.apk";
	/**
	 * Set by showPrompt just before showing; the button listeners dismiss whichever dialog was
	 * last created.
	 */
	Dialog dialog = null;
	MainActivity activity;
	public UpdateVersion(MainActivity activity){
		this.activity = activity;
	}
	
	// 显示提示框
	public void showPrompt(final Context context,
			final Version version) {
		//新版本更新提示
		View view = LayoutInflater.from(context).inflate(
				R.layout.updatedialog, null);
		TextView uploadTime_tv = (TextView) view
				.findViewById(R.id.uploadTime);// 上传时间
		TextView remark_tv = (TextView) view
				.findViewById(R.id.remark);// 更新描述
		final CheckBox prompt_cb = (CheckBox) view
				.findViewById(R.id.checkBox1);// 提示选择框
		Button yes_bt = (Button) view
				.findViewById(R.id.yes_bt);
		Button no_bt = (Button) view
				.findViewById(R.id.no_bt);
		if (version != null
				&& !"".equals(version
						.getUploadDate())) {
			uploadTime_tv.setText("更新时间："
					+ version.getUploadDate());		
		}
		if (version != null
				&& !"".equals(version
						.getDescription().trim())) {
			remark_tv.setText("更新描述："
					+ version.getDescription());
		
		}
		
		// 现在更新
		yes_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checked means stop asking about this version: storing its code means only a
				// strictly higher one triggers the prompt again; unchecked resets to the installed
				// code so this same offer reappears.
				if (prompt_cb.isChecked()) {
					nextUpdatePrompt(context, version.getVersionCode());
				} else {
					// 仍然提示，重置版本号
					resetShared(context);
				}
				
				Toast.makeText(context, " 已成功添加到下载列表，\n请点击  菜单  进入  下载管理页面  查看！", Toast.LENGTH_SHORT).show();
				
				// Assigned before startService so the value is in place when the service starts.
				DownloadService.activity=activity;
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("downloadurl", version.getUrl());
				intent.putExtra("filename", updateApkName);
				context.startService(intent);
				dialog.dismiss();	
			}
		});
		// 暂不更新
		no_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (prompt_cb.isChecked()) {
					nextUpdatePrompt(context, version
							.getVersionCode());
				} else {
					resetShared(context);
				}
				dialog.dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context).setView(view)
				.create();
		dialog.show();
	}

	
	/**
	 * Expects params[0] as the descriptor URL string and params[1] as the Context used for the
	 * comparison and the dialog.
	 */
	public class UpdateTask extends AsyncTask<Object, Integer, Version> {
		
		Context context;
		@Override
		protected Version doInBackground(Object... params) {
			Version version = null;
			HttpURLConnection urlConnection = null;
			BufferedInputStream bis = null;
			try {
				URL url = new URL((String) params[0]);
				// 初始化
				urlConnection = (HttpURLConnection) url.openConnection();
				// Connect and read waits are each capped at 30 seconds; any network or parse
				// failure is caught and leaves version null, so nothing is shown.
				urlConnection.setConnectTimeout(30000);
				urlConnection.setReadTimeout(30000);
				// 获取输入流
				bis = new BufferedInputStream(
						urlConnection.getInputStream());
				version = getServerVersion(bis);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bis != null) {
						bis.close();
					}
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Stored after the network work but before returning; onPostExecute runs after
			// doInBackground, so context is set when it is read, even on failure.
			this.context = (Context)params[1];
			return version;
		}

		/**
		 * Runs on the main thread. Example: installed code 5 and no saved threshold gives 5; a
		 * server code of 6 shows the prompt, while 5 does not.
		 */
		@Override
		protected void onPostExecute(Version version) {
			// 更新版本
			if (version != null
					&& version.getVersionCode() > getShared(context)) {
				showPrompt(context, version);
			}
		}
	}
	
	// 保存版本号，不超过该版本时不再提示
	public void nextUpdatePrompt(Context context, int softVersion) {
		SharedPreferences settings = context.getSharedPreferences(
				"nextUpdatePrompt", Context.MODE_PRIVATE);
		// commit writes synchronously, so the threshold is saved before the dialog closes.
		settings.edit().putInt("nextUpdate", softVersion).commit();
	}

	// 重置版本号
	public void resetShared(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"nextUpdatePrompt", Context.MODE_PRIVATE);
		settings.edit().putInt("nextUpdate", versionInfo(context))
				.commit();
	}

	// 获取配置保存版本号，默认值当前版本号
	public int getShared(Context context) {
		// The installed version code is the default, so with nothing saved only a newer server
		// build passes the check.
		int updateVersion = versionInfo(context);
		SharedPreferences settings = context.getSharedPreferences(
				"nextUpdatePrompt", Context.MODE_PRIVATE);
		if (settings != null) {
			updateVersion = settings.getInt("nextUpdate", updateVersion);
		}
		return updateVersion;
	}
	
	// 获取服务器软件版本信息
		private Version getServerVersion(InputStream is) {
			Version version = new Version();
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				xmlParser.setInput(is, "utf-8");
				int eventType = xmlParser.getEventType();
				// Walks every event to the end of the document; the five known tags fill the
				// matching fields and others are ignored, so tag order does not matter.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("VersionCode".equals(xmlParser.getName())) {
							// A non-numeric VersionCode throws, which the catch turns into a null
							// result.
							version.setVersionCode(Integer
									.parseInt(xmlParser.nextText()));// 版本号
						} else if ("VersionName".equals(xmlParser.getName())) {
							version.setVersionName(xmlParser.nextText());// 版本名称
						} else if ("Url".equals(xmlParser.getName())) {
							version.setUrl(xmlParser.nextText());// 下载路径
						} else if ("Description".equals(xmlParser.getName())) {
							version.setDescription(xmlParser.nextText());// 版本描述
						} else if ("UploadDate".equals(xmlParser.getName())) {
							version.setUploadDate(xmlParser.nextText());// 上传日期
						}
						break;
					default:
						break;
					}
					eventType = xmlParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 版本信息不完整，不提示更新
				version = null;
			}
			return version;
		}
		
		// 获取当前版本信息
		public int versionInfo(Context context) {
			// Returns 0 if the package lookup fails.
			int versionCode = 0;
			PackageManager pkgManager = context.getPackageManager();
			String packageName = context.getPackageName();
			try {
				PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionCode;
		}
}
