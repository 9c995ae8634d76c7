package com.cyneza.browser.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyneza.browser.R;
import com.cyneza.browser.common.CfgFile;
import com.cyneza.browser.common.HistoryHelper;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void sdcard() throws Exception {
		CfgFile.FILE_PATH_ROOT_SDCARD = Files.createTempDirectory("sdcard") + "/";
	}

	@Test
	public void startOpensHomePageAndWritesDefaultSearchHistory() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview_id);
		assertEquals("http://wap.portal.example/m123.html", shadowOf(webView).getLastLoadedUrl());
		assertArrayEquals(new String[] { "http://", "wap.", "wap.qq.com", "wap.sohu.com", "www.",
				"www..com", "www.baidu.com", "www.google.com", "www.sina.com" },
				HistoryHelper.getHelper(CfgFile.FILE_NAME_HISTORY_SEARCH).GetItems());
	}
}
