/*
 * Stores the seven fields of a TrafficQueryInfo (province, city, car org, plate prefix and number,
 * frame number and engine number) in the SQLite table t_car_org and reads them back. Saving binds
 * the seven values by position into an insert-or-replace statement. The queries return all rows,
 * rows whose province is not NULL, or rows that match a plate prefix, and each row is mapped by
 * column name through cursorToObject. Each operation opens the database through DatabaseHelper and
 * closes it in finally; SQL failures are printed and become false, or an empty or partial list.
 */
package com.drabeVan.dvr.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeVan.dvr.db.DatabaseHelper;
import com.drabeVan.dvr.model.TrafficQueryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆违章查询业务逻辑类
 */
public class CarOrgLogic {
    /**
     * Created on the first getInstance call and reused afterwards; it carries no data of its own.
     */
    private static CarOrgLogic instance;

    private CarOrgLogic(){}

    public static CarOrgLogic getInstance(){
        if (instance == null){
            instance = new CarOrgLogic();
        }
        return instance;
    }

    public static final String TABLE_NAME = "t_car_org";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String CARORG = "carorg";
    public static final String LSPREFIX = "lsprefix";
    public static final String LSNUM = "lsnum";
    public static final String FRAMENO = "frameno";
    public static final String ENGINENO = "engineno";

    /**
     * 保存车辆违章查询信息
     * @param trafficData  车辆违章查询信息数据
     */
    public boolean saveTrafficQueryInfo(TrafficQueryInfo trafficData, Context context){
        // Null data or a null context returns false without opening the database.
        boolean isSaveSuccess =false;
        if(trafficData == null){
            return isSaveSuccess;
        }
        if(context == null){
            return isSaveSuccess;
        }
        isSaveSuccess = operationDbSaveTrafficQueryInfo(trafficData, context);
        return isSaveSuccess;
    }

