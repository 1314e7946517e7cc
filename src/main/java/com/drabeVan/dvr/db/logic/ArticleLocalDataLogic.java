/*
 * Caches article list items in the SQLite table t_article_local_data, partitioned by an integer
 * article type that the caller supplies. Saving binds an ArticleInfo's fields by position into an
 * insert-or-replace statement, and reading turns each row of one type back into an ArticleInfo by
 * column name, so the column list, the bound values and the cursor mapping must stay in step. Each
 * operation that touches storage opens the database through DatabaseHelper and closes it in a
 * finally block, so no connection is held between calls. SQL failures are printed and reported as
 * false, or as an empty or partial list, rather than thrown.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.ArticleAttachment;
import com.drabeVan.dvr.model.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章项本地缓存业务逻辑类
 */
public class ArticleLocalDataLogic {
    /**
     * Created lazily on the first getInstance call and returned unchanged after that; the object
     * holds no data of its own, so all callers share one stateless helper.
     */
    private static ArticleLocalDataLogic instance;

    private ArticleLocalDataLogic(){}
    public static ArticleLocalDataLogic getInstance(){
        if (instance == null){
            instance = new ArticleLocalDataLogic();
        }
        return instance;
    }

    /**
     * One table serves every article type; rows are told apart by the articleType column, not by
     * separate tables.
     */
    public static final String TABLE_NAME = "t_article_local_data";
    public static final String ARTICLEID = "articleId";
    public static final String USERID = "userId";
    public static final String USERHEADPIC = "userHeadpic";
    public static final String USERNICKNAME = "nickname";
    public static final String UPLOADTIME = "uploadTime";
    public static final String CLICKCOUNT = "clickCount";
    public static final String PRAISECOUNT = "praiseCount";
    public static final String FAVORITYCOUNT = "favorityCount";
    public static final String COMMENTCOUNT = "commentCount";
    public static final String CHANNELID = "channelId";        // 频道
    public static final String CHANNELSUBTITLE = "channelSubtitle";
    public static final String ARTICLECATEGORY = "articleCategory";        // 分类
    public static final String CATEGORYSUBTITLE = "categorySubtitle";
    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";
    public static final String COMMENTSUMMARY = "commentSummary";
    public static final String COVERIMAGE = "coverImage";
    public static final String LOCATIONLONGITUDE = "locationLongitude";
    public static final String LOCATIONLATITUDE = "locationLatitude";
    public static final String LOCATIONADDRESS = "locationAddress";
    public static final String TOTAL = "total";
    public static final String TYPE = "type";
    public static final String ISTOP = "isTop";
    public static final String ISHOT = "isHot";
    public static final String ISRED = "isRed";
    public static final String FAVORITEFLAG = "favoriteFlag";
    public static final String PRAISEFLAG = "praiseFlag";
    /**
     * The attachment URL lives in a column named backup1, so SQL sees that name while Java code
     * uses URL; only one URL per article is kept.
     */
    public static final String URL = "backup1";          // 附件Url
    /**
     * Caller-supplied partition key, distinct from TYPE, which comes from the article itself;
     * saves write it, and findArticleLocalDatas and clearArticleType filter on it.
     */
    public static final String ARTICLETYPE = "articleType";      // 文章类型

    /**
     * 保存文章数据
     * @param articleData  文章数据
     */
    public boolean saveArticleData(ArticleInfo articleData, Context context, int articleType){
        // A null article or context returns false before the database is opened, so such calls
        // look the same as a failed write.
        boolean isSaveSuccess =false;
        if(articleData == null){
            return isSaveSuccess;
        }
        if(context == null){
            return isSaveSuccess;
        }
        isSaveSuccess = operationDbSaveArticleData(articleData, context, articleType);
        return isSaveSuccess;
    }

    private boolean operationDbSaveArticleData(ArticleInfo articleData, Context context, int articleType){
        boolean isSaveSuccess = false;
        // Opened per call and closed in finally whether or not the statement succeeds.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        String insertSql = getInsertOrReplaceSql();
        // SQL text and values are built separately and matched only by position, so
        // getInsertOrReplaceSql and getObjectArgs must agree column for column.
        Object[] bindArgs = getObjectArgs(articleData, articleType);
        try {
            // With INSERT OR REPLACE, a row that collides with a unique or primary key declared in
            // the table schema makes SQLite delete the stored row and insert this one, so saving
            // an article again refreshes it instead of failing.
            db.execSQL(insertSql, bindArgs);
            isSaveSuccess = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            DatabaseHelper.closeDB(db);
        }
        return isSaveSuccess;
    }

