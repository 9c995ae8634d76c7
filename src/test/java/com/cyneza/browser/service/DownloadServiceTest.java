/*
 * Checks APK downloads from end to end. Tapping an .apk link in MainActivity's WebView opens a
 * name dialog, and confirming it starts DownloadService. The service saves the file from a local
 * TestServer into the downloads directory, records it as finished through Dao and offers to
 * install it. Other tests cover the name dialog's rules, failed fetches, a refused file name, and
 * DownloadActivity showing progress, cancelling a running download and deleting a finished one.
 * start writes a 100000-byte app.apk, marks external storage mounted and sets up MainActivity.
 */
package com.cyneza.browser.service;

import static com.cyneza.browser.TestServer.await;
import static com.cyneza.browser.TestServer.joinThreads;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyneza.browser.R;
import com.cyneza.browser.TestServer;
import com.cyneza.browser.activity.DownloadActivity;
import com.cyneza.browser.activity.MainActivity;
import com.cyneza.browser.download.Dao;
import com.cyneza.browser.entity.AppInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * Tests read, compare and delete the downloaded files through this path directly.
	 */
	static final String DIR = "/sdcard/CynezaDownloads/";
	final byte[] apk = new byte[100000];
	Application app = RuntimeEnvironment.getApplication();
	MainActivity main;
	WebView webView;
	String host;

	@Before
	public void start() throws Exception {
		File site = TestServer.sdcard();
		// One nonzero byte, so the byte-for-byte comparison would fail on a file of zeros with the
		// right length.
		apk[7] = 7;
		Files.write(new File(site, "app.apk").toPath(), apk);
		host = "http://" + TestServer.serve(site);
		// Storage must read as mounted for the name dialog to open; nameDialogRules switches it to
		// removed to get the warning toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startMain();
	}

	/**
	 * Also called after a finished record has been saved, so that a new MainActivity starts with
	 * that record already in the database.
	 */
	void startMain() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		joinThreads(controller::setup);
		main = controller.get();
		webView = main.findViewById(R.id.webview_id);
	}

	/** Taps an .apk link and answers the name dialog with name. */
	Dialog tapApk(String url, String name) {
		// Goes through the WebView client the way a tapped link would; for an .apk URL this opens
		// the name dialog instead of loading the page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_id)).setText(name);
		dialog.findViewById(R.id.ok_id).performClick();
		return dialog;
	}

	DownloadService service(Intent intent) {
		// create alone does not deliver the intent, so onStart is called with start id 1 as the
		// system would.
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		service.onStart(intent, 1);
		return service;
	}

	@Test
	public void apkLinkDownloadsRecordsAndOffersInstall() throws Exception {
		String url = host + "/app.apk";
		tapApk(url, "game");
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(url, intent.getStringExtra("downloadurl"));
		assertEquals("game.apk", intent.getStringExtra("filename"));

		DownloadService service = service(intent);
		// The download is listed as soon as it starts; await then waits until it has moved to
		// MainActivity.downloadedList and left the service's list.
		assertEquals(1, service.downloadingApkList.size());
		await(() -> !MainActivity.downloadedList.isEmpty() && service.downloadingApkList.isEmpty());
		assertArrayEquals(apk, Files.readAllBytes(new File(DIR + "game.apk").toPath()));
		assertEquals(DIR + "game.apk", new Dao(app).getFinished().get(0).getArchiveFilePath());

		// The latest alert is the install prompt shown when the download finished.
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("安装提示", shadowOf(install).getTitle().toString());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file://" + DIR + "game.apk", installer.getDataString());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		new File(DIR + "game.apk").delete();

		// with no content length the size is estimated, and the finished download still gets its done notice
		String chunked = host + "/chunked/app.apk";
		service(new Intent(app, DownloadService.class).putExtra("downloadurl", chunked).putExtra("filename", "chunked.apk"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the notification whose id is the URL's hash is either gone or shows the
		// completion icon. The next line then requires that it was not removed, so a chunked
		// download must still end with its done notice.
		await(() -> {
			Notification notice = shadowOf(notifications).getNotification(chunked.hashCode());
			return notice == null || notice.icon == R.drawable.stat_download_complete;
		});
		assertNotNull(shadowOf(notifications).getNotification(chunked.hashCode()));
		new File(DIR + "chunked.apk").delete();
	}

	@Test
	public void nameDialogRules() {
		// A blank name is refused and the field falls back to the URL's last path segment, so
		// /dir/my.apk gives my.apk and no service starts.
		Dialog dialog = tapApk(host + "/dir/my.apk", " ");
		assertEquals("文件名称不能为空！", ((TextView) dialog.findViewById(R.id.tishi_id)).getText().toString());
		assertEquals("my.apk", ((EditText) dialog.findViewById(R.id.name_id)).getText().toString());
		assertEquals("/ sdcard / CynezaDownloads /", ((TextView) dialog.findViewById(R.id.path_id)).getText().toString());
		assertNull(shadowOf(app).getNextStartedService());

		// A name without the extension gets .apk appended, so ab becomes ab.apk. An existing
		// extension in any letter case is kept as typed.
		tapApk(host + "/my.apk", "ab");
		assertEquals("ab.apk", shadowOf(app).getNextStartedService().getStringExtra("filename"));
		tapApk(host + "/my.apk", "Game.APK");
		assertEquals("Game.APK", shadowOf(app).getNextStartedService().getStringExtra("filename"));

		// Links that are not APKs load in the WebView as usual.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, host + "/page.html");
		assertEquals(host + "/page.html", shadowOf(webView).getLastLoadedUrl());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Resetting the dialogs lets the null check below show that no dialog opened while storage
		// was removed.
		ShadowDialog.reset();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, host + "/my.apk");
		assertEquals("SD卡不存在或只读，请检查SD卡！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedDownloadsAndForeignNamesAreDropped() throws Exception {
		Intent intent = new Intent(app, DownloadService.class).putExtra("downloadurl", host + "/missing.apk")
				.putExtra("filename", "missing.apk");
		DownloadService service = service(intent);
		await(() -> service.downloadingApkList.isEmpty());
		assertEquals("missing.apk下载失败！", ShadowToast.getTextOfLatestToast());

		// The same service and intent are reused with new extras; the failure toast names the file
		// that could not be fetched.
		intent.putExtra("downloadurl", "http://127.0.0.1:1/none.apk").putExtra("filename", "none.apk");
		service.onStart(intent, 2);
		await(() -> service.downloadingApkList.isEmpty());
		assertEquals("none.apk下载失败！", ShadowToast.getTextOfLatestToast());

		// The name ../app.apk is refused at once, so the list is already empty without waiting.
		intent.putExtra("downloadurl", host + "/app.apk").putExtra("filename", "../app.apk");
		service.onStart(intent, 3);
		assertTrue(service.downloadingApkList.isEmpty());
	}

	@Test
	public void managerShowsProgressCancelsAndDeletes() throws Exception {
		AppInfo done = new AppInfo();
		done.setAppName("done.apk");
		done.setArchiveFilePath(DIR + "done.apk");
		// A finished record and its file exist before MainActivity starts again, so the manager
		// lists one finished item in group 1.
		new Dao(app).saveFinished(done);
		new File(DIR).mkdirs();
		Files.write(new File(DIR + "done.apk").toPath(), apk);
		startMain();

		// The download under /stall/ is awaited only until it reports 6%, so it is still running
		// when it is cancelled.
		String url = host + "/stall/big.apk";
		Intent intent = new Intent(app, DownloadService.class).putExtra("downloadurl", url).putExtra("filename", "big.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		// Binding to DownloadService returns this service's own binder, so the manager reads the
		// same downloadingApkList the test watches.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
				new ComponentName(app, DownloadService.class), service.onBind(intent));
		DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		service.onStart(intent, 1);
		ExpandableListView list = manager.findViewById(R.id.download_expandablelist_id);
		await(() -> "6%".equals(service.downloadingApkList.get(0).getPercent()));
		// Group 0 holds running downloads and group 1 finished ones; the child view is built
		// straight from the adapter to read its percent text.
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("6%", ((TextView) row.findViewById(R.id.percent_tv)).getText().toString());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

		// Cancelling must drop the entry, leave no notification and remove the partial file.
		row.findViewById(R.id.action_bt).performClick();
		assertEquals("已取消下载！", ShadowToast.getTextOfLatestToast());
		assertTrue(service.downloadingApkList.isEmpty());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(new File(DIR + "big.apk").exists());

		list.performItemClick(null, 2, 0);
		// Clicking the finished row asks for confirmation, and confirming removes the file, the
		// Dao record and the entry in MainActivity.downloadedList.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(DIR + "done.apk").exists());
		assertTrue(new Dao(app).getFinished().isEmpty());
		assertTrue(MainActivity.downloadedList.isEmpty());
	}
}
