/*
 * Keeps pushed article messages in the t_receive_app_message table and tracks whether each has
 * been read. Saving writes every message as unread, whatever isRead the object carries.
 * modifyMessageIsRead later changes that flag by the row's _id, which the insert never sets and
 * which is read back from the table. Queries return either every message ordered by publishTime
 * descending or only rows with isRead 0, each mapped into a ReceiveAppMessage. Each operation gets
 * a database from DatabaseHelper and hands it to DatabaseHelper.closeDB in finally. Failure is
 * reported as false or as an empty list.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.ReceiveAppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 收取APP推送消息 - 数据库操作
 */

public class ReceiveAppMessageLogic {
    /**
     * Table name reused by every query and statement in this class.
     */
    public static final String TABLE_NAME = "t_receive_app_message";

    /**
     * _id is not listed in the insert, so its value comes from the table itself. cursorToObject
     * reads it, and the read-flag update matches on it.
     */
    public static final String _ID = "_id";
    public static final String TITLE = "articleTitle"; //文章标题
    public static final String CONTENT = "content";//文章内容
    public static final String PUBLISHTIME = "publishTime"; //发表时间
    public static final String ARTICLEID = "articleId";//文章id
    public static final String URL = "url";//超链接
    //是否已阅读，0表示未阅读
    public static final String IS_READ = "isRead";

    private ReceiveAppMessageLogic() {
    }

    private static ReceiveAppMessageLogic instance;

    /**
     * Created lazily on the first request and shared afterwards.
     */
    public static ReceiveAppMessageLogic getInstance() {
        if (instance == null) {
            instance = new ReceiveAppMessageLogic();
        }
        return instance;
    }

    /**
     * 保存数据
     *
     * @param obj     单次推送的消息
     * @param context 上下文
     * @return 是否成功保存
     */
    public boolean saveReceiveAppMessageBean(ReceiveAppMessage obj, Context context) {
        // Returns false for null input without opening the database.
        if (obj == null || context == null) {
            return false;
        }
        return operationDbSaveReceiveAppMessageBean(obj, context);
    }

    /**
     * 保存数据列表
     */
    public void saveReceiveAppMessageBean(List<ReceiveAppMessage> list, Context context) {
        // Saves items one at a time with no enclosing transaction. Each item gets its own database
        // open and close, and per-item results are dropped.
        for (ReceiveAppMessage info : list) {
            saveReceiveAppMessageBean(info, context);
        }
    }

