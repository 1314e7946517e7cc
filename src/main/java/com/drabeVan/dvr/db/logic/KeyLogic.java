/*
 * Stores a set of WeChat, QQ and Weibo app ids and secrets in the t_app_key table through one
 * shared instance. Saving binds six values into an insert-or-replace statement, so its column list
 * and argument array must keep the same order. Reading selects every row and keeps the last one
 * the cursor yields. Each operation gets a database from DatabaseHelper and passes it to
 * DatabaseHelper.closeDB in a finally block. Errors are printed and reported as false or null.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.OtherAppKey;

/**
 * 第三方APPkey 数据库操作类
 * 微信、微博、qq
 */

public class KeyLogic {
    /**
     * Table holding the keys. Each column constant below is both a column name and a ContentValues
     * key.
     */
    public static final String TABLE_NAME = "t_app_key";
    // 微信
    public static final String WEIXIN_APP_ID = "weixin_app_id";//用户appId
    public static final String WEIXIN_SECRET_ID = "weixin_secret_id";//用户secret
    // 微博
    public static final String WEIBO_APP_ID = "weibo_app_id";//用户appId
    public static final String WEIBO_SECRET_ID = "weibo_secret_id";//用户secret
    // qq
    public static final String QQ_APP_ID = "qq_app_id";//用户appId
    public static final String QQ_SECRET_ID = "qq_secret_id";//用户secret

    private KeyLogic() {
    }

    private static KeyLogic instance;

    /**
     * Created on the first call and shared afterwards; it holds no data of its own.
     */
    public static KeyLogic getInstance() {
        if (instance == null) {
            instance = new KeyLogic();
        }
        return instance;
    }

    /**
     * 保存
     *
     * @param obj     第三方key
     * @param context 上下文
     * @return 是否成功
     */
    public boolean saveOtherAppKey(OtherAppKey obj, Context context) {
        // Null arguments return false before any database access.
        if (obj == null || context == null) {
            return false;
        }
        return operationDbSaveOtherAppKey(obj, context);
    }

    /**
     * 数据库保存操作
     *
     * @param obj     第三方key
     * @param context 上下文
     * @return 是否成功
     */
    private boolean operationDbSaveOtherAppKey(final OtherAppKey obj, Context context) {
        // Obtained outside the try so that the finally block has the database to close on every
        // path.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        String sql = getInsertOrReplaceSql();
        Object[] bindArgs = getObjectArgs(obj);
        try {
            // The six bound values must line up one to one with the six columns listed in
            // getInsertOrReplaceSql.
            db.execSQL(sql, bindArgs);
            // finally closes the database before this true is returned. Any exception from execSQL
            // instead falls through to false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return false;
    }

    /**
     * Returns null for a null context, for an empty table, or when the query fails. Callers cannot
     * tell these cases apart from the result alone.
     */
    public OtherAppKey findOtherAppKey(Context context) {
        if (context == null) {
            return null;
        }
        return operationDbFindOtherAppKey(context);
    }

    /**
     * 数据库查询
     *
     * @param context 上下文
     * @return 查询结果
     */
    private OtherAppKey operationDbFindOtherAppKey(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        OtherAppKey otherAppKey = null;
        Cursor cursor = null;
        try {
            String cmd = "select * from " + TABLE_NAME;
            cursor = db.rawQuery(cmd, null);
            if (cursor != null) {
                // Each row overwrites otherAppKey, so with several rows the last one read is
                // returned, and with none the result stays null.
                while (cursor.moveToNext()) {
                    otherAppKey = cursorToObject(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // If mapping a row throws, the previous row's value, or null, is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        return otherAppKey;
    }


    /**
     * 清空数据库某张表
     *
     * @param context 上下文
     * @return 是否清除成功
     */
    public boolean clearTable(Context context) {
        // Removes all stored keys. After this, findOtherAppKey returns null until saveOtherAppKey
        // runs again.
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
     * 将第三方key转化成数据内容
     *
     * @param obj 第三方key
     * @return 对象的内容
     */
    private ContentValues objectToContentValues(OtherAppKey obj) {
        // Same column-to-value mapping as the insert, expressed as ContentValues keyed by column
        // name.
        ContentValues values = new ContentValues();
        values.put(WEIXIN_APP_ID, obj.getWeixinAppId());
        values.put(WEIXIN_SECRET_ID, obj.getWeixinSecretId());

        values.put(QQ_APP_ID, obj.getQqAppId());
        values.put(QQ_SECRET_ID, obj.getQqSecretId());

        values.put(WEIBO_APP_ID, obj.getWeiboAppId());
        values.put(WEIBO_SECRET_ID, obj.getWeiboSecretId());
        return values;
    }

    /**
     * 创建新建或替换语句
     *
     * @return sql语句
     */
    private String getInsertOrReplaceSql() {
        StringBuffer buffer = new StringBuffer();
        // Produces insert or replace into
        // t_app_key(weixin_app_id,weixin_secret_id,qq_app_id,qq_secret_id,weibo_app_id,weibo_secret_id
        // )values (?,?,?,?,?,?). Whether a second save replaces the earlier row or adds another
        // depends on the table's unique constraints.
        buffer.append("insert or replace into ").append(TABLE_NAME).append("(").
                append(WEIXIN_APP_ID).append(",").append(WEIXIN_SECRET_ID).append(",")
                .append(QQ_APP_ID).append(",")
                .append(QQ_SECRET_ID).append(",")
                .append(WEIBO_APP_ID).append(",")
                .append(WEIBO_SECRET_ID)
                .append(" )")
                .append("values (?,?,?,?,?,?)");
        return buffer.toString();
    }

    /**
     * 将第三方key 的属性存进数组
     *
     * @param obj 第三方key
     * @return 存进数组的属性
     */
    private Object[] getObjectArgs(final OtherAppKey obj) {
        // The order is WeChat, QQ, Weibo. This matches the column list in getInsertOrReplaceSql, not the
        // order the constants are declared in.
        return new Object[]{
                obj.getWeixinAppId(), obj.getWeixinSecretId(),
                obj.getQqAppId(), obj.getQqSecretId(),
                obj.getWeiboAppId(), obj.getWeiboSecretId()};
    }

    /**
     * cursor 转化成对象
     *
     * @param cursor cursor
     * @return 对象
     */
    private OtherAppKey cursorToObject(Cursor cursor) {
        OtherAppKey obj = new OtherAppKey();
        // Every field is read by column name, so the mapping holds whatever the table's column
        // order is.
        obj.setWeixinAppId(cursor.getString(cursor.getColumnIndex(WEIXIN_APP_ID)));
        obj.setWeixinSecretId(cursor.getString(cursor.getColumnIndex(WEIXIN_SECRET_ID)));
        obj.setQqAppId(cursor.getString(cursor.getColumnIndex(QQ_APP_ID)));
        obj.setQqSecretId(cursor.getString(cursor.getColumnIndex(QQ_SECRET_ID)));
        obj.setWeiboAppId(cursor.getString(cursor.getColumnIndex(WEIBO_APP_ID)));
        obj.setWeiboSecretId(cursor.getString(cursor.getColumnIndex(WEIBO_SECRET_ID)));
        return obj;
    }

}
