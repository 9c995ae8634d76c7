/*
 * Checks the update check: UpdateTask fetches a version XML from a local test server, and when the
 * feed names a newer version MainActivity shows a dialog with the upload time and remark.
 * Accepting must start the download service with the APK URL and file name. Ticking the box and
 * declining must store a skip marker in the nextUpdatePrompt preferences. start serves
 * stubs/update-server and sets up MainActivity before each test, and check runs one task to the
 * end and drains the main looper.
 */
package com.cyneza.browser.common;

import static com.cyneza.browser.TestServer.joinThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyneza.browser.R;
import com.cyneza.browser.TestServer;
import com.cyneza.browser.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
	MainActivity main;
	String versionXml;

	@Before
	public void start() throws Exception {
		TestServer.sdcard();
		versionXml = "http://" + TestServer.serve(new File("stubs/update-server")) + "/duo123/duo123Ver.xml";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		joinThreads(controller::setup);
		main = controller.get();
	}

	/** Runs the update check against url and returns the dialog it shows, or null. */
	AlertDialog check(String url) throws Exception {
		// Clearing the recorded dialogs first means a null result shows that this check opened
		// nothing, rather than returning a dialog left from an earlier check.
		ShadowAlertDialog.reset();
		UpdateVersion.UpdateTask task = new UpdateVersion(main).new UpdateTask();
		task.execute(url, main);
		// get blocks until the background work ends, and idling the main looper then runs whatever
		// the task posted to the main thread, such as showing the dialog.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsTheApk() throws Exception {
		AlertDialog dialog = check(versionXml);
		assertEquals("更新时间：2026-12-01", ((TextView) dialog.findViewById(R.id.uploadTime)).getText().toString());
		assertEquals("更新描述：修复若干问题", ((TextView) dialog.findViewById(R.id.remark)).getText().toString());
		dialog.findViewById(R.id.yes_bt).performClick();
		Intent download = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals("http://wap.portal.example/duo123/miidibrowser.apk", download.getStringExtra("downloadurl"));
		assertEquals("miidibrowser.apk", download.getStringExtra("filename"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void skippedOldOrUnreachableVersionsShowNoDialog() throws Exception {
		AlertDialog dialog = check(versionXml);
		dialog.findViewById(R.id.checkBox1).performClick();
		dialog.findViewById(R.id.no_bt).performClick();
		assertFalse(dialog.isShowing());
		// Ticking the box before declining stores 2 under nextUpdate, after which the same feed no
		// longer produces a dialog.
		assertEquals(2, main.getSharedPreferences("nextUpdatePrompt", Context.MODE_PRIVATE).getInt("nextUpdate", 0));
		assertNull(check(versionXml));

		File site = Files.createTempDirectory("server").toFile();
		// VersionCode 1 must not count as newer, and the preferences are cleared first so that the
		// skip marker cannot be why no dialog appears.
		Files.write(new File(site, "v.xml").toPath(), "<Version><VersionCode>1</VersionCode></Version>".getBytes());
		main.getSharedPreferences("nextUpdatePrompt", Context.MODE_PRIVATE).edit().clear().commit();
		assertNull(check("http://" + TestServer.serve(site) + "/v.xml"));
		// Nothing is expected to accept connections on port 1 of the loopback address, so a failed
		// fetch must also end without a dialog.
		assertNull(check("http://127.0.0.1:1/duo123/duo123Ver.xml"));
	}
}
