/*
 * Robolectric tests for the bookmark and history screen reached from MainActivity. Each test
 * starts the main activity and opens BookMarkActivity from the intent the main activity started
 * for a result. It then acts on the screen's lists and dialogs and checks both the toasts and the
 * database through a separate DBHelper. Results are fed back into MainActivity by hand to check
 * that the web view loads the chosen url.
 */
package com.cyneza.browser.activity;

import static com.cyneza.browser.TestServer.joinThreads;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ListView;

import com.cyneza.browser.R;
import com.cyneza.browser.TestServer;
import com.cyneza.browser.bookmark.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookMarkActivityTest {
	MainActivity main;
	WebView webView;
	DBHelper db;

	@Before
	public void start() throws Exception {
		// Set before MainActivity starts, so the files it writes at startup land in a temporary
		// folder.
		TestServer.sdcard();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// Waits for the threads MainActivity starts during setup and runs what they post, so each
		// test begins from a settled screen.
		joinThreads(controller::setup);
		main = controller.get();
		webView = main.findViewById(R.id.webview_id);
		db = new DBHelper(main);
		db.open();
	}

	@Test
	public void addBookmarkThenOverwriteIt() {
		webView.loadUrl("http://a/");
		// The first add of a new url succeeds; adding the same url again finds it and asks whether
		// to overwrite.
		shadowOf(main).clickMenuItem(R.id.main_menu_addbookmark);
		assertEquals("书签添加成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.main_menu_addbookmark);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("书签已存在", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("书签覆盖成功！", ShadowToast.getTextOfLatestToast());
		db.open();
		// Overwriting updates the existing row rather than adding one, so exactly one bookmark
		// remains.
		assertEquals(1, db.getAllBookMark().size());
		assertEquals("http://a/", db.getAllBookMark().get(0).getUrl());
	}

	@Test
	public void chooseDeleteAndClearBookmarks() {
		// Rows read back in id order, so positions 0, 1 and 2 are A, B and C.
		db.add("A", "http://a/", "bookmark");
		db.add("B", "http://b/", "bookmark");
		db.add("C", "http://c/", "bookmark");
		BookMarkActivity screen = open(R.id.bookmark_id);
		ListView list = screen.findViewById(R.id.bookmarkListView_id);
		assertEquals(3, list.getAdapter().getCount());

		// Menu item 1 at position 1 deletes B, leaving A and C.
		screen.onContextItemSelected(item(1, new AdapterContextMenuInfo(null, 1, 1)));
		assertEquals("书签删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, db.getAllBookMark().size());

		shadowOf(list).performItemClick(1);
		returnTo(screen, "http://c/");

		screen = open(R.id.bookmark_id);
		// Clearing goes through a confirmation dialog, and the empty-list view appears once the
		// table is empty.
		screen.findViewById(R.id.deleteall).performClick();
		confirm();
		assertEquals(0, db.getAllBookMark().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_bookmark).getVisibility());
		screen.findViewById(R.id.back).performClick();
		assertEquals(true, screen.isFinishing());
	}

	@Test
	public void historyTabChooseDeleteAndClear() {
		// With no history at all, the history tab shows its empty view.
		assertEquals(View.VISIBLE, historyTab(open(R.id.bookmark_id)).findViewById(R.id.no_history).getVisibility());
		db.add("A", "http://a/", "history");
		db.add("B", "http://b/", "history");
		// This menu item starts the screen itself, so open(0) only picks up the intent it started.
		shadowOf(main).clickMenuItem(R.id.main_menu_histroy_bookmark);
		BookMarkActivity screen = historyTab(open(0));
		ExpandableListView list = screen.findViewById(R.id.history_expandablelist_id);
		assertEquals(View.VISIBLE, list.getVisibility());
		// There are always five date groups; both rows were stamped just now, so both fall in
		// group 0, today.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// Menu item 1 on child 0 of group 0 deletes that row, leaving one row for today.
		screen.onContextItemSelected(item(1, new ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForChild(0, 0), 0)));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getTodayHistorys().size());
		// Menu item 0 on the same position opens the one remaining row, whichever of the two it
		// was.
		screen.onContextItemSelected(item(0, new ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForChild(0, 0), 0)));
		returnTo(screen, db.getTodayHistorys().get(0).getUrl());

		screen = historyTab(open(R.id.bookmark_id));
		screen.findViewById(R.id.deleteall).performClick();
		confirm();
		assertEquals(0, db.getTodayHistorys().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_history).getVisibility());
	}

	/**
	 * A button of 0 skips the click, for callers that have already caused the start.
	 */
	BookMarkActivity open(int button) {
		if (button != 0) {
			main.findViewById(button).performClick();
		}
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BookMarkActivity.class, intent).setup().get();
	}

	BookMarkActivity historyTab(BookMarkActivity screen) {
		screen.findViewById(R.id.history_bt).performClick();
		return screen;
	}

	void returnTo(BookMarkActivity screen, String url) {
		assertEquals(true, screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("url"));
		// Delivers the screen's result to MainActivity, as the framework does once the screen
		// finishes.
		shadowOf(main).receiveResult(shadowOf(screen).getResultIntent(), Activity.RESULT_OK,
				shadowOf(screen).getResultIntent());
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}

	void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Wraps a menu item so getMenuInfo returns the given positions, as a long press on a row would
	 * supply.
	 */
	static RoboMenuItem item(int id, ContextMenuInfo info) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