    /**
     * 数据库保存操作
     *
     * @param obj     单次推送的消息
     * @param context 上下文
     * @return 是否保存成功
     */
    private boolean operationDbSaveReceiveAppMessageBean(final ReceiveAppMessage obj, Context context) {
        // Obtained before the try so that finally can close it after success or failure.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        String sql = getInsertOrReplaceSql();
        Object[] bindArgs = getObjectArgs(obj);
        try {
            // Text fields travel as bound parameters, so quotes in a title or content need no
            // escaping.
            db.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return false;
    }

    /**
     * 查询
     *
     * @param context 上下文
     * @return 全部推送的消息
     */
    public List<ReceiveAppMessage> findAll(Context context) {
        // Returns null for a null context and an empty list for an empty table.
        if (context == null) {
            return null;
        }
        return operationDbFindAll(context);
    }

    /**
     * 数据库查询
     *
     * @param context 上下文
     * @return 未读
     */
    public List<ReceiveAppMessage> findDataByIsNoRead(Context context) {
        // A null context returns null. Otherwise the list holds only rows whose isRead is 0.
        if (context == null) {

            return null;
        }
        return operationDbFindByIsNoRead(context);
    }


    /**
     * 数据库查询
     *
     * @param context 上下文
     * @return 全部推送的消息
     */
    private List<ReceiveAppMessage> operationDbFindAll(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<ReceiveAppMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Builds select * from t_receive_app_message ORDER BY publishTime DESC, so the largest
            // publishTime values come first.
            String cmd = "select * from " + TABLE_NAME + " ORDER BY " + PUBLISHTIME + " DESC ";
            cursor = db.rawQuery(cmd, null);
            if (cursor != null) {
                // An empty table leaves the list empty rather than null.
                while (cursor.moveToNext()) {
                    list.add(cursorToObject(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Rows mapped before a failure stay in the returned list.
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
     * 数据库查询
     *
     * @param context 上下文
     * @return 未阅读的消息
     */
    private List<ReceiveAppMessage> operationDbFindByIsNoRead(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<ReceiveAppMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Gives select * from t_receive_app_message WHERE isRead = 0. There is no ORDER BY, so
            // unread rows come back in no specified order.
            String cmd = "select * from " + TABLE_NAME + " WHERE " + IS_READ + " = " + 0;
            cursor = db.rawQuery(cmd, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursorToObject(cursor));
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
     * 清空表
     */
    public boolean clearTable(Context context) {
        // Deletes every message, read or not, outside any transaction.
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
    private ContentValues objectToContentValues(final ReceiveAppMessage obj) {
        // Maps the message fields to their columns, including the object's own isRead value.
        ContentValues values = new ContentValues();
        values.put(TITLE, obj.getArticleTitle());
        values.put(CONTENT, obj.getContent());
        values.put(PUBLISHTIME, obj.getPublishTime());
        values.put(ARTICLEID, obj.getArticleId());
        values.put(URL, obj.getUrl());
        values.put(IS_READ, obj.getIsRead());
        return values;
    }

    /**
     * 新建或替换语句
     */
    private String getInsertOrReplaceSql() {
        StringBuffer buffer = new StringBuffer();
        // Lists six columns and leaves out _id, so the table supplies _id for each new row.
        buffer.append("insert or replace into ").append(TABLE_NAME).append("(").
                append(TITLE).append(",").append(CONTENT).append(",").append(PUBLISHTIME).append(",")
                .append(ARTICLEID).append(",")
                .append(URL).append(",")
                .append(IS_READ).append(" )")
                .append("values (?,?,?,?,?,?)");
        return buffer.toString();
    }

    /**
     * 对象属性转换成参数数组，新消息记为未阅读
     */
    private Object[] getObjectArgs(final ReceiveAppMessage obj) {
        // The last argument is the literal 0 and lands in isRead, so even a message whose
        // getIsRead is 1 is stored as unread.
        return new Object[]{obj.getArticleTitle(), obj.getContent(), obj.getPublishTime(), obj.getArticleId(), obj.getUrl(), 0};
    }

    /**
     * cursor 转化成对象
     */
    private ReceiveAppMessage cursorToObject(Cursor cursor) {
        ReceiveAppMessage obj = new ReceiveAppMessage();
        // _id is read back here so the object can later be passed to modifyMessageIsRead.
        obj.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
        obj.setArticleTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        obj.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        obj.setPublishTime(cursor.getString(cursor.getColumnIndex(PUBLISHTIME)));
        obj.setArticleId(cursor.getString(cursor.getColumnIndex(ARTICLEID)));
        obj.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
        // isRead comes back as an int, where 0 means unread.
        obj.setIsRead(cursor.getInt(cursor.getColumnIndex(IS_READ)));
        return obj;
    }

    /**
     * 更新 - 单独修改已阅读未阅读状态
     */
    public boolean modifyMessageIsRead(Context context, ReceiveAppMessage appMessage) {
        if (context == null || appMessage == null) {
            return false;
        }
        // An id that matches no row updates nothing, yet the method still returns true.
        int _id = appMessage.getId();
        ContentValues values = new ContentValues();
        // Only isRead is put, so the update leaves every other column untouched.
        values.put(IS_READ, appMessage.getIsRead());
        return operationDbUpdateMessageIsRead(context, _id, values);
    }

    /**
     * 数据库保存更新 - 单独修改已阅读未阅读状态
     */
    private boolean operationDbUpdateMessageIsRead(final Context context, final int _id, final ContentValues values) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        boolean isSuccess = true;
        try {
            db.beginTransaction();
            String whereClause = " _id = ?";
            // The affected-row count is discarded; success only means that no exception was
            // thrown.
            db.update(TABLE_NAME, values, whereClause, new String[]{"" + _id});
            // Marks the transaction for commit. endTransaction in finally commits it, or rolls
            // back if an exception skipped this line.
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


}
