package com.drabeVan.dvr.events;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

/** Posted when a camera file was downloaded: the source file and the path of the saved copy. */
public class FileDownloadedEvent {
    /**
     * Both fields start null and are filled by whoever posts the event.
     */
    public FileBrowser fileBrowser;
    public String localPath;
}
