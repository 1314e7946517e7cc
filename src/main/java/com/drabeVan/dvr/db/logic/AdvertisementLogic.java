/*
 * Stores and reads advertisement rows in the SQLite table t_advertisement through one shared
 * instance. Writes go from saveAdvertisement to operationDbSaveAdvertisement, which binds the
 * getObjectArgs array into the statement from getInsertOrReplaceSql. Reads run a query and turn
 * each row into an Advertisement with cursorToObject. Every database method takes a handle from
 * DatabaseHelper.getDB and passes it to DatabaseHelper.closeDB in a finally block, so no handle is
 * held between calls. The column constants feed the SQL builder and the cursor mapping, so a new
 * column must be added to the constants, the column list, the placeholders and getObjectArgs
 * together.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementLogic {

	/**
	 * Column names of t_advertisement; cursorToObject looks columns up by these names, so they
	 * must match the table schema exactly.
	 */
	public static final String TABLE_NAME = "t_advertisement";
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String SUMMARY = "summary";
	public static final String PIC = "pic";
	public static final String URL = "url";
	public static final String SORT_NO = "sort_no";
	public static final String TYPE = "type";
	public static final String SITE = "site";
	public static final String REMARK = "remark";

	private static AdvertisementLogic instance;

	private AdvertisementLogic() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the class
	 * keeps no other state besides the constants.
	 */
	public static AdvertisementLogic getInstance() {
		if (instance == null) {
			instance = new AdvertisementLogic();
		}
		return instance;
	}

	/**
	 * Returns false without opening the database when entity or context is null, otherwise the
	 * outcome of the single insert.
	 */
	public boolean saveAdvertisement(Advertisement entity, Context context) {
		boolean result = false;
		if (entity != null && context != null) {
			result = operationDbSaveAdvertisement(entity, context);
		}
		return result;
	}

	/**
	 * Saves one row at a time, each with its own open and close of the database; the per-row
	 * boolean results are not returned, so the caller cannot tell which rows were stored.
	 */
	public void saveAdvertisement(List<Advertisement> entities, Context context) {
		for (Advertisement advertisement : entities) {
			saveAdvertisement(advertisement, context);
		}
	}

	private boolean operationDbSaveAdvertisement(Advertisement entity,
			Context context) {
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		String insertStr = getInsertOrReplaceSql();
		Object[] attrs = getObjectArgs(entity);
		// Any exception from execSQL is printed and reported as false, and the finally block still
		// closes the handle.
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
	 * Returns null when context is null but an empty list when the table has no rows or the query
	 * throws, so callers must handle both.
	 */
	public List<Advertisement> findAll(Context context) {
		List<Advertisement> result = null;
		if (context != null) {
			result = operationDbFindAll(context);
		}
		return result;
	}

	/**
	 * Selects only rows whose type column is 2, the same value clearSlideAds deletes by.
	 */
	public List<Advertisement> findSilde(Context context) {
		List<Advertisement> result = null;
		if (context != null) {
			result = operationDbFindByType(context, 2);
		}
		return result;
	}

	/**
	 * Selects only rows whose type column is 1, the same value clearCoverAds deletes by, so the
	 * two numbers must change together.
	 */
	public List<Advertisement> findCover(Context context) {
		List<Advertisement> result = null;
		if (context != null) {
			result = operationDbFindByType(context, 1);
		}
		return result;
	}

	private List<Advertisement> operationDbFindAll(Context context) {
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		List<Advertisement> list = new ArrayList<Advertisement>();
		try {
			// Rows come back in the database's own order; nothing here sorts by sort_no.
			cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Advertisement row = cursorToObject(cursor);
					list.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the cursor on the path where reading a row threw before the close inside the
			// try was reached.
			if (cursor != null) {
				cursor.close();
			}
			DatabaseHelper.closeDB(db);
		}
		return list;
	}

	private List<Advertisement> operationDbFindByType(Context context, int type) {
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		List<Advertisement> list = new ArrayList<Advertisement>();
		try {
			// The int type is concatenated straight into the clause, giving for example "select *
			// from t_advertisement WHERE type = 2".
			cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE "
					+ TYPE + " = " + type, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Advertisement row = cursorToObject(cursor);
					list.add(row);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseHelper.closeDB(db);
		}
		return list;
	}

	/**
	 * Deletes every row whatever its type; returns false only if execSQL throws.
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

	public boolean clearCoverAds(Context context) {
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		try {
			db.execSQL(" DELETE FROM " + TABLE_NAME + " WHERE " + TYPE
					+ " = 1");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DatabaseHelper.closeDB(db);
		}
	}

	public boolean clearSlideAds(Context context) {
		SQLiteDatabase db = DatabaseHelper.getDB(context);
		try {
			db.execSQL(" DELETE FROM " + TABLE_NAME + " WHERE " + TYPE
					+ " = 2");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DatabaseHelper.closeDB(db);
		}
	}

	@SuppressWarnings("unused")
	private ContentValues objectToContentValues(Advertisement entity) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TITLE, entity.getTitle());
		contentValues.put(SUBTITLE, entity.getSubtitle());
		contentValues.put(SUMMARY, entity.getSummary());
		contentValues.put(PIC, entity.getPic());
		contentValues.put(URL, entity.getUrl());
		contentValues.put(SORT_NO, entity.getSortNo());
		contentValues.put(TYPE, entity.getType());
		contentValues.put(SITE, entity.getSite());
		contentValues.put(REMARK, entity.getRemark());
		return contentValues;
	}

	/**
	 * Produces "insert or replace into
	 * t_advertisement(title,subtitle,summary,pic,url,sort_no,type,site,remark )values
	 * (?,?,?,?,?,?,?,?,?)"; in SQLite a new row that clashes with a unique or primary key
	 * constraint replaces the existing one instead of failing.
	 */
	private String getInsertOrReplaceSql() {
		final StringBuffer insertSql = new StringBuffer();
		insertSql.append("insert or replace into ");
		insertSql.append(TABLE_NAME);
		insertSql.append("(");
		insertSql.append(TITLE);
		insertSql.append(",");
		insertSql.append(SUBTITLE);
		insertSql.append(",");
		insertSql.append(SUMMARY);
		insertSql.append(",");
		insertSql.append(PIC);
		insertSql.append(",");
		insertSql.append(URL);
		insertSql.append(",");
		insertSql.append(SORT_NO);
		insertSql.append(",");
		insertSql.append(TYPE);
		insertSql.append(",");
		insertSql.append(SITE);
		insertSql.append(",");
		insertSql.append(REMARK);
		insertSql.append(" )");
		insertSql.append("values (?,?,?,?,?,?,?,?,?)");
		return insertSql.toString();
	}

	/**
	 * The order here is title, subtitle, summary, pic, url, sort_no, type, site, remark, matching
	 * the placeholders in getInsertOrReplaceSql.
	 */
	private Object[] getObjectArgs(Advertisement entity) {
		return new Object[] { entity.getTitle(), entity.getSubtitle(),
				entity.getSummary(), entity.getPic(), entity.getUrl(),
				entity.getSortNo(), entity.getType(), entity.getSite(),
				entity.getRemark() };
	}

	/**
	 * Reads each column by name from the row the cursor currently points at, so the caller must
	 * have moved onto a row first; sort_no, type and site are read as ints and the rest as
	 * strings.
	 */
	private Advertisement cursorToObject(Cursor cursor) {
		Advertisement record = new Advertisement();
		record.setTitle((cursor.getString(cursor.getColumnIndex(TITLE))));
		record.setSubtitle((cursor.getString(cursor.getColumnIndex(SUBTITLE))));
		record.setSummary((cursor.getString(cursor.getColumnIndex(SUMMARY))));
		record.setPic((cursor.getString(cursor.getColumnIndex(PIC))));
		record.setUrl((cursor.getString(cursor.getColumnIndex(URL))));
		record.setSortNo((cursor.getInt(cursor.getColumnIndex(SORT_NO))));
		record.setType((cursor.getInt(cursor.getColumnIndex(TYPE))));
		record.setSite((cursor.getInt(cursor.getColumnIndex(SITE))));
		record.setRemark((cursor.getString(cursor.getColumnIndex(REMARK))));
		return record;
	}
}
