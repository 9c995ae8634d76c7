/*
 * Downloads one URL into a local file over HTTP, showing progress in a status-bar notification and
 * reporting it to a caller-supplied Handler. download() sets the shared state field to DOWNLOADING
 * and starts DownloadTask. Its background loop streams the body into the file and posts
 * DOWNLOADING, PAUSE or INIT messages. pause(), called from elsewhere, makes the loop stop after
 * its current chunk. getDownloaderInfors() can be called first to probe the size and preallocate
 * the file. MyThread runs the same streaming loop on a plain thread and updates the notification
 * itself.
 */
package com.cyneza.browser.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.cyneza.browser.R;
import com.cyneza.browser.activity.DownloadActivity;
import com.cyneza.browser.entity.AppInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Downloader {
	private List<DownloadInfo> infos;
	private Dao dao;
	private String urlstr;
	private String localfile;
	/**
	 * Starts at 1, and init() forces it back to 1 when the size has to come from the fallback
	 * request, so normally a single range covers the whole file.
	 */
	private int threadcount = 1;
	private Handler mHandler;
	/**
	 * Written by download(), pause() and reset() and read by the background loop after every
	 * chunk, so it is the only link between the caller and a running transfer.
	 */
	private int state = INIT;
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * Holds the server's Content-Length when known; otherwise the download loop keeps replacing it
	 * with an estimate, and it becomes the real byte count at end of stream.
	 */
	private int fileSize;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent contentIntent = null;
	private Context context;

	public Downloader(String urlstr, String localfile, Context c,
			Handler mHandler,NotificationManager nm) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.mHandler = mHandler;
		this.notificationManager = nm;
		dao = new Dao(c);
		this.context = c;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public LoadInfo getDownloaderInfors() {
		init();
		// Example: fileSize 1000 with threadcount 3 gives range 333 and ranges 0-332, 333-665 and
		// 666-999, the last one absorbing the remainder; with threadcount 1 the loop is skipped
		// and one range spans 0-999.
		int range = fileSize / threadcount;
		infos = new ArrayList<DownloadInfo>();
		for (int i = 0; i < threadcount - 1; i++) {
			DownloadInfo info = new DownloadInfo(i, i * range, (i + 1)
					* range - 1, 0, urlstr);
			infos.add(info);
		}
		DownloadInfo info = new DownloadInfo(threadcount - 1,
				(threadcount - 1) * range, fileSize - 1, 0, urlstr);
		infos.add(info);
		
		// Reports zero bytes completed; the computed ranges stay only in the infos field.
		return new LoadInfo(fileSize, 0, urlstr);
	}

	/**
	 * 初始化工作
	 */
	private void init() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlstr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000); //30s
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setDoInput(true);
			// HttpURLConnection returns -1 here when the response carries no Content-Length
			// header.
			fileSize = connection.getContentLength();
			if (fileSize == -1) { // -1是服务不返回contentLength时
				// A second GET through HttpClient is tried, with longer timeouts, to read the
				// entity length instead.
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(urlstr);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 30000);
				HttpContext httpContext = new BasicHttpContext();
				HttpResponse response = httpclient.execute(httpget, httpContext);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// The long length is narrowed to int, so fileSize can only represent lengths
					// that fit an int.
					fileSize = (int) length;
					threadcount = 1;
				}
				// Shutting down the connection manager releases the fallback request's connection
				// whether or not it returned 200.
				httpclient.getConnectionManager().shutdown();
			}

			File file = new File(localfile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// 本地访问文件
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			try {
				// Preallocates the local file to the probed size before any data arrives.
				accessFile.setLength(fileSize);
			} finally {
				accessFile.close();
			}
			connection.disconnect();
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			e.printStackTrace();
		}
	}

	private boolean isFirst(String url) {
		return dao.isHasInfors(url);
	}

	/**
	 * 开始下载数据
	 */
	public void download() {
		// Prevents a second task from starting while one is already running; a paused or reset
		// downloader can be started again.
		if (state != DOWNLOADING) {
			state = DOWNLOADING;
			new DownloadTask().execute(urlstr);
		}
	}

	/**
	 * 使用异步任务处理下载工作
	 */
	class DownloadTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Tracks the last whole percent shown, so the notification is re-posted only when the
		 * percentage actually rises.
		 */
		int lastPercent = 0;

		@Override
		protected void onPreExecute() {
			lastPercent = 0;
			notification = new Notification(
					android.R.drawable.stat_sys_download, "开始下载...",
					System.currentTimeMillis());// 初始化Notification对象
			notification.contentView = new RemoteViews(
					context.getPackageName(), R.layout.notification);// 更改默认布局文件
			notification.contentView.setImageViewResource(R.id.down_iv,
					android.R.drawable.stat_sys_download);
			notification.contentView.setProgressBar(R.id.pb,
					100, 0, false);
			notification.contentView.setTextViewText(
					R.id.down_tv,
					localfile
							.replace("/sdcard/CynezaDownloads/", ""));
			notification.contentView.setTextViewText(R.id.down_rate, "0%");// 当前进度

			//指定个性化视图中的点击intent
			contentIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, DownloadActivity.class), 0);
			notification.contentIntent = contentIntent;
			
			//发送消息
			notificationManager.notify(urlstr.hashCode(), notification);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... url) {
			InputStream input = null;
			BufferedOutputStream bos = null;
			int completeSize = 0;// 完成进度
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(urlstr);
				//设置超时时间
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 12000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 12000);
				boolean sizeKnown = false;
				
				HttpContext httpContext = new BasicHttpContext();
				HttpResponse response = httpclient.execute(httpget, httpContext);// 执行GET方法。
				// A non-200 status is turned into an exception so it takes the same catch path as
				// network errors.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IllegalStateException(response.getStatusLine().toString());
				}
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				fileSize = (int) length;
				sizeKnown = true;
			
				// A negative entity length means the size is unknown, which switches the loop to
				// estimating it.
				if (fileSize < 0) {
					Log.e("fileSize", fileSize + "获取不到文件长度");
					sizeKnown = false;
				}
				File file = new File(localfile);
				if (!file.exists()) {
					file.createNewFile();
				}
				
				input = response.getEntity().getContent();
				// 本地访问文件
				bos = new BufferedOutputStream(new FileOutputStream(file));
		
				byte[] buf = new byte[4096];
				while (true) {
					int len = input.read(buf);
					// End of stream: the PAUSE message carries the final byte count in arg1.
					if (len == -1) {
						if (!sizeKnown) {
							// 下载完成时，用实际大小代替估算的大小
							fileSize = completeSize;
						}
						Message message = Message.obtain();
						message.what = PAUSE;
						message.obj = urlstr;
						message.arg1 = completeSize;
						mHandler.sendMessage(message);
						break;
					} else {
						// 写入文件
						bos.write(buf, 0, len);
						completeSize += len;		
						Message message = Message.obtain();
						message.what = DOWNLOADING;
						message.obj = urlstr;
						message.arg1 = completeSize;
						if (!sizeKnown) {
							// 获取不到文件长度时估算一个大小
							fileSize = completeSize + len * (new Random().nextInt(5) + 1);
						}
						message.arg2 = fileSize;
						mHandler.sendMessage(message);
						// 更新下载进度UI，推送给主线程
						publishProgress(completeSize, fileSize);
						// 监测暂停按钮
						if (state == PAUSE) {
							return 0;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Setting PAUSE lets a later download() call start a fresh task.
				pause();
				Message message = Message.obtain();
				message.what = INIT;
				// The INIT message carries the URL and the local path joined by the "<%%>"
				// separator for the handler to split.
				message.obj = urlstr+"<%%>"+localfile;
				mHandler.sendMessage(message);
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (input != null) {
						input.close();
					}
					// Runs on every exit path, including pause and error.
					dao.closeDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 返回已下载的进度
			return completeSize;
		}

		/**
		 * onProgressUpdate(Progress... progresses)
		 * 
		 * 这个方法就是用来当后台任务执行后更新UI界面的，一般情况下由后台任务显示任务执行进度时使用，
		 * 在doInBackground()方法中可多次调用UI更新方法用来显示执行进度 该方法由主线程UI调用
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The multiplication is done in long so large files do not overflow int; example: 2048
			// of 8192 bytes gives 204800 / 8192 = 25 percent.
			int percent = (int) (progress[0] * 100L / progress[1]);
			if (percent > lastPercent) {
				updateNotification(urlstr, percent + "%", progress[0]);
				lastPercent = percent;
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Integer downSize) {

			// A download counts as complete only when the byte count equals fileSize; with an
			// unknown size, fileSize was set to the byte count at end of stream, so this still
			// matches.
			if ((downSize != 0) && (downSize == fileSize)) {
				// Dropping the custom view lets setLatestEventInfo in notificationDone show the
				// standard layout.
				notification.contentView = null;
				notificationDone(localfile, urlstr);
			} else {
				// 如果下载没有完成,取消Notification
				notificationManager.cancel(urlstr.hashCode());
			}
			lastPercent = 0;
			super.onPostExecute(downSize);
		}
	}

	/**
	 * 更新进度条
	 * 
	 * @param downloadUrl
	 * @param percent
	 * @param currentSize
	 */
	private void updateNotification(String downloadUrl, String percent,
			int currentSize) {
		// The bar's maximum is fileSize in bytes and its position is the current byte count, so
		// the bar and the percent text stay consistent.
		notification.contentView.setProgressBar(R.id.pb,
				fileSize, currentSize, false);
		notification.contentView.setTextViewText(R.id.down_rate, percent);
		notificationManager.notify(downloadUrl.hashCode(), notification);
	}

	/**
	 * 通知下载完成
	 * 
	 * @param savedPath
	 *            下载文件保存路径
	 * @param downloadUrl
	 *            文件下载路径，用于查找任务hashCode
	 */
	private void notificationDone(String savedPath, String downloadUrl) {
		PendingIntent contentIntent1 = null;
		// 下载完成后点击安装
		File apkFile = new File(savedPath);
		// The install intent is built only if the file exists; otherwise the completed
		// notification has no click action.
		if (apkFile.exists()) {
			Uri uri = Uri.fromFile(apkFile);
			Intent installIntent = new Intent();
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			// This MIME type marks the file as an Android package, so the view intent opens the
			// package installer.
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			contentIntent1 = PendingIntent.getActivity(context, 0,
					installIntent, 0);
		}
		notification.icon = R.drawable.stat_download_complete;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		// Reuses the notification object from onPreExecute, so it replaces the progress entry
		// under the same id.
		notification.setLatestEventInfo(context, localfile.replace("/sdcard/CynezaDownloads/", ""), "下载完成，点击安装。",
				contentIntent1);

		notificationManager.notify(downloadUrl.hashCode(), notification);
	}

	/**
	 * Repeats DownloadTask's loop on a plain thread, posting the notification from that thread
	 * after each chunk and stopping on PAUSE by breaking out of the loop.
	 */
	public class MyThread extends Thread {
		/**
		 * Shadows the outer urlstr, so the request, the messages and the notification id use the
		 * URL passed to the constructor, while the file path still comes from the outer localfile.
		 */
		private String urlstr;
		public MyThread(String urlstr) {
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			InputStream input = null;
			BufferedOutputStream bos = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(urlstr);
				//设置超时时间
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 12000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 12000);
				boolean sizeKnown = false;
				
				HttpContext httpContext = new BasicHttpContext();
				HttpResponse response = httpclient.execute(httpget, httpContext);// 执行GET方法。
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IllegalStateException(response.getStatusLine().toString());
				}
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				fileSize = (int) length;
				sizeKnown = true;
			
				if (fileSize < 0) {
					Log.e("fileSize", fileSize + "获取不到文件长度");
					sizeKnown = false;
				}
				File file = new File(localfile);
				if (!file.exists()) {
					file.createNewFile();
				}
				input = response.getEntity().getContent();
				// 本地访问文件
				bos = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buf = new byte[4096];
				int len = 0;
				int completeSize = 0;
				while (true) {
					len = input.read(buf);
					if (len == -1) {
						Message message = Message.obtain();
						message.what = PAUSE;
						message.obj = urlstr;
						message.arg1 = completeSize;
						mHandler.sendMessage(message);
						break;
					} else {
						// 写入文件
						bos.write(buf, 0, len);
						completeSize += len;
						Message message = Message.obtain();
						message.what = DOWNLOADING;
						message.obj = urlstr;
						message.arg1 = completeSize;
						if (sizeKnown) {
							message.arg2 = fileSize;
						} else {
							// Uses the same estimate as DownloadTask, but it is never replaced by
							// the real total at end of stream.
							fileSize = completeSize+len * (new Random().nextInt(5) + 1);
							message.arg2 = fileSize;
						}
						// The percentage is recomputed on every chunk, without the lastPercent
						// throttling used in DownloadTask.
						updateNotification(urlstr, completeSize*100L/fileSize+"%", completeSize);
						mHandler.sendMessage(message);
						// 监测暂停按钮
						if (state == PAUSE) {
							// Breaking, rather than returning, still sends no PAUSE message, but
							// the finally block closes the streams.
							break;
						}
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
					pause();
					Message message = Message.obtain();
					message.what = INIT;
					message.obj = urlstr+"<%%>"+localfile;
					mHandler.sendMessage(message);
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
						if (input != null) {
							input.close();
						}
						dao.closeDb();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

		}
	}
		
	public void delete(String url) {
		dao.delete(url);
	}

	public void saveFinished(AppInfo appInfo) {
		dao.saveFinished(appInfo);
	}

	public int getState() {
		return state;
	}

	public void pause() {
		state = PAUSE;
	}

	public void reset() {
		// Returns to INIT; download() will start a new task from this state, just as it does from
		// PAUSE.
		state = INIT;
	}

}
