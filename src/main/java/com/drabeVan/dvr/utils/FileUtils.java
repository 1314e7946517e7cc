package com.drabeVan.dvr.utils;

import com.drabeVan.dvr.constant.Constant;

import java.io.File;
import java.io.IOException;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

public class FileUtils {

    /** Creates the folder with its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // mkdirs returns false for a folder that already exists, so isDirectory is checked first.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the folder; with noMedia a ".nomedia" file keeps media scanners out of it. */
    public static boolean createDir(String path, boolean noMedia) {
        boolean created = createDir(path);
        if (created && noMedia) {
            try {
                // An existing ".nomedia" just returns false. A failure is only logged and does not
                // change the result.
                new File(path, ".nomedia").createNewFile();
            } catch (IOException e) {
                LogUtils.error("createDir " + path, e);
            }
        }
        return created;
    }

    /** Creates the app's other folders: the rear camera's, the loop and event recordings', the tracks'. */
    public static void initDirs() {
        // mkdirs creates missing parents, so the order of this list does not matter.
        String[] dirs = {AppConfig.PHOTO_DIR_REAR, AppConfig.CAPTURE_VIDEO_DIR_REAR, AppConfig.CYCLE_VIDEO_DIR,
                AppConfig.CYCLE_VIDEO_DIR_REAR, AppConfig.EVENT_VIDEO_DIR, AppConfig.EVENT_VIDEO_DIR_REAR,
                AppConfig.NMEA_DIR, Constant.PIC_SAVE_DIR};
        for (String dir : dirs) {
            createDir(dir);
        }
    }

    public static boolean deleteFile(String path) {
        // False for a missing file or a non-empty folder.
        return new File(path).delete();
    }

    /** The part after the last "/", e.g. "a.MOV" for "http://host/SD/Normal/a.MOV". */
    public static String getFileName(String path) {
        // Without "/", lastIndexOf gives -1, so the whole string comes back. A trailing "/" gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The path of the file with this name in dir, or null when dir holds none. */
    public static String findLocalFile(String name, String dir) {
        File file = new File(dir, name);
        // A folder with that name counts as none.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
