/*
 * Checks that DBHelper splits visited history rows into today, yesterday, week, month and earlier
 * groups at local-midnight borders, newest first, and that starting MainActivity purges rows older
 * than 90 days. Each test opens the database through the Robolectric application, adds rows with
 * visit and compares the URLs each query returns.
 */
package com.cyneza.browser.bookmark;

import static com.cyneza.browser.TestServer.joinThreads;
import static org.junit.Assert.assertEquals;

import com.cyneza.browser.TestServer;
import com.cyneza.browser.activity.MainActivity;
import com.cyneza.browser.entity.BookMark;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	DBHelper db;

	@Before
	public void open() {
		db = new DBHelper(RuntimeEnvironment.getApplication());
		db.open();
	}

	/** Adds a history row visited at time, in milliseconds. */
	void visit(String url, long time) {
		long id = db.add(url, url, "history");
		// add takes no time, so the time column is set afterwards through the id that add returns.
		db.getWritableDatabase().execSQL("UPDATE history SET time=? WHERE id=?", new Object[] { time, id });
	}

	/**
	 * Local midnight daysAgo days back, so dayStart(0) - 1 is the last millisecond of yesterday.
	 */
	static long dayStart(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	static List<String> urls(List<BookMark> list) {
		List<String> urls = new ArrayList<>();
		for (BookMark bookMark : list) {
			urls.add(bookMark.getUrl());
		}
		return urls;
	}

	@Test
	public void historyGroupsSplitAtDayBordersNewestFirst() {
		// Each group gets one row a millisecond before the next newer group's start and one on its
		// own oldest edge, for example week0 at dayStart(1) - 1 and week1 at dayStart(6), so a
		// border that is off by one moves a row.
		visit("today0", dayStart(0));
		visit("today1", dayStart(0) + 1000);
		visit("yesterday0", dayStart(0) - 1);
		visit("yesterday1", dayStart(1));
		visit("week0", dayStart(1) - 1);
		visit("week1", dayStart(6));
		visit("month0", dayStart(6) - 1);
		visit("month1", dayStart(29));
		visit("earlier0", dayStart(29) - 1);
		assertEquals(List.of("today1", "today0"), urls(db.getTodayHistorys()));
		assertEquals(List.of("yesterday0", "yesterday1"), urls(db.getYesterdayHistorys()));
		assertEquals(List.of("week0", "week1"), urls(db.getWeekHistorys()));
		assertEquals(List.of("month0", "month1"), urls(db.getMonthHistory()));
		assertEquals(List.of("earlier0"), urls(db.getEarlierHistory()));
	}

	@Test
	public void startPurgesHistoryOlderThan90Days() throws Exception {
		long day = 24 * 60 * 60 * 1000L;
		// One minute either side of the 90-day cutoff, so only the row on the older side should be
		// gone once MainActivity has started.
		visit("old", System.currentTimeMillis() - 90 * day - 60000);
		visit("kept", System.currentTimeMillis() - 90 * day + 60000);
		TestServer.sdcard();
		// joinThreads makes sure the threads started during setup have finished before the rows
		// are read again.
		joinThreads(Robolectric.buildActivity(MainActivity.class)::setup);
		db.open();
		assertEquals(List.of("kept"), urls(db.getEarlierHistory()));
	}
}
