package dvr.oneed.com.ait_wifi_lib.config;

import android.os.Environment;

import java.io.File;

/**
 * The library's folders, all under the external storage directory, one constant per folder.
 * VIDEO_DIR holds captured clips and the local copies of the camera's Share folder,
 * CYCLE_VIDEO_DIR those of its Normal (loop) folder, EVENT_VIDEO_DIR those of its Event folder.
 * Each *_REAR folder holds the rear camera's files of the same kind.
 */
public class AppConfig {
    /**
     * Read once, at class initialization, so the storage directory of that moment fixes every path
     * below.
     */
    public static final String LIB_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DVR";
    /** Prefix of the library's database file; ends with a separator. */
    public static final String BASE_PATH = LIB_BASE_DIR + File.separator;
    public static final String MEDIA_DIR = LIB_BASE_DIR + "/Media";
    public static final String PHOTO_DIR = MEDIA_DIR + "/Photo";
    public static final String PHOTO_DIR_REAR = MEDIA_DIR + "/PhotoRear";
    /**
     * The local copy of the camera's Share folder keeps that name; CAPTURE_VIDEO_DIR_REAR is its
     * rear counterpart.
     */
    public static final String VIDEO_DIR = MEDIA_DIR + "/Share";
    public static final String CAPTURE_VIDEO_DIR_REAR = MEDIA_DIR + "/ShareRear";
    public static final String CYCLE_VIDEO_DIR = MEDIA_DIR + "/Normal";
    public static final String CYCLE_VIDEO_DIR_REAR = MEDIA_DIR + "/NormalRear";
    public static final String EVENT_VIDEO_DIR = MEDIA_DIR + "/Event";
    public static final String EVENT_VIDEO_DIR_REAR = MEDIA_DIR + "/EventRear";
    public static final String NMEA_DIR = LIB_BASE_DIR + "/NMEA";
    public static final String CACHE_DIR = LIB_BASE_DIR + "/Cache";
}
