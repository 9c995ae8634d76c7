/*
 * Checks that the PACKAGE_ADDED receiver registered in the manifest resets the search history file
 * only when the added package is this app. packageAdded resolves the receivers Robolectric reads
 * from the manifest and calls onReceive directly. The test seeds one entry, shows that another
 * package leaves it in place, then shows that this app's package replaces it with the default
 * list.
 */
package com.cyneza.browser.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.cyneza.browser.TestServer;
import com.cyneza.browser.common.CfgFile;
import com.cyneza.browser.common.HistoryHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastTest {
	Application app = RuntimeEnvironment.getApplication();

	/** Delivers PACKAGE_ADDED to the receivers that the manifest registers for it, as Android would. */
	void packageAdded(String packageName) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
		// Exactly one receiver must match, so a missing or a second registration fails here.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(app, intent);
	}

	@Test
	public void packageAddedForThisAppResetsSearchHistory() throws Exception {
		TestServer.sdcard();
		HistoryHelper helper = HistoryHelper.getHelper(CfgFile.FILE_NAME_HISTORY_SEARCH);
		helper.addItem("mine.example");

		packageAdded("com.other.app");
		assertArrayEquals(new String[] { "mine.example" }, helper.GetItems());

		packageAdded("com.cyneza.browser");
		// The seeded entry is gone and the defaults come back in this order.
		assertArrayEquals(new String[] { "http://", "wap.", "www.", "www..com", "www.baidu.com", "www.google.com" },
				helper.GetItems());
	}
}
