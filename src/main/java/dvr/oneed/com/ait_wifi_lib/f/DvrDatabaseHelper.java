/*
 * Keeps one process-wide SQLite helper for a database named by AppConfig.BASE_PATH plus "DVR",
 * holding a table of recorder Wi-Fi entries keyed by unique SSID and a table of captured files
 * keyed by unique file name. getInstance builds the helper lazily from the application context and
 * returns the same object until release clears it. onCreate and onUpgrade both run the
 * create-if-not-exists statements, so an upgrade adds missing tables but leaves existing tables
 * and their columns unchanged.
 */
package dvr.oneed.com.ait_wifi_lib.f;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

public class DvrDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * here only adds tables that do not yet exist.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = AppConfig.BASE_PATH + "DVR";
    private static DvrDatabaseHelper instance;

    /**
     * The unique constraint on ssid rejects a second row for the same network name.
     */
    public static final String CREATE_DVR_WIFI_TABLE = "create table if not exists dvr_wifi ( " +
            "_id integer primary key autoincrement , " + "ssid text  not null unique, " +
            "pwd text," + "ip text , " + "gateway text , " + "network_id text ," +
            "wifi_type text ," + "product_id text ," + "uuid text ," + "mac_address text ," +
            "create_time text , " + "select_status text " + ")";

    /**
     * The unique constraint on file_name rejects a second row for the same file; only file_fps,
     * file_time and the two status columns are integers.
     */
    public static final String CREATE_CAPTURE_INFO_TABLE = "create table if not exists captureInfo ( " +
            "_id integer primary key autoincrement , " + "file_name text  not null unique, " +
            "file_path text," + "thumb_path text , " + "create_time text, " +
            "file_size text, " + "file_attr text, " + "file_type text, " +
            "gps_info text, " + "gps_file_path text, " + "file_ratio text, " +
            "file_fps integer, " + "file_time integer ," +
            "download_status integer, " +  "delect_status integer " + "  )";
    /**
     * Private so that instances come only through getInstance.
     */
    private DvrDatabaseHelper(Context applicationContext) {
        super(applicationContext, getDatabaseName(applicationContext), null, DATABASE_VERSION);
    }

    public static DvrDatabaseHelper getInstance(Context applicationContext) {
        if (instance == null) {
            // The application context is taken so the singleton never holds on to an activity.
            instance = new DvrDatabaseHelper(applicationContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * The context is ignored; the name is always DATABASE_NAME.
     */
    private static String getDatabaseName(Context context) {
        return DATABASE_NAME;
    }

    /**
     * Both statements use "if not exists", so running this again on a database that already has
     * the tables does nothing.
     */
    @Override public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_CAPTURE_INFO_TABLE);
        sqLiteDatabase.execSQL(CREATE_DVR_WIFI_TABLE);
    }
    @Override public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Equal versions mean there is nothing to add.
        if (oldVersion == newVersion) return;

        // For example, going from 4 to 5 re-runs both create statements, adding whichever table is
        // missing.
        onCreate(sqLiteDatabase);
    }

    public void release() {
        if (instance != null) {
                try {
                    // getWritableDatabase may open the database just so it can be closed; any
                    // failure is printed, and the singleton is cleared either way.
                    instance.getWritableDatabase().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            instance = null;
        }
    }
}