    private boolean operationDbSaveTrafficQueryInfo(TrafficQueryInfo trafficData, Context context){
        boolean isSaveSuccess = false;
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        String insertSql = getInsertOrReplaceSql();
        // Binding is positional, so getObjectArgs must list values in the column order of
        // getInsertOrReplaceSql.
        Object[] bindArgs = getObjectArgs(trafficData);
        try {
            // With INSERT OR REPLACE, a row that collides with a unique or primary key declared in
            // the table schema replaces the stored row instead of raising an error.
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
     * 查询所有车辆违章查询信息本地存储信息
     */
    public List<TrafficQueryInfo> findTrafficQueryInfoAll(Context context){
        // Returns null only for a null context; otherwise it returns a list, which is empty when
        // the table has no rows or the query fails.
        List<TrafficQueryInfo> trafficDatas = null;
        if(context == null){
            return null;
        }
        trafficDatas = operationDbFindTrafficQueryInfoAll(context);
        return trafficDatas;
    }

    private List<TrafficQueryInfo> operationDbFindTrafficQueryInfoAll(Context context){
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<TrafficQueryInfo> trafficDatas = new ArrayList<TrafficQueryInfo>();
        Cursor cursor = null;
        try {
            String sql = "select * from "+TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            if(cursor == null){
                return trafficDatas;
            }
            while (cursor.moveToNext()){
                TrafficQueryInfo trafficData = cursorToObject(cursor);
                trafficDatas.add(trafficData);
            }
            cursor.close();
        }catch (Exception ex){
            // Rows collected before the exception stay in the returned list.
            ex.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        return trafficDatas;
    }

    /**
     * 查询省份不为空的所有车辆违章查询信息本地存储信息
     */
    public List<TrafficQueryInfo> findTrafficQueryInfoByPROVINCE(Context context){
        List<TrafficQueryInfo> trafficDatas = null;
        if(context == null){
            return null;
        }
        trafficDatas = operationDbFindTrafficQueryInfoByPROVINCE(context);
        return trafficDatas;
    }

    private List<TrafficQueryInfo> operationDbFindTrafficQueryInfoByPROVINCE(Context context){
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<TrafficQueryInfo> trafficDatas = new ArrayList<TrafficQueryInfo>();
        Cursor cursor = null;
        try {
            // IS NOT NULL still keeps rows whose province is an empty string; only SQL NULL is
            // excluded.
            String sql = "select * from "+TABLE_NAME + " where "+PROVINCE+ " IS NOT NULL";
            cursor = db.rawQuery(sql, null);
            if(cursor == null){
                return trafficDatas;
            }
            while (cursor.moveToNext()){
                TrafficQueryInfo trafficData = cursorToObject(cursor);
                trafficDatas.add(trafficData);
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        return trafficDatas;
    }

    /**
     * 根据车牌前缀查询所有车辆违章查询信息本地存储信息
     */
    public List<TrafficQueryInfo> findTrafficQueryInfoByLSPREFIX(Context context, String lsprefix){
        List<TrafficQueryInfo> trafficDatas = null;
        if(context == null){
            return null;
        }
        trafficDatas = operationDbFindTrafficQueryInfoByLSPREFIX(context, lsprefix);
        return trafficDatas;
    }

    private List<TrafficQueryInfo> operationDbFindTrafficQueryInfoByLSPREFIX(Context context, String lsprefix){
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        List<TrafficQueryInfo> trafficDatas = new ArrayList<TrafficQueryInfo>();
        Cursor cursor = null;
        try {
            // The prefix is bound as a parameter instead of being concatenated into the SQL text.
            String sql = "select * from "+ TABLE_NAME+ " where "+ LSPREFIX + " = ?";
            // String.valueOf turns a null lsprefix into the text "null", so a null argument
            // matches only rows that store that literal text, never rows whose prefix is SQL NULL.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(lsprefix)});
            if(cursor == null){
                return trafficDatas;
            }
            while (cursor.moveToNext()){
                TrafficQueryInfo trafficData = cursorToObject(cursor);
                trafficDatas.add(trafficData);
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        return trafficDatas;
    }

    /**
     * 清空数据表
     * @return 是否清理成功
     */
    public  boolean clearTable(Context context){
        // There is no null-context guard here; true means the DELETE ran, even if the table was
        // already empty.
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
     * Holds the same seven column-to-value pairs as getObjectArgs, keyed by name instead of
     * position.
     */
    private ContentValues objectToContentValues(TrafficQueryInfo trafficData){
        ContentValues values = new ContentValues();
        values.put(PROVINCE, trafficData.getProvince());
        values.put(CITY, trafficData.getCity());
        values.put(CARORG, trafficData.getCarorg());
        values.put(LSPREFIX, trafficData.getLsprefix());
        values.put(LSNUM, trafficData.getLsnum());
        values.put(FRAMENO, trafficData.getFrameno());
        values.put(ENGINENO, trafficData.getEngineno());
        return values;
    }

    /**
     * Builds "insert or replace into
     * t_car_org(province,city,carorg,lsprefix,lsnum,frameno,engineno )values (?,?,?,?,?,?,?)",
     * with seven columns in the order getObjectArgs follows.
     */
    private String getInsertOrReplaceSql(){
        StringBuffer sqlSb = new StringBuffer("insert or replace into ");
        sqlSb.append(TABLE_NAME);
        sqlSb.append("(");
        sqlSb.append(PROVINCE);
        sqlSb.append(",");
        sqlSb.append(CITY);
        sqlSb.append(",");
        sqlSb.append(CARORG);
        sqlSb.append(",");
        sqlSb.append(LSPREFIX);
        sqlSb.append(",");
        sqlSb.append(LSNUM);
        sqlSb.append(",");
        sqlSb.append(FRAMENO);
        sqlSb.append(",");
        sqlSb.append(ENGINENO);
        sqlSb.append(" )");
        sqlSb.append("values (?,?,?,?,?,?,?)");
        return sqlSb.toString();
    }

    /**
     * Values in exactly the column order used in getInsertOrReplaceSql.
     */
    private Object[] getObjectArgs(TrafficQueryInfo trafficData){
        return new Object[]{
                trafficData.getProvince(),
                trafficData.getCity(),
                trafficData.getCarorg(),
                trafficData.getLsprefix(),
                trafficData.getLsnum(),
                trafficData.getFrameno(),
                trafficData.getEngineno()
        };
    }

    /**
     * Reads every column as text by name, so the column order of select * does not matter and no
     * value is parsed.
     */
    private TrafficQueryInfo cursorToObject(Cursor cursor){
        TrafficQueryInfo trafficData = new TrafficQueryInfo();
        trafficData.setProvince(cursor.getString(cursor.getColumnIndex(CarOrgLogic.PROVINCE)));
        trafficData.setCity(cursor.getString(cursor.getColumnIndex(CarOrgLogic.CITY)));
        trafficData.setCarorg(cursor.getString(cursor.getColumnIndex(CarOrgLogic.CARORG)));
        trafficData.setLsprefix(cursor.getString(cursor.getColumnIndex(CarOrgLogic.LSPREFIX)));
        trafficData.setLsnum(cursor.getString(cursor.getColumnIndex(CarOrgLogic.LSNUM)));
        trafficData.setFrameno(cursor.getString(cursor.getColumnIndex(CarOrgLogic.FRAMENO)));
        trafficData.setEngineno(cursor.getString(cursor.getColumnIndex(CarOrgLogic.ENGINENO)));
        return trafficData;
    }

    /**
     * @return 数据表是否有数据
     */
    public boolean findCount(Context context){
        // Reports whether the table has at least one row rather than returning the count: a count
        // of 5 gives true and 0 gives false.
        SQLiteDatabase db = DatabaseHelper.getDB(context);
        Cursor cursor = null;
        try {
            String sql = "select count(*) from "+TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            if(cursor == null){
                return false;
            }
            if(cursor.moveToFirst()){
                // count(*) with no GROUP BY always yields a single row, so moveToFirst succeeds
                // when the query runs; column 0 holds the count.
                if (cursor.getInt(0) > 0){
                    // Returning here still runs finally, which closes both the cursor and the
                    // database.
                    return true;
                }
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
            DatabaseHelper.closeDB(db);
        }
        // Reached for an empty table, a null cursor or any exception, so false does not separate a
        // failure from an empty table.
        return false;
    }
}
