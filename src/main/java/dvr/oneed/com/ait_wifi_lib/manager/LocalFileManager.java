/*
 * Lists the media files of one phone folder, newest first. listFiles scans the folder without
 * recursing, keeps regular files whose names end in a wanted extension, marks each as downloaded
 * and sorts them. loadMediaFiles then writes that list into a caller's MediaItem list with a
 * DateItem before each new day. One shared instance comes from getInstance.
 */
package dvr.oneed.com.ait_wifi_lib.manager;

import dvr.oneed.com.ait_wifi_lib.bean.DateItem;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the photos or videos kept on the phone in one folder, newest first.
 */
public class LocalFileManager {
    /**
     * Compared against the lower-cased name, so "PHOTO0001.JPG" matches ".jpg".
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov", ".avi"};

    private static LocalFileManager instance;

    public static synchronized LocalFileManager getInstance() {
        if (instance == null) {
            instance = new LocalFileManager();
        }
        return instance;
    }

    /** Never null: a missing or empty folder gives an empty list. */
    public ArrayList<FileBrowser> getImageFiles(String dir) {
        // fileType is set to "JPG" for every image and to "MP4" for every video, whatever the real
        // extension, such as .png or .mov.
        return listFiles(dir, IMAGE_EXTENSIONS, "JPG");
    }

    public ArrayList<FileBrowser> getVideoFiles(String dir) {
        return listFiles(dir, VIDEO_EXTENSIONS, "MP4");
    }

    /**
     * Appends the folder's photos (type 1) or videos (type 2) to out, newest first, each day's
     * files after a DateItem header of that day.
     */
    public void loadMediaFiles(String dir, int type, ArrayList<MediaItem> out) {
        // Any type other than 1 loads videos.
        ArrayList<FileBrowser> files = type == 1 ? getImageFiles(dir) : getVideoFiles(dir);
        // Days are cut in the phone's default time zone, from each file's last-modified time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // null makes the first file always get a header, while an empty folder adds nothing to
        // out.
        String lastDate = null;
        for (FileBrowser file : files) {
            String date = format.format(new Date(file.createTime));
            // Because the list is sorted newest first, each day's files are contiguous, so each
            // day gets exactly one header. For example, files at 10:00 and 09:00 on one day and
            // one on the day before give: header, file, file, header, file.
            if (!date.equals(lastDate)) {
                out.add(new DateItem(date));
                lastDate = date;
            }
            out.add(file);
        }
    }

    private ArrayList<FileBrowser> listFiles(String dir, String[] extensions, String fileType) {
        ArrayList<FileBrowser> result = new ArrayList<>();
        // A null dir, a missing folder or one that cannot be read leaves files null and gives an
        // empty list.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isFile() && hasExtension(file.getName(), extensions)) {
                FileBrowser item = new FileBrowser();
                item.setFileName(file.getName());
                item.setFilePath(file.getAbsolutePath());
                item.setFileType(fileType);
                // Status 1 marks the file as being on the phone.
                item.setDownload_status(1);
                item.createTime = file.lastModified();
                // Sizes are always in M here: 524288 bytes gives "0.5M".
                item.sSize = String.format(Locale.US, "%.1fM", file.length() / 1024f / 1024f);
                result.add(item);
            }
        }
        Collections.sort(result, new Comparator<FileBrowser>() {
            @Override
            public int compare(FileBrowser lhs, FileBrowser rhs) {
                if (lhs.createTime != rhs.createTime) {
                    // Returning -1 or 1 rather than the difference of the two long times avoids
                    // overflow when narrowing to int.
                    return lhs.createTime > rhs.createTime ? -1 : 1;
                }
                // Files with equal times are ordered by name, descending, so "B.MP4" comes before
                // "A.MP4".
                return rhs.fileName.compareTo(lhs.fileName);
            }
        });
        return result;
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
