/*
 * Records article click events in the SQLite table t_article_clicks and reads them back, through
 * one shared instance. saveArticleClicks checks its arguments and hands off to
 * operationDbSaveArticleClicks, which binds the getObjectArgs array into the statement built by
 * getInsertOrReplaceSql. findAll walks a cursor over the whole table and maps each row with
 * cursorToObject. Each operation gets its own handle from DatabaseHelper.getDB and releases it
 * with DatabaseHelper.closeDB in a finally block, so the public methods need no particular call
 * order.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.ArticleClicks;

import java.util.ArrayList;
import java.util.List;

public class ArticleClicksLogic {

	/**
	 * Column names of t_article_clicks; all seven are read back as strings in cursorToObject,
	 * including the coordinates and the click time.
	 */
	public static final String TABLE_NAME = "t_article_clicks";
	public static final String ARTICLE_ID = "article_id";
	public static final String ATTACH_ID = "attach_id";
	public static final String USER_ID = "user_id";
	public static final String IMEI = "imei";
	public static final String LOCATION_LONGITUDE = "location_longitude";
	public static final String LOCATION_LATITUDE = "location_latitude";
	public static final String CLICK_TIME = "click_time";

	private static ArticleClicksLogic instance;

	private ArticleClicksLogic() {
	}

	/**
	 * Creates the single instance on the first call and reuses it afterwards; the class holds no
	 * other state.
	 */
	public static ArticleClicksLogic getInstance() {
		if (instance == null) {
			instance = new ArticleClicksLogic();
		}
		return instance;
	}

	/**
	 * Returns false without opening the database when entity or context is null, otherwise the
	 * result of the insert.
	 */
	public boolean saveArticleClicks(ArticleClicks entity, Context context) {
		boolean result = false;
		if (entity != null && context != null) {
			result = operationDbSaveArticleClicks(entity, context);
		}
		return result;
	}

	private boolean operationDbSaveArticleClicks(ArticleClicks entity,
			Context context) {
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		String insertStr = getInsertOrReplaceSql();
		Object[] attrs = getObjectArgs(entity);
		// An exception from execSQL is printed and turned into false; the handle is closed either
		// way by the finally block.
		try {
			db.execSQL(insertStr, attrs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DatabaseHelper.closeDB(db);
		}
	}

	/**
	 * Returns null for a null context, otherwise a list that is empty when the table has no rows
	 * or the query fails.
	 */
	public List<ArticleClicks> findAll(Context context) {
		List<ArticleClicks> result = null;
		if (context != null) {
			result = operationDbFindAll(context);
		}
		return result;
	}

	private List<ArticleClicks> operationDbFindAll(Context context) {
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		List<ArticleClicks> list = new ArrayList<ArticleClicks>();
		try {
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ArticleClicks row = cursorToObject(cursor);
					list.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers the path where reading a row threw before the close inside the try was
			// reached.
			if (cursor != null) {
				cursor.close();
			}
			DatabaseHelper.closeDB(db);
		}
		return list;
	}

	/**
	 * Deletes every click row; true means execSQL completed, not that any row existed.
	 */
	public boolean clearTable(Context context) {
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		try {
			db.execSQL(" DELETE FROM " + TABLE_NAME);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DatabaseHelper.closeDB(db);
		}
	}

	@SuppressWarnings("unused")
	private ContentValues objectToContentValues(ArticleClicks entity) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ARTICLE_ID, entity.getArticleId());
		contentValues.put(ATTACH_ID, entity.getArticleId());
		contentValues.put(USER_ID, entity.getUserId());
		contentValues.put(IMEI, entity.getImei());
		contentValues.put(LOCATION_LONGITUDE, entity.getLocationLongitude());
		contentValues.put(LOCATION_LATITUDE, entity.getLocationLatitude());
		contentValues.put(CLICK_TIME, entity.getClickTime());
		return contentValues;
	}

	/**
	 * Builds "insert or replace into
	 * t_article_clicks(article_id,attach_id,user_id,imei,location_longitude,location_latitude,click_time
	 * )values (?,?,?,?,?,?,?)"; the seven placeholders are filled by position from getObjectArgs,
	 * so adding a column means changing both.
	 */
	private String getInsertOrReplaceSql() {
		final StringBuffer insertSql = new StringBuffer();
		insertSql.append("insert or replace into ");
		insertSql.append(TABLE_NAME);
		insertSql.append("(");
		insertSql.append(ARTICLE_ID);
		insertSql.append(",");
		insertSql.append(ATTACH_ID);
		insertSql.append(",");
		insertSql.append(USER_ID);
		insertSql.append(",");
		insertSql.append(IMEI);
		insertSql.append(",");
		insertSql.append(LOCATION_LONGITUDE);
		insertSql.append(",");
		insertSql.append(LOCATION_LATITUDE);
		insertSql.append(",");
		insertSql.append(CLICK_TIME);
		insertSql.append(" )");
		insertSql.append("values (?,?,?,?,?,?,?)");
		return insertSql.toString();
	}

	/**
	 * The order here is article_id, attach_id, user_id, imei, longitude, latitude, click_time,
	 * matching the placeholders in getInsertOrReplaceSql.
	 */
	private Object[] getObjectArgs(ArticleClicks entity) {
		return new Object[] { entity.getArticleId(), entity.getAttachId(),
				entity.getUserId(), entity.getImei(), entity.getLocationLongitude(),
				entity.getLocationLatitude(), entity.getClickTime() };
	}

	/**
	 * Looks up each column by name on the current row, so the caller must have moved the cursor
	 * onto a row first; the column order in the table does not matter.
	 */
	private ArticleClicks cursorToObject(Cursor cursor) {
		ArticleClicks record = new ArticleClicks();
		record.setArticleId((cursor.getString(cursor.getColumnIndex(ARTICLE_ID))));
		record.setAttachId((cursor.getString(cursor.getColumnIndex(ATTACH_ID))));
		record.setUserId((cursor.getString(cursor.getColumnIndex(USER_ID))));
		record.setImei((cursor.getString(cursor.getColumnIndex(IMEI))));
		record.setLocationLongitude((cursor.getString(cursor
				.getColumnIndex(LOCATION_LONGITUDE))));
		record.setLocationLatitude((cursor.getString(cursor
				.getColumnIndex(LOCATION_LATITUDE))));
		record.setClickTime((cursor.getString(cursor.getColumnIndex(CLICK_TIME))));
		return record;
	}
}
