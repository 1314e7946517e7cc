/*
 * Turns the camera's file-list replies into FileBrowser items. loadFiles makes one blocking
 * request per folder, in the order Photo, Share, Normal, Event, and joins the results in that
 * order. parseFiles reads each "Camera.Files.file=" line into an item: its name, type, file and
 * thumbnail URLs (through DvrApi and the stored camera host), size text, creation time, length
 * text and frame size. A reply that is null or lacks "OK" gives an empty list.
 */
package dvr.oneed.com.ait_wifi_lib.data.local;

import android.content.Context;

import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.net.HttpRequests;
import dvr.oneed.com.ait_wifi_lib.net.HttpResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The camera's file lists as FileBrowser items, with their file and thumbnail URLs, sizes, times,
 * lengths and frame sizes.
 */
public class FileBrowserLoader {
    private static final String FILE_KEY = "Camera.Files.file=";
    private final Context context;

    public FileBrowserLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Every file on the camera (it must be in playback mode), read in one blocking call per folder. */
    public ArrayList<FileBrowser> loadFiles() {
        ArrayList<FileBrowser> files = new ArrayList<>();
        // One host is read up front, so all four folder requests go to the same camera even if the
        // stored gateway changes meanwhile.
        String host = new WifiStateTracker(context).getHost();
        for (String dir : new String[]{DvrApi.DIR_PHOTO, DvrApi.DIR_SHARE, DvrApi.DIR_NORMAL, DvrApi.DIR_EVENT}) {
            HttpResult result = HttpRequests.requestSync(DvrApi.url(host, "files?dir=" + dir));
            // Any status other than 200, including the -1 of an I/O failure, skips that folder
            // without error, so a partly failed load still returns the other folders' files.
            if (result.statusCode == 200) {
                files.addAll(parseFiles(result.content));
            }
        }
        return files;
    }

    /** The items of a DvrApi.getFileList reply, in its order (newest first). */
    public ArrayList<FileBrowser> parseFiles(String reply) {
        ArrayList<FileBrowser> files = new ArrayList<>();
        if (reply == null || !reply.contains(WifiStateTracker.RESPONSE_OK)) {
            return files;
        }
        // A new formatter on each call means concurrent calls never share one. It parses in the
        // phone's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (String line : reply.split("\n")) {
            if (!line.startsWith(FILE_KEY)) {
                continue;
            }
            // trim also strips a trailing "\r" when the camera ends lines with CRLF, so videoRatio
            // carries no stray character.
            String[] fields = line.substring(FILE_KEY.length()).trim().split(",");
            // Lines with fewer than five comma fields are skipped. A path that contains a comma
            // would shift every later field.
            if (fields.length < 5) {
                continue;
            }
            FileBrowser file = new FileBrowser();
            // "/SD/Photo/PHOTO0001.JPG" gives fileName "PHOTO0001.JPG" and, below, fileType "JPG".
            file.setFileName(fields[0].substring(fields[0].lastIndexOf('/') + 1));
            file.setFilePath(DvrApi.getInstance().getFileUrl(context, fields[0]));
            file.setThumbPath(DvrApi.getInstance().getThumbUrl(context, fields[0]));
            file.setFileType(file.fileName.substring(file.fileName.lastIndexOf('.') + 1));
            // A size or length field that is not a number throws NumberFormatException out of
            // parseFiles, dropping the whole reply.
            long bytes = Long.parseLong(fields[1]);
            // Sizes under 1 MiB are shown in K, the rest in M: 524288 bytes gives "512.0K" and
            // 3145728 gives "3.0M".
            file.sSize = bytes < 1048576 ? String.format(Locale.US, "%.1fK", bytes / 1024f)
                    : String.format(Locale.US, "%.1fM", bytes / 1048576f);
            try {
                file.createTime = format.parse(fields[2]).getTime();
            } catch (ParseException e) {
                // An unparsable time yields 0, the epoch, rather than dropping the file.
                file.createTime = 0;
            }
            int seconds = Integer.parseInt(fields[3]);
            // Only a type of exactly "MP4" gets a length: 125 seconds gives "02:05". Any other
            // extension, including lower-case "mp4", gets "".
            file.sTime = "MP4".equals(file.fileType) ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) : "";
            file.videoRatio = fields[4];
            files.add(file);
        }
        return files;
    }
}
