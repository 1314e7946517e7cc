/*
 * Opens the DvrDatabaseHelper singleton under Robolectric and checks three things: the database
 * file lies at BASE_PATH/DVR, both the dvr_wifi and captureInfo tables exist, and each table
 * accepts a row with the columns named here.
 */
package dvr.oneed.com.ait_wifi_lib.f;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DvrDatabaseHelperTest {

    @Test
    public void createsBothTablesInTheLibraryFolder() {
        // The database path lies inside BASE_PATH, so the folder must exist before
        // getWritableDatabase opens the file.
        new File(AppConfig.BASE_PATH).mkdirs();
        DvrDatabaseHelper helper = DvrDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(new File(AppConfig.BASE_PATH, "DVR").getPath(), db.getPath());
            Cursor c = db.rawQuery("select name from sqlite_master where type = ? and name in (?, ?)",
                    new String[] {"table", "dvr_wifi", "captureInfo"});
            // Exactly 2 rows means both table names matched; a missing table would give 1.
            assertEquals(2, c.getCount());
            c.close();
            // The inserts fail with an exception if a named column is absent, so they also check
            // the schema.
            db.execSQL("insert into captureInfo (file_name, download_status) values (?, ?)", new Object[] {"FILE0001.MP4", 1});
            db.execSQL("insert into dvr_wifi (ssid, pwd, gateway) values (?, ?, ?)", new Object[] {"CAM_DVR_01", "1234567890", "127.0.0.1"});
        } finally {
            // release sits in finally so it runs even when an assertion above fails.
            helper.release();
        }
    }
}