    /**
     * 查询（特定类型）所有文章项本地缓存内容
     * @param articleType 文章类型
     */
    public List<ArticleInfo> findArticleLocalDatas(Context context, int articleType){
        // Returns null only for a null context; otherwise it returns a list, which is empty when
        // no rows of this type exist or the query fails.
        List<ArticleInfo> articleDatas = null;
        if(context == null){
            return null;
        }
        articleDatas = operationDbFindAll(context, articleType);
        return articleDatas;
    }

    private List<ArticleInfo> operationDbFindAll(Context context, int articleType){
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<ArticleInfo> articleDatas = new ArrayList<ArticleInfo>();
        Cursor cursor = null;
        try {
            // articleType is an int, so concatenation inserts only digits; for type 3 this reads
            // select * from t_article_local_data WHERE articleType = 3.
            String sql = "select * from "+TABLE_NAME+" WHERE "+ARTICLETYPE+" = "+articleType;
            cursor = db.rawQuery(sql, null);
            if(cursor == null){
                return articleDatas;
            }
            // No ORDER BY is applied, so rows arrive in whatever order SQLite returns them.
            while (cursor.moveToNext()){
                ArticleInfo articleData = cursorToObject(cursor);
                articleDatas.add(articleData);
            }
            // Closed here on the normal path and again in finally, which also covers the early
            // return and exceptions.
            cursor.close();
        }catch (Exception ex){
            // An exception in the middle of the loop still returns the rows read before it, so the
            // result can be partial.
            ex.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        return articleDatas;
    }

    /**
     * 清理特定类型文章数据
     * @param articleType 文章类型
     */
    public boolean clearArticleType(Context context, int articleType){
        // Unlike the save and find methods, this has no null-context guard; the context goes
        // straight to DatabaseHelper.getDB.
        boolean cleared = false;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        // For type 2 this builds " DELETE FROM t_article_local_data WHERE articleType = 2"; SQLite
        // ignores the leading space.
        StringBuffer sqlSb = new StringBuffer(" ");
        sqlSb.append("DELETE FROM ");
        sqlSb.append(TABLE_NAME);
        sqlSb.append(" WHERE ");
        sqlSb.append(ARTICLETYPE+" = "+articleType);
        try {
            db.execSQL(sqlSb.toString());
            // True means the statement ran, not that rows were removed; clearing a type that has
            // no rows still reports success.
            cleared = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return cleared;
    }

    /**
     * 清空数据表
     * @return 是否清理成功
     */
    public  boolean clearTable(Context context){
        // Removes rows of every article type at once; clearArticleType drops a single partition
        // instead.
        boolean cleared = false;
        SQLiteDatabase db = DatabaseHelper.getDB(context);

        StringBuffer sqlSb = new StringBuffer(" ");
        sqlSb.append("DELETE FROM ");
        sqlSb.append(TABLE_NAME);
        try {
            db.execSQL(sqlSb.toString());
            cleared = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDB(db);
        }
        return cleared;
    }

    /**
     * Builds the same column-to-value pairs as getObjectArgs, keyed by name instead of position.
     * It reads element 0 of the attachments directly, so the list must hold at least one element
     * here, whereas getObjectArgs substitutes an empty string.
     */
    private ContentValues objectToContentValues(ArticleInfo articleData, int articleType){
        ContentValues values = new ContentValues();
        values.put(ARTICLEID, articleData.getArticleId());
        values.put(USERID, articleData.getUserId());
        values.put(USERHEADPIC, articleData.getUserHeadpic());
        values.put(USERNICKNAME, articleData.getNickname());
        values.put(UPLOADTIME, articleData.getUploadTime());
        values.put(CLICKCOUNT, articleData.getClickCount());
        values.put(PRAISECOUNT, articleData.getPraiseCount());
        values.put(FAVORITYCOUNT, articleData.getFavorityCount());
        values.put(COMMENTCOUNT, articleData.getCommentCount());
        values.put(CHANNELID, articleData.getChannelId());
        values.put(CHANNELSUBTITLE, articleData.getChannelSubtitle());
        values.put(ARTICLECATEGORY, articleData.getArticleCategory());
        values.put(CATEGORYSUBTITLE, articleData.getCategorySubtitle());
        values.put(TITLE, articleData.getTitle());
        values.put(SUMMARY, articleData.getSummary());
        values.put(COMMENTSUMMARY, articleData.getCommentSummary());
        values.put(COVERIMAGE, articleData.getCoverImage());
        values.put(LOCATIONLONGITUDE, articleData.getLocationLongitude());
        values.put(LOCATIONLATITUDE, articleData.getLocationLatitude());
        values.put(LOCATIONADDRESS, articleData.getLocationAddress());
        values.put(TOTAL, articleData.getTotal());
        values.put(TYPE, articleData.getType());
        values.put(ISTOP, articleData.getIsTop());
        values.put(ISHOT, articleData.getIsHot());
        values.put(ISRED, articleData.getIsRed());
        values.put(FAVORITEFLAG, articleData.getFavoriteFlag());
        values.put(PRAISEFLAG, articleData.getPraiseFlag());
        values.put(ARTICLETYPE, articleType);
        values.put(URL, articleData.getAttachments().get(0).getUrl());
        return values;
    }

    /**
     * Lists 29 columns and then 29 placeholders; binding is positional, so the order must match
     * getObjectArgs exactly. Adding a column means updating the constant, this list, the
     * placeholder count, getObjectArgs and cursorToObject together.
     */
    private String getInsertOrReplaceSql(){
        StringBuffer sqlSb = new StringBuffer("insert or replace into ");
        sqlSb.append(TABLE_NAME);
        sqlSb.append("(");
        sqlSb.append(ARTICLEID);
        sqlSb.append(",");
        sqlSb.append(USERID);
        sqlSb.append(",");
        sqlSb.append(USERHEADPIC);
        sqlSb.append(",");
        sqlSb.append(USERNICKNAME);
        sqlSb.append(",");
        sqlSb.append(UPLOADTIME);
        sqlSb.append(",");
        sqlSb.append(CLICKCOUNT);
        sqlSb.append(",");
        sqlSb.append(PRAISECOUNT);
        sqlSb.append(",");
        sqlSb.append(FAVORITYCOUNT);
        sqlSb.append(",");
        sqlSb.append(COMMENTCOUNT);
        sqlSb.append(",");
        sqlSb.append(CHANNELID);
        sqlSb.append(",");
        sqlSb.append(CHANNELSUBTITLE);
        sqlSb.append(",");
        sqlSb.append(ARTICLECATEGORY);
        sqlSb.append(",");
        sqlSb.append(CATEGORYSUBTITLE);
        sqlSb.append(",");
        sqlSb.append(TITLE);
        sqlSb.append(",");
        sqlSb.append(SUMMARY);
        sqlSb.append(",");
        sqlSb.append(COMMENTSUMMARY);
        sqlSb.append(",");
        sqlSb.append(COVERIMAGE);
        sqlSb.append(",");
        sqlSb.append(LOCATIONLONGITUDE);
        sqlSb.append(",");
        sqlSb.append(LOCATIONLATITUDE);
        sqlSb.append(",");
        sqlSb.append(LOCATIONADDRESS);
        sqlSb.append(",");
        sqlSb.append(TOTAL);
        sqlSb.append(",");
        sqlSb.append(TYPE);
        sqlSb.append(",");
        sqlSb.append(ISTOP);
        sqlSb.append(",");
        sqlSb.append(ISHOT);
        sqlSb.append(",");
        sqlSb.append(ISRED);
        sqlSb.append(",");
        sqlSb.append(FAVORITEFLAG);
        sqlSb.append(",");
        sqlSb.append(PRAISEFLAG);
        sqlSb.append(",");
        sqlSb.append(ARTICLETYPE);
        sqlSb.append(",");
        sqlSb.append(URL);
        // Produces " )values (", which SQLite accepts with no space before values.
        sqlSb.append(" )");
        sqlSb.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        return sqlSb.toString();
    }

    /**
     * Values in exactly the column order of getInsertOrReplaceSql. Position 28 is articleType and
     * position 29 is the URL for backup1.
     */
    private Object[] getObjectArgs(ArticleInfo articleData, int articleType){
        // For an article with no attachments, an empty string is written to backup1;
        // cursorToObject treats that as no attachment, so the article reads back with its
        // attachment list left at ArticleInfo's default.
        return new Object[]{
                articleData.getArticleId(),
                articleData.getUserId(),
                articleData.getUserHeadpic(),
                articleData.getNickname(),
                articleData.getUploadTime(),
                articleData.getClickCount(),
                articleData.getPraiseCount(),
                articleData.getFavorityCount(),
                articleData.getCommentCount(),
                articleData.getChannelId(),
                articleData.getChannelSubtitle(),
                articleData.getArticleCategory(),
                articleData.getCategorySubtitle(),
                articleData.getTitle(),
                articleData.getSummary(),
                articleData.getCommentSummary(),
                articleData.getCoverImage(),
                articleData.getLocationLongitude(),
                articleData.getLocationLatitude(),
                articleData.getLocationAddress(),
                articleData.getTotal(),
                articleData.getType(),
                articleData.getIsTop(),
                articleData.getIsHot(),
                articleData.getIsRed(),
                articleData.getFavoriteFlag(),
                articleData.getPraiseFlag(),
                articleType,
                articleData.getAttachments().size() == 0? "":articleData.getAttachments().get(0).getUrl()
        };
    }

    /**
     * Looks up each column by name, so the column order of select * does not matter. Count and
     * flag columns are read with getInt and the rest with getString, mirroring the values bound on
     * save.
     */
    private ArticleInfo cursorToObject(Cursor cursor){
        ArticleInfo articleData = new ArticleInfo();
        articleData.setArticleId(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.ARTICLEID)));
        articleData.setUserId(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.USERID)));
        articleData.setUserHeadpic(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.USERHEADPIC)));
        articleData.setNickname(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.USERNICKNAME)));
        articleData.setUploadTime(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.UPLOADTIME)));
        articleData.setClickCount(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.CLICKCOUNT)));
        articleData.setPraiseCount(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.PRAISECOUNT)));
        articleData.setFavorityCount(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.FAVORITYCOUNT)));
        articleData.setCommentCount(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.COMMENTCOUNT)));
        articleData.setChannelId(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.CHANNELID)));
        articleData.setChannelSubtitle(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.CHANNELSUBTITLE)));
        articleData.setArticleCategory(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.ARTICLECATEGORY)));
        articleData.setCategorySubtitle(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.CATEGORYSUBTITLE)));
        articleData.setTitle(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.TITLE)));
        articleData.setSummary(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.SUMMARY)));
        articleData.setCommentSummary(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.COMMENTSUMMARY)));
        articleData.setCoverImage(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.COVERIMAGE)));
        articleData.setLocationLongitude(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.LOCATIONLONGITUDE)));
        articleData.setLocationLatitude(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.LOCATIONLATITUDE)));
        articleData.setLocationAddress(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.LOCATIONADDRESS)));
        articleData.setTotal(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.TOTAL)));
        articleData.setType(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.TYPE)));
        articleData.setIsTop(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.ISTOP)));
        articleData.setIsHot(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.ISHOT)));
        articleData.setIsRed(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.ISRED)));
        articleData.setFavoriteFlag(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.FAVORITEFLAG)));
        articleData.setPraiseFlag(cursor.getInt(cursor.getColumnIndex(ArticleLocalDataLogic.PRAISEFLAG)));
        // A null or empty backup1 leaves the attachments untouched. Otherwise a one-element list
        // is rebuilt with only the URL set, because no other attachment field is stored; for
        // example, backup1 = "" (written when there were no attachments) skips this branch.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.URL)))){
            List<ArticleAttachment> attachsList = new ArrayList<ArticleAttachment>();
            ArticleAttachment articleAttachData = new ArticleAttachment();
            articleAttachData.setUrl(cursor.getString(cursor.getColumnIndex(ArticleLocalDataLogic.URL)));
            attachsList.add(articleAttachData);
            articleData.setAttachments(attachsList);
        }
        return articleData;
    }

}
