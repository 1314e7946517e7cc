package dvr.oneed.com.ait_wifi_lib.api;

import com.zhy.http.okhttp.callback.FileCallBack;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.net.HttpRequests;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a camera file: a GET of the FileBrowser's filePath (its URL on the camera) into the
 * callback's folder and name.
 */
public class DvrDownloader {
    private static DvrDownloader instance;

    public static synchronized DvrDownloader getInstance() {
        if (instance == null) {
            instance = new DvrDownloader();
        }
        return instance;
    }

    public void download(FileBrowser file, FileCallBack callback) {
        try {
            // filePath must be a full URL such as getFileUrl gives. A local path has no protocol
            // and ends in IllegalArgumentException carrying the path.
            HttpRequests.downloadFile(new URL(file.filePath), callback);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(file.filePath, e);
        }
    }
}
