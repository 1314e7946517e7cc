/*
 * Defines the app's SQLite schema and hands out one shared writable connection. onCreate creates
 * nine tables with create-if-not-exists, and onUpgrade runs onCreate again, so a version bump adds
 * missing tables but leaves existing ones with their old columns. getDB opens the database once
 * and counts callers, closeDB decrements that count and closes at zero, and clear closes
 * regardless of the count. All three are static synchronized methods, so they share one lock over
 * the static state.
 */
package com.drabeVan.dvr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 *    数据库帮助类，构建数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older database file is
	 * opened.
	 */
	public static final int DB_VERSION = 13; // 当前数据库版本

	private static final String DATABASE_NAME = "APP_DVR"; // 数据库文件的名字
	/**
	 * The single shared connection, null until the first getDB and again after the last closeDB or
	 * clear.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Number of getDB calls not yet matched by closeDB while the connection is open.
	 */
	private static int dbOpenCount = 0;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists t_advertisement ( " +
				"_id integer primary key autoincrement ," +
				"title text," +
				"subtitle text ," +
				"summary text, " +
				"pic text, " +
				"url text, " +
				"sort_no integer, " +
				"type integer, " +
				"site integer, " +
				"remark text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_upload_token( " +
				"_id integer primary key autoincrement ," +
				"endpoint text," +
				"access_key_id text ," +
				"access_key_secret text, " +
				"bucket text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		// Unlike the other tables, t_channel keys on c_id as a plain integer primary key without
		// autoincrement, so a supplied c_id is stored as the row id.
		db.execSQL("create table if not exists t_channel( " +
				"c_id integer primary key ," +
				"title text ," +
				"subtitle text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_article_clicks( " +
				"_id integer primary key autoincrement ," +
				"article_id text ," +
				"attach_id text ," +
				"user_id text ," +
				"imei text ," +
				"location_longitude text ," +
				"location_latitude text ," +
				"ip text ," +
				"click_time text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_article_local_data( " +
				"_id integer primary key autoincrement ," +
				"articleId text ," +
				"userId text ," +
				"userHeadpic text ," +
				"nickname text ," +
				"uploadTime text ," +
				"clickCount integer ," +
				"praiseCount integer ," +
				"favorityCount integer ," +
				"commentCount integer ," +
				"channelId text ," +
				"channelSubtitle text ," +
				"articleCategory text ," +
				"categorySubtitle text ," +
				"title text ," +
				"summary text ," +
				"commentSummary text ," +
				"coverImage text ," +
				"locationLongitude text ," +
				"locationLatitude text ," +
				"locationAddress text ," +
				"total integer ," +
				"type integer ," +
				"isTop integer ," +
				"isHot integer ," +
				"isRed integer ," +
				"favoriteFlag integer ," +
				"praiseFlag integer ," +
				"articleType integer, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_app_key( " +
				"_id integer primary key autoincrement ," +
				"weixin_app_id text ," +
				"weixin_secret_id text, " +
				"qq_app_id text, " +
				"qq_secret_id text, " +
				"weibo_app_id text, " +
				"weibo_secret_id text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_receive_message( " +
				"_id integer primary key autoincrement ," +
				"headpic text ," +
				"userId text ," +
				"nickName text ," +
				"publishTime text ," +
				"articleTitle text ," +
				"articleId text ," +
				"type text ," +
				"isRead text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_car_org( " +
				"_id integer primary key autoincrement ," +
				"province text ," +
				"city text ," +
				"carorg text ," +
				"lsprefix text ," +
				"lsnum text ," +
				"frameno text ," +
				"engineno text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
		db.execSQL("create table if not exists t_receive_app_message( " +
				"_id integer primary key autoincrement ," +
				"articleTitle text ," +
				"content text ," +
				"publishTime text , " +
				"articleId text , " +
				"url text , " +
				"isRead text, " +
				"backup1 text, " +
				"backup2 text, " +
				"backup3 text, " +
				"backup4 text, " +
				"backup5 text )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion) return;

		// Every statement in onCreate uses if not exists, so rerunning it on an existing file only
		// creates the tables that are absent.
		onCreate(db);
	}

	private void addIsReadColumn(SQLiteDatabase db) {
		String sql = "ALTER TABLE t_receive_message ADD isRead text";
		db.execSQL(sql);
	}


	private static DatabaseHelper getDatabaseHelper(Context context, String dbName) {
		return new DatabaseHelper(context, dbName);
	}

	/**
	 * The first call opens the file and sets the count to 1, and a second call returns the same
	 * object with the count at 2. The reset to 1 also covers a count left over after clear.
	 */
	public static synchronized SQLiteDatabase getDB(Context context) {
		dbOpenCount ++;
		if(db == null) {
			dbOpenCount = 1;
			db = getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
		}
		return db;
	}

	/**
	 * Two closeDB calls after those two getDB calls bring the count to 1, then to 0. Only at zero
	 * is the passed connection closed and the static field set to null, and a count driven below
	 * zero is clamped back to 0.
	 */
	public static synchronized void closeDB(SQLiteDatabase db) {
		dbOpenCount --;
		if(dbOpenCount <= 0) {
			dbOpenCount = 0;
			if(db != null) {
				db.close();
				// The parameter hides the static field, so the class name is needed to clear the
				// shared reference.
				DatabaseHelper.db = null;
			}
		}
	}

	/**
	 * Closes at once without touching dbOpenCount; the next getDB finds db null and resets the
	 * count.
	 */
	public static synchronized void clear() {
		if(db != null) {
			db.close();
			db = null;
		}
	}


}
