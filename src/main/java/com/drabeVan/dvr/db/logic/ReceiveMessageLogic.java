/*
 * Stores and reads the received comment and like messages in the t_receive_message SQLite table
 * through one lazily created shared instance. Public methods hand off to private operationDb*
 * methods, each of which opens a database from DatabaseHelper.getDB, runs one statement and closes
 * it in a finally block. Inserts combine getInsertOrReplaceSql with getObjectArgs, which must list
 * the same eight columns in the same order, and every query maps rows back with cursorToObject.
 * The find, single save and read-state methods return null or false at once for a null context,
 * while the clear methods pass the context straight on. Errors are caught and printed, so callers
 * get false, null or an empty list rather than an exception.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.ReceiveMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我的消息
 */
public class ReceiveMessageLogic {
    // 单实例
    private static ReceiveMessageLogic instance = null;
    /**
     * Every statement in this class is built against this table name.
     */
    public static final String TABLE_NAME = "t_receive_message";

    // 主键id
    public static final String _ID = "_id";

    public static final String HEADPIC = "headpic"; //头像
    public static final String USER_ID = "userId"; //用户UserId
    public static final String NICK_NAME = "nickName"; //昵称
    public static final String PUBLISH_TIME = "publishTime"; //时间
    public static final String ARTICLE_TITLE = "articleTitle"; //标题
    public static final String ARTICLE_ID = "articleId"; //文章ID
    /**
     * clearCommentMe and clearPraiseMe hard-code 1 and 2 in their WHERE clauses, so new type
     * values need their own delete methods.
     */
    public static final String TYPE = "type"; //消息类型    1：评论    2：点赞
    /**
     * findDataByIsNoRead selects on the literal 0 here, and modifyMessageIsRead is the only method
     * that changes this column after insert.
     */
    public static final String IS_READ = "isRead"; //是否已阅读  0:未阅读    1：已阅读


    private ReceiveMessageLogic() {

    }

    /**
     * The instance is created on the first call and reused after that; it holds no other state, so
     * all callers share the same helper.
     */
    public static ReceiveMessageLogic getInstance() {
        if (instance == null) {
            instance = new ReceiveMessageLogic();
        }
        return instance;
    }

    /**
     * 新增单条ReceiveMessageBean
     *
     * @param modelBean 待新增的ReceiveMessageBean
     * @param context 上下文
     * @return 新增成功返回 true , 其他返回 false
     */
    public boolean saveReceiveMessageBean(ReceiveMessage modelBean, Context context) {
        // A null bean or context returns false without opening the database.
        if ((modelBean != null) && (context != null)) {
            return operationDbSaveReceiveMessageBean(modelBean, context);
        }
        return false;
    }

    /**
     * 新增多条ReceiveMessage
     *
     * @param modelList 待新增ReceiveMessage集合
     */
    public void saveReceiveMessageBean(List<ReceiveMessage> modelList, Context context) {
        // Each item goes through the single-item overload, so null items are skipped and failed
        // inserts are ignored with no result reported; a null list throws NullPointerException
        // from the loop.
        for (ReceiveMessage model : modelList) {
            saveReceiveMessageBean(model, context);
        }
    }

