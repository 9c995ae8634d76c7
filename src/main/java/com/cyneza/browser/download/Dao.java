/*
 * Keeps the download database in two tables. One holds finished downloads, stored as an AppInfo's
 * name, size, date and path. The other records each download thread's byte range and progress for
 * a url. Each method fetches the database from SQLiteOpenHelper when it runs, so no open call is
 * needed, and closeDb releases it.
 */
package com.cyneza.browser.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyneza.browser.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据库：已完成的下载 finished，以及每个下载线程的断点信息 download_info
 */
public class Dao extends SQLiteOpenHelper {

	public Dao(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE finished (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size TEXT, date TEXT, path TEXT)");
		// Each download thread gets its own row, so one url can have several rows; delete and
		// isHasInfors both act on all rows for a url.
		db.execSQL("CREATE TABLE download_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, compelete_size INTEGER, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveFinished(AppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("name", appInfo.getAppName());
		values.put("size", appInfo.getAppSize());
		values.put("date", appInfo.getDate());
		values.put("path", appInfo.getArchiveFilePath());
		getWritableDatabase().insert("finished", null, values);
	}

	/** 已完成的下载，最新的在前 */
	public List<AppInfo> getFinished() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		Cursor cursor = getReadableDatabase().query("finished",
				new String[] { "name", "size", "date", "path" }, null, null,
				null, null, "_id DESC");
		while (cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(cursor.getString(0));
			appInfo.setAppSize(cursor.getString(1));
			appInfo.setDate(cursor.getString(2));
			appInfo.setArchiveFilePath(cursor.getString(3));
			list.add(appInfo);
		}
		cursor.close();
		return list;
	}

	public void deleteFinished(String path) {
		// Removes every finished row with this path, not just one.
		getWritableDatabase().delete("finished", "path=?", new String[] { path });
	}

	/** 没有保存该地址的下载信息时返回true，即第一次下载 */
	public boolean isHasInfors(String url) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT count(*) FROM download_info WHERE url=?",
				new String[] { url });
		// count(*) always yields exactly one row, so moveToFirst cannot come back empty.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	public void delete(String url) {
		getWritableDatabase().delete("download_info", "url=?", new String[] { url });
	}

	public void closeDb() {
		close();
	}
}
