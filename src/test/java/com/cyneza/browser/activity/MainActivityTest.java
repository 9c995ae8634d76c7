/*
 * Robolectric tests for the browser's main screen. A page folder is served from a local HTTP
 * server, typed addresses go through the search box, and page events are fired straight at the web
 * view's client. Network status checks run on plain threads, so finish joins them and drains the
 * main looper before the search history and the history table are checked. Exit is tested by
 * turning System.exit into an exception.
 */
package com.cyneza.browser.activity;

import static com.cyneza.browser.TestServer.joinThreads;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyneza.browser.R;
import com.cyneza.browser.TestServer;
import com.cyneza.browser.bookmark.DBHelper;
import com.cyneza.browser.common.CfgFile;
import com.cyneza.browser.common.HistoryHelper;
import com.cyneza.browser.entity.BookMark;
import com.cyneza.browser.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The url the activity loads at startup and when the home button is pressed.
	 */
	static final String HOME = "http://wap.portal.example/m123.html";
	MainActivity activity;
	WebView webView;
	ShadowWebView web;
	String host;
	File site;

	@Before
	public void start() throws Exception {
		site = TestServer.sdcard();
		// The served folder is this same temporary folder, so page.html is reachable at
		// host/page.html.
		Files.write(new File(site, "page.html").toPath(), "<html>ok</html>".getBytes());
		host = TestServer.serve(site);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webview_id);
		web = shadowOf(webView);
	}

	@Test
	public void startOpensHomePageAndWritesDefaultSearchHistory() {
		assertEquals(HOME, web.getLastLoadedUrl());
		// Nine default entries are written to the search history file at first start.
		assertArrayEquals(new String[] { "http://", "wap.", "wap.qq.com", "wap.sohu.com", "www.",
				"www..com", "www.baidu.com", "www.google.com", "www.sina.com" }, searchHistory());
	}

	@Test
	public void typedAddressLoadsAndJoinsSearchHistoryWhenItAnswers200() throws Exception {
		search(host + "/page.html", false);
		assertEquals("http://" + host + "/page.html", web.getLastLoadedUrl());
		finish("http://" + host + "/page.html");
		assertTrue(Arrays.asList(searchHistory()).contains(host + "/page.html"));
		ListAdapter adapter = ((AutoCompleteTextView) activity.findViewById(R.id.searchcontent_id)).getAdapter();
		// The nine defaults plus the one page that answered 200.
		assertEquals(10, adapter.getCount());

		// A 404 answer keeps the address out of the search history.
		search(host + "/missing", true);
		finish("http://" + host + "/missing");
		assertFalse(Arrays.asList(searchHistory()).contains(host + "/missing"));

		// the status is fetched before the main looper runs the update
		search(host + "/page.html?2", false);
		// With idle false, the thread finishes its request while page.html still exists, and the
		// file is deleted before the looper runs. The address is still added, so the 200 already
		// fetched is what decides.
		joinThreads(() -> client().onPageFinished(webView, "http://" + host + "/page.html?2"), false);
		new File(site, "page.html").delete();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Arrays.asList(searchHistory()).contains(host + "/page.html?2"));
	}

	@Test
	public void addressRules() {
		// Blank input loads nothing, so the home page stays the last url loaded.
		search("  ", false);
		assertEquals(HOME, web.getLastLoadedUrl());
		search("http://" + host + "/page.html", true);
		assertEquals("http://" + host + "/page.html", web.getLastLoadedUrl());
		search("https://" + host + "/page.html", false);
		assertEquals("https://" + host + "/page.html", web.getLastLoadedUrl());
	}

	@Test
	public void finishedPagesAreKeptInHistoryOncePerUrl() throws Exception {
		String page = "http://" + host + "/page.html";
		finish(HOME);
		webView.loadUrl(page);
		finish(page);
		// a second visit, and the view moves on as it finishes: the finished page is the one kept
		joinThreads(() -> {
			client().onPageFinished(webView, page);
			webView.loadUrl("http://" + host + "/missing");
		});
		finish("http://" + host + "/missing");
		DBHelper db = new DBHelper(activity);
		db.open();
		List<BookMark> today = db.getTodayHistorys();
		// Exactly one row: the home page, the repeat visit and the missing page add none, and the
		// stored title is the url itself.
		assertEquals(1, today.size());
		assertEquals(page, today.get(0).getUrl());
		assertEquals(page, today.get(0).getTitle());
	}

	@Test
	public void bottomBarAndSearchBar() {
		web.pushEntryToHistory(HOME);
		web.pushEntryToHistory("http://a/");
		// ll01 to ll05 are back, forward, menu, reload and home, as the assertions below show.
		activity.findViewById(R.id.ll01).performClick();
		assertEquals(1, web.getGoBackInvocations());
		activity.findViewById(R.id.ll02).performClick();
		assertEquals(1, web.getGoForwardInvocations());
		activity.findViewById(R.id.ll04).performClick();
		assertEquals(1, web.getReloadInvocations());
		webView.loadUrl("http://a/");
		activity.findViewById(R.id.ll05).performClick();
		assertEquals(HOME, web.getLastLoadedUrl());
		activity.findViewById(R.id.ll03).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the window's options panel by reflection to count the menu items that ll03 opened.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		assertEquals(5, ReflectionHelpers.<Menu>getField(panel, "menu").size());

		View searchBar = activity.findViewById(R.id.search_ll);
		// The search bar hides while any page other than home starts, and reappears for the home
		// page.
		client().onPageStarted(webView, "http://a/", null);
		assertEquals(View.GONE, searchBar.getVisibility());
		client().onPageStarted(webView, HOME, null);
		assertEquals(View.VISIBLE, searchBar.getVisibility());
	}

	@Test
	public void loadErrorShowsMessageUntilABarButton() {
		TextView error = activity.findViewById(R.id.tv_id);
		// Error code -2 shows the general message and hides the web view behind the error text.
		client().onReceivedError(webView, -2, "", "http://a/");
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertEquals("您访问的网址不存在 ，或网络连接失败，请检查网络！", error.getText().toString());
		// Code -6 switches to the network-only message.
		client().onReceivedError(webView, -6, "", "http://a/");
		assertEquals("网络连接失败，请检查网络！", error.getText().toString());
		// The reload button clears the error and shows the web view again.
		activity.findViewById(R.id.ll04).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void backKeyWalksBackThenAsksToExit() {
		web.pushEntryToHistory(HOME);
		web.pushEntryToHistory("http://a/");
		// With an earlier history entry to go to, back steps back and consumes the key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(1, web.getGoBackInvocations());
		// The second press brings up the quit dialog instead.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());

		// Turns System.exit into a SecurityException so that confirming quit does not end the test
		// JVM. checkPermission is left empty so the manager can be installed and later removed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			// Always removed, so later tests run without it.
			System.setSecurityManager(null);
		}
		// Quitting stops the download service and finishes the activity before exiting.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuExitAsksToo() {
		shadowOf(activity).clickMenuItem(R.id.main_menu_out);
		assertEquals("确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	WebViewClient client() {
		return web.getWebViewClient();
	}

	/**
	 * Reads the search history file from the temporary folder set up in start.
	 */
	String[] searchHistory() {
		return HistoryHelper.getHelper(CfgFile.FILE_NAME_HISTORY_SEARCH).GetItems();
	}

	void search(String text, boolean byKeyboard) {
		AutoCompleteTextView input = activity.findViewById(R.id.searchcontent_id);
		input.setText(text);
		if (byKeyboard) {
			// byKeyboard sends the keyboard's search action; otherwise the search button is
			// clicked.
			input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		} else {
			activity.findViewById(R.id.search_bt).performClick();
		}
	}

	void finish(String url) throws InterruptedException {
		// Fires page-finished, waits for the status-check threads it starts, then runs the UI work
		// they posted.
		joinThreads(() -> client().onPageFinished(webView, url));
	}
}
