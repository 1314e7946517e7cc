package dvr.oneed.com.ait_wifi_lib.bean;

/**
 * One media file, on the camera (filePath is its URL) or on the phone (filePath is the local
 * path), with its download and selection state. Columns as in the captureInfo table.
 */
public class FileBrowser extends MediaItem {
    public String fileName;
    public String filePath;
    /**
     * FileBrowserLoader sets this to the camera thumbnail URL.
     */
    public String thumbPath;
    /**
     * The extension text, compared case-sensitively: FileBrowserLoader gives a length only when it
     * equals "MP4".
     */
    public String fileType;
    /** Display size text, e.g. "12.5M". */
    public String sSize;
    /** Display length text of a video. */
    public String sTime;
    /**
     * Frame size text "WxH" from the camera's file list.
     */
    public String videoRatio;
    /** Creation time in milliseconds since the epoch. */
    public long createTime;
    /** 1 when the file is on the phone (downloaded), 0 when only on the camera. */
    public int downLoadStatus;
    public boolean selector;
    public boolean showSelector;
    public boolean hadThumbnail;
    public boolean isDownloading;
    public boolean isWaitForDownload;
    public int progress;

    public FileBrowser() {
        // Fixed here, so lists can tell a file row from a DateItem.
        this.itemType = TYPE_FILE;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setDownload_status(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public String getVideoRatio() {
        return videoRatio;
    }

    /**
     * Returns the display size text sSize; the frame size comes from getVideoRatio.
     */
    public String getVideoSize() {
        return sSize;
    }
}
