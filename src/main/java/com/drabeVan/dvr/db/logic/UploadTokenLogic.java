/*
 * Keeps upload settings in the t_upload_token table, carrying them in and out as a UserNote bean
 * through one lazily created shared instance. A save builds an insert-or-replace of four columns
 * from the bean's title, content, author and date getters, and a read maps the same columns back
 * into the matching setters, so a saved bean comes back with those four fields filled. Each
 * operation opens a database from DatabaseHelper.getDB and closes it in a finally block, printing
 * any error so callers see false or null.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.traffic.UserNote;

public class UploadTokenLogic {
    // 单实例
    private static UploadTokenLogic instance = null;
    /**
     * Every statement in this class targets this table name.
     */
    public static final String TABLE_NAME = "t_upload_token";

    public static final String ENDPOINT = "endpoint";
    public static final String ACCESS_KEY_ID = "access_key_id";
    public static final String ACCESS_KEY_SECRET = "access_key_secret";
    public static final String BUCKET = "bucket";

    private UploadTokenLogic() {

    }

    /**
     * The instance is created on the first call and reused after that; it holds no other state.
     */
    public static UploadTokenLogic getInstance() {
        if (instance == null) {
            instance = new UploadTokenLogic();
        }
        return instance;
    }

    /**
     * 新增上传服务器的token
     *
     */
    public boolean saveUploadToken(UserNote modelBean, Context context) {
        // A null bean or context returns false without opening the database.
        if ((modelBean != null) && (context != null)) {
            return operationDbSaveUploadToken(modelBean, context);
        }
        return false;
    }

    /**
     * 执行DB操作 插入一条Token
     */
    private boolean operationDbSaveUploadToken(UserNote modelBean, Context context) {
        // A connection is obtained for each call and closed in finally even if execSQL throws.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        boolean isSaveSuccess = false;

        //创建sql语句
        String sql = getInsertOrReplaceSql();
        Object[] args = getObjectArgs(modelBean);
        try {
            // Whether an older row is replaced or a second one added depends on the table's unique
            // constraints; findUploadToken reads only the first row either way.
            db.execSQL(sql, args); //执行sql语句
            isSaveSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSaveSuccess = false;
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return isSaveSuccess;
    }
    
    /**
     * 查询存储的上传token
     *
     * @return 返回查询到的token信息
     */
    public UserNote findUploadToken(Context context) {
        if (context == null) {
            return null;
        }
        return operationDbFindUploadToken(context);
    }

    /**
     * 查询token信息
     */
    private UserNote operationDbFindUploadToken(Context context) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        UserNote model = null;

        try {
            cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            // moveToFirst is false on an empty table, which leaves model null; when several rows
            // exist, only the first in default order is mapped.
            if (cursor != null && cursor.moveToFirst()) {
                // 只读取第一条数据
                model = cursorToObject(cursor);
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
        return model;
    }

    /**
     * 删除上传token
     */
    public boolean clearTable(Context context) {
        // Returns true whenever the DELETE runs without throwing, including on an already empty
        // table.
        boolean isDeleteSucc;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        try {
            // 删除表中所有数据
            String action = " DELETE FROM " + TABLE_NAME;
            db.execSQL(action);
            isDeleteSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
            isDeleteSucc = false;
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return isDeleteSucc;
    }

    private ContentValues objectToContentValues(UserNote modelBean) {
        ContentValues values = new ContentValues();
        values.put(ENDPOINT, modelBean.getTitle());
        values.put(ACCESS_KEY_ID, modelBean.getContent());
        values.put(ACCESS_KEY_SECRET, modelBean.getAuthor());
        values.put(BUCKET, modelBean.getDate());
        return values;

    }

    /**
     * Yields insert or replace into t_upload_token(endpoint,access_key_id,access_key_secret,bucket
     * )values (?,?,?,?).
     */
    private String getInsertOrReplaceSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("insert or replace into ").append(TABLE_NAME).append("(")
                .append(ENDPOINT).append(",")
                .append(ACCESS_KEY_ID).append(",")
                .append(ACCESS_KEY_SECRET).append(",")
                .append(BUCKET).append(" )")
                .append("values (?,?,?,?)");
        return sb.toString();
    }

    private Object[] getObjectArgs(UserNote modelBean) {
        // Order must match getInsertOrReplaceSql: endpoint, access_key_id, access_key_secret, bucket.
        return new Object[] {
                modelBean.getTitle(),
                modelBean.getContent(),
                modelBean.getAuthor(),
                modelBean.getDate(),
        };
    }

    /**
     * Reverses getObjectArgs column by column, endpoint into title, access_key_id into content,
     * access_key_secret into author and bucket into date, looking each column up by name.
     */
    private UserNote cursorToObject(Cursor cursor) {
        UserNote bean = new UserNote();

        bean.setTitle(cursor.getString(cursor.getColumnIndex(ENDPOINT)));
        bean.setContent(cursor.getString(cursor.getColumnIndex(ACCESS_KEY_ID)));
        bean.setAuthor(cursor.getString(cursor.getColumnIndex(ACCESS_KEY_SECRET)));
        bean.setDate(cursor.getString(cursor.getColumnIndex(BUCKET)));
        return bean;
    }


}
