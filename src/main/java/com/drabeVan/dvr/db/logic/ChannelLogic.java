/*
 * Persists channel records (id, title, subtitle) in the t_channel SQLite table through one shared
 * instance. Each public method checks its arguments, then hands off to a private operationDb
 * method. That method gets a database from DatabaseHelper, runs one statement, and passes the
 * database to DatabaseHelper.closeDB in a finally block. Saving binds the channel's fields, in
 * column order, into an insert-or-replace statement. Reading walks a cursor and maps each row back
 * into a Channel by column name. Failures are printed and reported as false, or as an empty or
 * partial list when reading.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表 - 数据库操作
 */
public class ChannelLogic {

    /**
     * Table name used by every statement built in this class.
     */
    public static final String TABLE_NAME = "t_channel";

    /**
     * Column names, also used as ContentValues keys. Insert or replace only overwrites a row when
     * a uniqueness constraint in the table's schema conflicts; otherwise it adds a row.
     */
    public static final String CID = "c_id";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";


    private ChannelLogic() {

    }

    private static ChannelLogic instance;

    /**
     * Created lazily on the first call. The instance holds no data of its own, so every method
     * reads and writes the database afresh.
     */
    public static ChannelLogic getInstance() {

        if (instance == null) {
            instance = new ChannelLogic();
        }
        return instance;
    }

    /**
     * 保存一条数据.
     */
    public boolean saveChannel(Channel obj, Context context) {
        // Null input returns false without touching the database.
        if (obj == null || context == null) {
            return false;
        }
        return operationDbSaveChannel(obj, context);
    }

    /**
     * 保存数据列表
     */
    public void saveChannel(List<Channel> list, Context context) {
        // Each channel is saved in its own statement with no shared transaction, so a failure
        // midway leaves earlier channels stored. Per-item results are discarded, and a null list
        // throws NullPointerException from the loop.
        for (Channel info : list) {
            saveChannel(info, context);
        }
    }

    /**
     * 数据库保存操作
     */
    private boolean operationDbSaveChannel(final Channel obj, Context context) {
        // The database is fetched before the try, so finally can pass it to closeDB whether
        // execSQL succeeds or throws.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        String sql = getInsertOrReplaceSql();
        Object[] bindArgs = getObjectArgs(obj);
        try {
            // Values travel as bound parameters. For example, a channel with cid 5 and title News
            // is executed with args [5, News, its subtitle].
            db.execSQL(sql, bindArgs);
            // The finally block still runs before this true is returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return false;
    }

    /**
     * 删除一条数据
     */
    public boolean deleteChannel(int cid, Context context) {
        // Zero and negative ids are rejected before the database is opened.
        if (cid <= 0 || context == null) {
            return false;
        }
        return operationDbDelChannel(cid, context);
    }

    /**
     * 数据库删除操作
     */
    private boolean operationDbDelChannel(int cid, Context context) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        boolean isSuccess = true;
        try {
            db.beginTransaction();
            // cid is an int, so concatenation yields plain digits. For example, cid 7 gives delete
            // from t_channel where c_id =  7. An id with no matching row still counts as success.
            String sql = "delete from " + TABLE_NAME + " where c_id =  " + cid;
            db.execSQL(sql);
            // Without this call, endTransaction in finally would roll the delete back.
            db.setTransactionSuccessful();
            return isSuccess;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            // Runs on both paths: it commits only if setTransactionSuccessful was reached,
            // otherwise it rolls back.
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
        return isSuccess;
    }

    /**
     * 更新
     */
    public boolean modifyChannel(final int cid, final ContentValues values, Context context) {
        // Rejects non-positive ids and null values before opening the database.
        if (cid <= 0 || values == null || context == null) {
            return false;
        }
        return operationDbUpdateChannel(cid, values, context);
    }

    /**
     * 数据库保存更新
     */
    private boolean operationDbUpdateChannel(final int cid, final ContentValues values, final Context context) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        boolean isSuccess = true;
        try {
            db.beginTransaction();
            String whereClause = " c_id = ?";
            // The id is bound as a string argument. The affected-row count is ignored, so an id
            // matching no row still yields true.
            db.update(TABLE_NAME, values, whereClause, new String[]{"" + cid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
        return isSuccess;
    }

    /**
     * 查询
     */
    public List<Channel> findAllChannel(Context context) {
        // A null context returns null, while an empty table returns an empty list.
        if (context == null) {
            return null;
        }
        return operationDbFindChannel(context);
    }

    /**
     * 数据库查询
     */
    private List<Channel> operationDbFindChannel(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<Channel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String cmd = "select * from " + TABLE_NAME;
            // The query has no ORDER BY, so rows come back in no specified order.
            cursor = db.rawQuery(cmd, null);
            if (cursor != null) {
                // moveToNext starts before the first row, so the loop visits every row and an
                // empty table leaves the list empty.
                while (cursor.moveToNext()) {
                    list.add(cursorToObject(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Rows added before a failure stay in the list, so the caller can receive a partial
            // result.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        return list;
    }

    //清空整个表
    public boolean clearTable(Context context) {
        // Deletes every row with no transaction and no argument check.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        try {
            db.execSQL(" DELETE FROM " + TABLE_NAME);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return false;
    }

    /**
     * 对象转换initValues
     */
    private ContentValues objectToContentValues(final Channel obj) {
        // Maps each field to its column name, the shape that db.update takes.
        ContentValues values = new ContentValues();
        values.put(CID, obj.getCid());
        values.put(TITLE, obj.getTitle());
        values.put(SUBTITLE, obj.getSubtitle());
        return values;
    }

    /**
     * 新建或替换语句
     */
    private String getInsertOrReplaceSql() {
        // Builds insert or replace into t_channel(c_id,title,subtitle )values (?,?,?). The three
        // placeholders are filled by position from getObjectArgs.
        StringBuffer buffer = new StringBuffer();
        buffer.append("insert or replace into ").append(TABLE_NAME).append("(").
                append(CID).append(",").append(TITLE).append(",")
                .append(SUBTITLE).append(" )")
                .append("values (?,?,?)");
        return buffer.toString();
    }

    /**
     * 对象属性转换成参数数组
     */
    private Object[] getObjectArgs(final Channel obj) {
        // The order of values here must match the column order built in getInsertOrReplaceSql: c_id,
        // title, subtitle.
        return new Object[]{obj.getCid(), obj.getTitle(), obj.getSubtitle()};
    }

    /**
     * cursor 转化成对象
     */
    private Channel cursorToObject(Cursor cursor) {
        Channel obj = new Channel();
        // Columns are looked up by name, so the column order of select * does not matter. Each
        // named column must be present in the result.
        obj.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
        obj.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        obj.setSubtitle(cursor.getString(cursor.getColumnIndex(SUBTITLE)));
        return obj;
    }

}
