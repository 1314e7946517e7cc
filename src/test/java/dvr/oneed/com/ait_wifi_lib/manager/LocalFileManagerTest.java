/*
 * Plain JUnit tests of the LocalFileManager singleton on a temporary folder whose files are given
 * set modification times. They check two things: video and image listings are split by extension
 * and sorted newest first, and loadMediaFiles puts one date header before each day's files.
 */
package dvr.oneed.com.ait_wifi_lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dvr.oneed.com.ait_wifi_lib.bean.DateItem;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String time) throws Exception {
        File f = tmp.newFile(name);
        // Times are parsed in the default time zone and locale, and the expected date headers rest
        // on that same zone; no time is near midnight, so each file stays within its day.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time).getTime());
        return f;
    }

    @Test
    public void listsPhotosOrVideosNewestFirst() throws Exception {
        file("FILE0001.MP4", "2024-03-01 10:00");
        file("FILE0002.MP4", "2024-03-02 09:00");
        file("SHOT0001.JPG", "2024-03-03 08:00");
        // notes.txt is the newest file, but it is neither photo nor video, so it must appear in
        // neither list.
        file("notes.txt", "2024-03-04 08:00");
        String dir = tmp.getRoot().getPath();

        ArrayList<FileBrowser> videos = LocalFileManager.getInstance().getVideoFiles(dir);
        assertEquals(2, videos.size());
        // FILE0002 (March 2) comes before FILE0001 (March 1): newest first.
        assertEquals("FILE0002.MP4", videos.get(0).fileName);
        assertEquals(new File(dir, "FILE0002.MP4").getAbsolutePath(), videos.get(0).filePath);
        // A file found locally is reported with downLoadStatus 1.
        assertEquals(1, videos.get(0).downLoadStatus);
        ArrayList<FileBrowser> photos = LocalFileManager.getInstance().getImageFiles(dir);
        assertEquals(1, photos.size());
        assertEquals("SHOT0001.JPG", photos.get(0).fileName);
        // A folder that does not exist gives an empty list rather than null or an exception.
        assertTrue(LocalFileManager.getInstance().getImageFiles(dir + "/missing").isEmpty());
    }

    @Test
    public void loadMediaFilesPutsEachDateHeaderBeforeItsFiles() throws Exception {
        file("FILE0001.MP4", "2024-03-01 10:00");
        file("FILE0002.MP4", "2024-03-02 09:00");
        file("FILE0003.MP4", "2024-03-02 18:00");
        ArrayList<MediaItem> list = new ArrayList<>();

        LocalFileManager.getInstance().loadMediaFiles(tmp.getRoot().getPath(), 2, list);

        // Five items: two date headers plus three files, in this order: March 2, FILE0003 (18:00)
        // before FILE0002 (09:00), then March 1 and FILE0001.
        assertEquals(5, list.size());
        assertEquals("2024-03-02", ((DateItem) list.get(0)).date);
        assertEquals("FILE0003.MP4", ((FileBrowser) list.get(1)).fileName);
        assertEquals("FILE0002.MP4", ((FileBrowser) list.get(2)).fileName);
        assertEquals("2024-03-01", ((DateItem) list.get(3)).date);
        assertEquals("FILE0001.MP4", ((FileBrowser) list.get(4)).fileName);
        // Date headers carry itemType 1 and files carry itemType 2.
        assertEquals(1, list.get(0).itemType);
        assertEquals(2, list.get(1).itemType);
    }
}