    /**
     * 执行DB操作 插入一条ReceiveMessage
     */
    private boolean operationDbSaveReceiveMessageBean(ReceiveMessage modelBean, Context context) {
        // A connection is obtained for each call and released by closeDB in finally, even when
        // execSQL throws.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        boolean isSaveSuccess = false;

        //创建sql语句
        String sql = getInsertOrReplaceSql();
        Object[] args = getObjectArgs(modelBean);
        try {
            // Insert or replace only deletes an existing row when the new values conflict with a
            // unique constraint of the table, so whether this updates or adds a row depends on the
            // table definition.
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
     * 查询所有存储的关于我的信息(包括评论+点赞)
     *
     * @return 返回查询到的ReceiveMessage列表
     */
    public List<ReceiveMessage> findAll(Context context) {
        if (context == null) {
            return null;
        }
        return operationDbFindAll(context);
    }

    /**
     * 依据数据类型查询关于我的信息(评论或者点赞，依据时间排序)
     *
     * @return 返回查询到的信息列表
     */
    public List<ReceiveMessage> findDataByType(Context context, int type) {
        if (context == null) {
            return null;
        }
        return operationDbFindByType(context, type);
    }

    /**
     * 查询当前未读的信息
     *
     * @return 返回查询到ReceiveMessage信息
     */
    public List<ReceiveMessage> findDataByIsNoRead(Context context) {
        if (context == null) {
            return null;
        }
        return operationDbFindByIsNoRead(context);
    }

    /**
     * 依据UserId,文章ID和当前的数据类型(评论或者点赞)
     */
    public ReceiveMessage findDataByUserIdAndArticlId(Context context, String userId, String articleId, int type) {
        if (context == null) {
            return null;
        }
        return operationDbFindByUserIdAndArticleId(context, userId, articleId, type);
    }

    /**
     * 查询所有的关于我的信息
     */
    private List<ReceiveMessage> operationDbFindAll(Context context) {
        List<ReceiveMessage> modelList = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        try {
            // No ORDER BY is applied, so rows come back in the database's default order.
            cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ReceiveMessage bean = cursorToObject(cursor);
                    modelList.add(bean);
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
        return modelList;
    }

    /**
     * 依据当前类型查询关于我的信息(评论或者点赞)
     * 评论是：pubType = 1
     * 点赞是：pubType = 2
     */
    private List<ReceiveMessage> operationDbFindByType(Context context, int pubType) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getDB(context);

        List<ReceiveMessage> modelList = new ArrayList<>(); //返回的数据

        try {
            // pubType is an int, so it becomes a numeric literal; for type 2 the statement reads
            // select * from t_receive_message WHERE type = 2 ORDER BY publishTime DESC.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE " + TYPE + " = " + pubType + " ORDER BY " + PUBLISH_TIME + " DESC ", null);
            if (cursor != null) {
                //遍历回来的数据并且存在实体类中
                while (cursor.moveToNext()) {
                    ReceiveMessage model = cursorToObject(cursor);
                    modelList.add(model);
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
        return modelList;
    }


    /**
     * 查询当前未读的信息
     */
    private List<ReceiveMessage> operationDbFindByIsNoRead(Context context) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getDB(context);

        List<ReceiveMessage> modelList = new ArrayList<>(); //返回的数据

        try {
            // Rows whose isRead holds 1 or any value other than 0 are excluded, and no ordering is
            // requested.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE " + IS_READ + " = " + "0", null);
            if (cursor != null) {
                //遍历回来的数据并且存在实体类中
                while (cursor.moveToNext()) {
                    ReceiveMessage model = cursorToObject(cursor);
                    modelList.add(model);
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
        return modelList;
    }

    /***
     * 查询数据表，依据当前UserId、文章ID和当前的数据类型（评论或点赞），返回最后一条匹配的数据
     */
    private ReceiveMessage operationDbFindByUserIdAndArticleId(Context context, String userId, String articleId,int type) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        ReceiveMessage model = null; //返回的数据
        // userId and articleId are bound as ? arguments while type is concatenated; String.valueOf
        // turns a null id into the text null, which only matches rows storing that text.
        try {
            // 字符串参数以绑定方式传入
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE " + USER_ID + " = ?" + " AND " + ARTICLE_ID + " = ?" + " AND " + TYPE + " = "  + type,
                    new String[]{String.valueOf(userId), String.valueOf(articleId)});
            if (cursor != null) {
                //遍历回来的数据并且存在实体类中
                while (cursor.moveToNext()) {
                    // Each matching row overwrites model, so the last row in cursor order is
                    // returned, and null when nothing matches.
                    model = cursorToObject(cursor);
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
        return model;
    }



    /**
     * 删除所有的关于我的信息
     */
    public boolean clearTable(Context context) {
        // Every row is removed whatever its type or read state; false comes back only when execSQL
        // throws.
        boolean isDeleteSucc = false;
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

    /**
     * 删除评论
     */
    public boolean clearCommentMe(Context context) {
        boolean isDeleteSucc = false;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        try {
            // 删除表中评论类型的数据
            String action = " DELETE FROM " + TABLE_NAME + " WHERE " + TYPE +" = 1" ;
            // Only type 1 rows go, so likes and their read state stay as they are.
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

    /**
     * 删除点赞
     */
    public boolean clearPraiseMe(Context context) {
        boolean isDeleteSucc = false;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        try {
            // 删除表中点赞类型的数据
            String action = " DELETE FROM " + TABLE_NAME + " WHERE " + TYPE +" = 2" ;
            // Only type 2 rows go, so comments stay.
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

    private ContentValues objectToContentValues(ReceiveMessage modelBean) {
        ContentValues values = new ContentValues();
        values.put(HEADPIC, modelBean.getHeadpic());
        values.put(USER_ID, modelBean.getUserId());
        values.put(NICK_NAME, modelBean.getNickName());
        values.put(PUBLISH_TIME, modelBean.getPublishTime());
        values.put(ARTICLE_TITLE, modelBean.getArticleTitle());
        values.put(ARTICLE_ID, modelBean.getArticleId());
        values.put(TYPE, modelBean.getType());
        values.put(IS_READ, modelBean.getIsRead());
        return values;
    }

    /**
     * Yields insert or replace into
     * t_receive_message(headpic,userId,nickName,publishTime,articleTitle,articleId,type,isRead
     * )values (?,?,?,?,?,?,?,?); _id is not among the written columns.
     */
    private String getInsertOrReplaceSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("insert or replace into ").append(TABLE_NAME).append("(")
                .append(HEADPIC).append(",")
                .append(USER_ID).append(",")
                .append(NICK_NAME).append(",")
                .append(PUBLISH_TIME).append(",")
                .append(ARTICLE_TITLE).append(",")
                .append(ARTICLE_ID).append(",")
                .append(TYPE).append(",")
                .append(IS_READ).append(" )")
                .append("values (?,?,?,?,?,?,?,?)");
        return sb.toString();
    }

    private Object[] getObjectArgs(ReceiveMessage modelBean) {
        // Positions must match the column order in getInsertOrReplaceSql exactly (headpic, userId,
        // nickName, publishTime, articleTitle, articleId, type, isRead); a swap silently stores
        // values in the wrong columns.
        return new Object[] {
                modelBean.getHeadpic(),
                modelBean.getUserId(),
                modelBean.getNickName(),
                modelBean.getPublishTime(),
                modelBean.getArticleTitle(),
                modelBean.getArticleId(),
                modelBean.getType(),
                modelBean.getIsRead()
        };
    }

    /**
     * Columns are looked up by name, so their position in the table does not matter; _id is read
     * here even though the insert never writes it.
     */
    private ReceiveMessage cursorToObject(Cursor cursor) {
        ReceiveMessage bean = new ReceiveMessage();
        bean.setId(cursor.getInt(cursor.getColumnIndex(_ID)));

        bean.setHeadpic(cursor.getString(cursor.getColumnIndex(HEADPIC)));
        bean.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        bean.setNickName(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
        bean.setPublishTime(cursor.getString(cursor.getColumnIndex(PUBLISH_TIME)));
        bean.setArticleTitle(cursor.getString(cursor.getColumnIndex(ARTICLE_TITLE)));
        bean.setArticleId(cursor.getString(cursor.getColumnIndex(ARTICLE_ID)));
        bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        bean.setIsRead(cursor.getInt(cursor.getColumnIndex(IS_READ)));
        return bean;
    }

    /**
     * 更新阅读状态
     */
    public boolean modifyMessageIsRead(Context context, ReceiveMessage message) {
        // Only the id and isRead of message are used; any other field changed on the bean is not
        // written back.
        if ((context != null) && (message != null)) {
            int id = message.getId();
            ContentValues values = new ContentValues();
            values.put(IS_READ, message.getIsRead());
            return operationDbUpdateMessageIsRead(context, id, values);
        }
        return false;
    }

    private boolean  operationDbUpdateMessageIsRead(Context context,int id, ContentValues values) {
        boolean isUpdateSucc = true;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        try {
            db.beginTransaction();
            // The row count from update is not checked, so an id that matches no row still yields
            // true.
            db.update(TABLE_NAME, values, " _id = ?", new String[]{id + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            isUpdateSucc = false;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached, so an
            // exception from update is rolled back before the database is closed.
            db.endTransaction();
            DatabaseHelper.closeDB(db);
        }
        return isUpdateSucc;
    }
}
