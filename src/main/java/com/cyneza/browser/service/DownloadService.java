/*
 * Downloads files into a fixed folder on external storage, one Downloader per URL. onStart records
 * the file name and a notification id per URL and then starts the download. Each Downloader
 * reports back through mHandler with message 1 for failure, 2 for progress and 3 for completion.
 * The per-URL maps, downloadingApkList and the static MainActivity list are the shared state. The
 * handler keeps them in step and updates DownloadActivity when it is attached. Clients reach the
 * instance through LocalBinder.
 */
package com.cyneza.browser.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cyneza.browser.activity.DownloadActivity;
import com.cyneza.browser.activity.MainActivity;
import com.cyneza.browser.common.UpdateVersion;
import com.cyneza.browser.download.Downloader;
import com.cyneza.browser.entity.AppInfo;
import com.cyneza.browser.util.DateUtil;
import com.cyneza.browser.util.FileUtil;
import com.cyneza.browser.util.InstallUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

	private static final String SD_PATH = "/sdcard/CynezaDownloads/";
	public static String TAG = "DownloadService";
	public static MainActivity activity;
	private NotificationManager nManager;
	public DownloadActivity downloadActivity;
	/**
	 * Keyed by download URL, like fileNames and noticeMap, so all three must be added to and
	 * removed from together.
	 */
	public Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	private Map<String, String> fileNames = new HashMap<String, String>();
	public ArrayList<AppInfo> downloadingApkList = new ArrayList<AppInfo>();

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 异常
			if (msg.what == 1) {
				// A failure message carries "url<%%>path" in obj, so both parts are split out
				// here.
				String[] strs = ((String) msg.obj).split("<%%>");
				String url = strs[0];
				String path = strs[1];
				for (AppInfo aInfo : downloadingApkList) {
					if (url.equals(aInfo.getUrl())) {
						downloadingApkList.remove(aInfo);
						break;
					}
				}
				if (downloaders.containsKey(url)) {
					downloaders.remove(url);
				}
				if (noticeMap.containsKey(url)) {
					getNotificationManager().cancel(url.hashCode());
					noticeMap.remove(url);
				}
				FileUtil.deleteFile(path);
				Toast.makeText(DownloadService.this,
						fileNames.get(url) + "下载失败！", Toast.LENGTH_SHORT).show();
				if(fileNames.containsKey(url)){
					fileNames.remove(url);
				}
				
			}
			// 下载进度
			if (msg.what == 2) {
				String updateUrl = (String) msg.obj;
				int completeSize = msg.arg1;
				int size = msg.arg2;
				// The product is computed in long so that large files do not overflow int. For
				// example, 30,000,000 bytes times 100 would exceed the int range. With 512000 of
				// 2048000 bytes the result is 25%.
				int downloadedPercent = (int) (completeSize * 100L / size);
				String percent = downloadedPercent + "%";

				if (downloadActivity != null) {
					downloadActivity.updateDownloadUI(updateUrl, percent,
							completeSize, size);
				}
			}
			// 下载完成
			if (msg.what == 3) {
				final String url = (String) msg.obj;
				final int size = msg.arg1;
				final String filename = fileNames.get(url);
				final AppInfo downloadedApp = new AppInfo();
				downloadedApp.setAppName(filename);
				downloadedApp.setAppSize(FileUtil.getDecimal(size));
				downloadedApp.setDate(DateUtil.getDateToString(new Date()));
				downloadedApp.setArchiveFilePath(SD_PATH + filename);
				// The update package is not recorded through saveFinished. Instead its stored name
				// is replaced, so the dialog below shows that name rather than the file name.
				if (!filename.equals(UpdateVersion.updateApkName)) {
					downloaders.get(url).saveFinished(downloadedApp);
				} else {
					fileNames.put(url, "米浏览器升级包");
				}
				removeToDownloaded(downloadedApp);
				noticeMap.remove(url);
				// The Downloader is taken from the map before it is removed on the next line, and
				// these two lines must stay in that order.
				downloaders.get(url).reset();
				downloaders.remove(url);
				// The dialog is built on the static MainActivity reference, so that field must be
				// set before a download completes.
				AlertDialog ok = new AlertDialog.Builder(activity)
						.setTitle("安装提示")
						.setMessage(
								"是否立即安装\n" + fileNames.get(url) + "？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Notifications are cancelled by url.hashCode(), not by
										// the id stored in noticeMap.
										nManager.cancel(url
												.hashCode());
										InstallUtil.installApk(SD_PATH
												+ filename, DownloadService.this);
									}
								}).setNegativeButton("取消", null).create();
				ok.show();
			}
		}
	};

	private void addDownloadUrl(String url, String fileName) {
		// A second request for the same URL reuses the existing Downloader but still adds another
		// AppInfo entry to the list.
		Downloader downloader = downloaders.get(url);
		String loadFilePath = SD_PATH + fileName;
		if (downloader == null) {
			downloader = new Downloader(url, loadFilePath, this, mHandler,
					nManager);
			downloaders.put(url, downloader);
		}
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(fileName);
		appInfo.setUrl(url);
		appInfo.setArchiveFilePath(loadFilePath);
		appInfo.setTotalSize(2 * 1024 * 1024);
		downloadingApkList.add(appInfo);
		downloader.download();
	}

	public NotificationManager getNotificationManager() {
		return nManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		File dir = new File(SD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private int notificationId = 0;
	/**
	 * Maps each URL to a sequential id. onStart also uses it as a guard, so a URL that is already
	 * listed is not started again.
	 */
	public Map<String, Integer> noticeMap = new HashMap<String, Integer>();

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		String url = intent.getStringExtra("downloadurl");
		// A repeated request for a URL that is still listed is ignored before anything else
		// changes.
		if (noticeMap.containsKey(url)) {
			return;
		}
		Log.i("得到的地址", url);
		String filename = intent.getStringExtra("filename");
		// A name that resolves outside the download folder, such as "../x", is dropped before any
		// state is recorded.
		if (!isInDownloadDir(filename)) {
			return;
		}
		// The name and notification entries are stored before the download starts, so handler
		// messages for this URL can find them.
		fileNames.put(url, filename);
		noticeMap.put(url, notificationId++);
		addDownloadUrl(url, filename);
		super.onStart(intent, startId);
	}

	/**
	 * Both paths are canonicalized, and the target must begin with the folder path plus a
	 * separator. This rejects names that climb out of the folder and names that resolve to the
	 * folder itself. An IOException during resolution counts as outside.
	 */
	private static boolean isInDownloadDir(String fileName) {
		try {
			String base = new File(SD_PATH).getCanonicalPath();
			String target = new File(SD_PATH + fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lets a component bound in the same process get this service instance directly.
	 */
	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "start IBinder~~~");
		return mBinder;
	}

	private IBinder mBinder = new LocalBinder();

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service.onDestroy");
	}

	/**
	 * Matches entries by archive path rather than URL, then adds the finished item at index 0 of
	 * the shared list so the newest appears first.
	 */
	private void removeToDownloaded(AppInfo appInfo) {
		for (int i = 0; i < downloadingApkList.size(); i++) {
			if (downloadingApkList.get(i).getArchiveFilePath()
					.equals(appInfo.getArchiveFilePath())) {
				downloadingApkList.remove(i);
			}
		}
		MainActivity.downloadedList.add(0, appInfo);
		if (downloadActivity != null) {
			downloadActivity.getAdapter().notifyDataSetChanged();
		}
	}
}
