/*
 * Stores bookmarks and browsing history in one SQLite file and maps rows to BookMark objects. open
 * must be called before any other method, because every query goes through the db field it sets.
 * Every write stamps the row with the current time, and the history readers split that time into
 * five consecutive day-based windows that together cover every possible timestamp.
 */
package com.cyneza.browser.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyneza.browser.entity.BookMark;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 书签表 bookmark 和历史记录表 history，两表结构相同：id, title, url, time（毫秒）
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * One day in milliseconds, 86,400,000; the long literal keeps 90 * DAY in long arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, "browser.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : new String[] { "bookmark", "history" }) {
			db.execSQL("CREATE TABLE " + table
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, time INTEGER)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	private ContentValues values(String title, String url) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		// Both add and update use this, so an update also moves the row into the current day's
		// history window.
		values.put("time", System.currentTimeMillis());
		return values;
	}

	/** 添加一条记录，返回行号，失败时为-1 */
	public Long add(String title, String url, String table) {
		return db.insert(table, null, values(title, url));
	}

	/** 修改标题和地址，并记下当前时间 */
	public boolean update(Long id, String title, String url, String table) {
		return db.update(table, values(title, url), "id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/** 地址已存在时返回其id，否则返回0 */
	public Long isExist(String url, String table) {
		Cursor cursor = db.query(table, new String[] { "id" }, "url=?",
				new String[] { url }, null, null, null);
		// When several rows share the url, the id of whichever row the query returns first is
		// used.
		long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return id;
	}

	public boolean delete(long id, String table) {
		return db.delete(table, "id=?", new String[] { String.valueOf(id) }) > 0;
	}

	public void deleteall(String table) {
		db.delete(table, null, null);
	}

	public List<BookMark> getAllBookMark() {
		return query("bookmark", null, null, "id");
	}

	// 今天0点往前推days天的时间
	private long dayStart(int days) {
		// Example: with days 1 this yields yesterday at local midnight; Calendar rolls the month
		// or year back as needed.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTimeInMillis();
	}

	private List<BookMark> historyBetween(long from, long to) {
		// The window is half-open, including from and excluding to, so a row stamped exactly at
		// midnight belongs only to the later day.
		return query("history", "time>=? AND time<?", new String[] {
				String.valueOf(from), String.valueOf(to) }, "time DESC");
	}

	public List<BookMark> getTodayHistorys() {
		return historyBetween(dayStart(0), Long.MAX_VALUE);
	}

	public List<BookMark> getYesterdayHistorys() {
		return historyBetween(dayStart(1), dayStart(0));
	}

	/** 最近一周里今天和昨天以外的记录 */
	public List<BookMark> getWeekHistorys() {
		// Runs from midnight six days ago up to yesterday's midnight, which covers the five days
		// from two to six days back.
		return historyBetween(dayStart(6), dayStart(1));
	}

	/** 最近一月里最近一周以外的记录 */
	public List<BookMark> getMonthHistory() {
		return historyBetween(dayStart(29), dayStart(6));
	}

	public List<BookMark> getEarlierHistory() {
		// With Long.MIN_VALUE as the lower bound, no timestamp falls outside the five windows.
		return historyBetween(Long.MIN_VALUE, dayStart(29));
	}

	/** 删除90天以前的历史记录 */
	public void deleteOutDate() {
		// The cutoff is measured from now, not from midnight: 90 * DAY puts it 7,776,000,000 ms
		// before the current instant.
		db.delete("history", "time<?", new String[] { String
				.valueOf(System.currentTimeMillis() - 90 * DAY) });
	}

	private List<BookMark> query(String table, String selection,
			String[] args, String orderBy) {
		List<BookMark> list = new ArrayList<BookMark>();
		Cursor cursor = db.query(table, new String[] { "id", "title", "url" },
				selection, args, null, null, orderBy);
		while (cursor.moveToNext()) {
			BookMark bookMark = new BookMark();
			bookMark.setId(cursor.getLong(0));
			bookMark.setTitle(cursor.getString(1));
			bookMark.setUrl(cursor.getString(2));
			list.add(bookMark);
		}
		cursor.close();
		return list;
	}
}
